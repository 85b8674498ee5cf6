// Stand-in for Minecraft: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11871_ = new SoundEvent(new ResourceLocation("minecraft", "entity.experience_orb.pickup"));
    public static final SoundEvent f_12507_ = new SoundEvent(new ResourceLocation("minecraft", "entity.villager.no"));

    private SoundEvents() {
    }
}
