/*
 * Client-only mod-bus subscriber that registers the shop key mapping, bound to P by default and
 * placed in the shopmod key category. During client setup it also binds the SHOP menu type to
 * ShopScreen.
 */
package com.welrelix.economy.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.welrelix.economy.registry.ModMenus;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "shopmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientKeyMappings {
    public static final KeyMapping OPEN_SHOP = new KeyMapping(
            "key.shopmod.open_shop",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_P,
            "key.categories.shopmod"
    );

    private ClientKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SHOP);
    }

    @SubscribeEvent
    public static void registerScreens(FMLClientSetupEvent event) {
        // In Forge, client setup handlers may run off the main thread, so enqueueWork defers the
        // screen binding to the main thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.SHOP.get(), ShopScreen::new));
    }
}
