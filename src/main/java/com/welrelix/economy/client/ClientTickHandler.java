/*
 * At every client tick event, whatever its phase, passes "shop" to the local player's connection
 * through m_246623_ each time OPEN_SHOP.m_90859_ reports true, stopping once it returns false or
 * no local player exists.
 */
package com.welrelix.economy.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shopmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientTickHandler {
    private ClientTickHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        while (ClientKeyMappings.OPEN_SHOP.m_90859_() && minecraft.f_91074_ != null) {
            minecraft.f_91074_.f_108617_.m_246623_("shop");
        }
    }
}
