// Stand-in for Minecraft: loads saved data from world/data/<name>.dat (SNBT here) and writes it back.
package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return (T) this.cache.computeIfAbsent(name, ignored -> {
            Path file = this.dataFolder.resolve(name + ".dat");
            if (!Files.exists(file)) {
                return factory.get();
            }
            try {
                return loader.apply(TagParser.m_129359_(Files.readString(file)));
            } catch (IOException | CommandSyntaxException exception) {
                // An unreadable file throws here, while Minecraft logs the error and falls back to
                // the factory's fresh data.
                throw new IllegalStateException("Cannot read " + file, exception);
            }
        });
    }

    public void save() {
        try {
            Files.createDirectories(this.dataFolder);
            for (Map.Entry<String, SavedData> entry : this.cache.entrySet()) {
                if (entry.getValue().isDirty()) {
                    // The tag is written bare, without the data wrapper and data version that
                    // Minecraft adds.
                    Files.writeString(this.dataFolder.resolve(entry.getKey() + ".dat"), entry.getValue().m_7176_(new CompoundTag()).toString());
                    entry.getValue().setDirty(false);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
