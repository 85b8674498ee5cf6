// Stand-in for Forge: entries of a mod, made and registered when the register is attached to the mod bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final List<Runnable> entries = new ArrayList<>();

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(this.modid, name);
        RegistryObject<I> object = new RegistryObject<>(id);
        this.entries.add(() -> {
            object.value = supplier.get();
            this.registry.register(id, object.value);
        });
        return object;
    }

    public void register(IEventBus bus) {
        // The bus is ignored and every entry is made at once, while Forge waits for the registry
        // event fired on that bus.
        this.entries.forEach(Runnable::run);
    }
}
