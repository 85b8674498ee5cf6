// Stand-in for Minecraft: a kind of menu; a Forge one builds the client's menu from the bytes the server sent.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    // GENERIC_9x6, the chest menu: the server builds it through its provider, and the start shows its slots.
    public static final MenuType<AbstractContainerMenu> f_39962_ = new MenuType<>(null);

    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, FriendlyByteBuf data) {
        return this.factory.create(containerId, inventory, data);
    }
}
