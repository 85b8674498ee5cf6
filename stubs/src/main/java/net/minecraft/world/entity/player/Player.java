// Stand-in for Minecraft: a player (the entity parts the mod calls), with an inventory and the menu it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    public int f_19797_;
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(null, 0) {
        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }
    };
    public AbstractContainerMenu f_36096_ = this.inventoryMenu;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public UUID m_20148_() {
        return this.gameProfile.getId();
    }

    public GameProfile m_36316_() {
        return this.gameProfile;
    }

    public Inventory m_150109_() {
        return this.inventory;
    }

    public ItemStack m_21205_() {
        return this.m_150109_().f_35974_.get(this.m_150109_().selected);
    }

    public boolean m_6084_() {
        return true;
    }

    // Every player of the stand-in stands at the world's origin.
    public double m_20280_(Player other) {
        return 0.0D;
    }

    public void m_6915_() {
        this.f_36096_ = this.inventoryMenu;
    }
}
