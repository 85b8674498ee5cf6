// Stand-in for Forge: a registry that maps ids to values and back.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new HashMap<>();
    private final Map<V, ResourceLocation> keys = new HashMap<>();

    /**
     * A key that is registered again silently overwrites the old value here, whereas Forge rejects
     * a name registered twice.
     */
    public void register(ResourceLocation key, V value) {
        this.values.put(key, value);
        this.keys.put(value, key);
    }

    public V getValue(ResourceLocation key) {
        return this.values.get(key);
    }

    public ResourceLocation getKey(V value) {
        return this.keys.get(value);
    }
}
