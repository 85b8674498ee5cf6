// Stand-in for the Minecraft client's main (host): loads the mod as Forge does, runs the integrated server and plays from standard input.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    public final MinecraftServer server;
    public final Minecraft minecraft;
    /** The local player's server player: the first name given, an operator as in single player with cheats. */
    public final ServerPlayer player;
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private boolean running = true;
    private Screen shownScreen;
    private AbstractContainerMenu shownMenu;
    private int shownState;

    public Main(Path gameDir, String... names) throws Exception {
        FMLPaths.setGameDir(gameDir);
        MinecraftForge.EVENT_BUS = new EventBus();
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        loadMod(modBus);

        this.minecraft = new Minecraft(480, 270);
        modBus.post(new RegisterKeyMappingsEvent(this.keyMappings));
        modBus.post(new FMLClientSetupEvent());

        this.server = new MinecraftServer(gameDir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(this.server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this.server));
        for (String name : names) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.server.m_6846_().getPlayers().add(new ServerPlayer(this.server, new GameProfile(id, name), name.equals(names[0]) ? 4 : 0));
        }
        this.player = this.server.m_6846_().getPlayers().get(0);
        this.shownMenu = this.player.inventoryMenu;
        this.minecraft.f_91074_ = new LocalPlayer(this.player.m_36316_(), new ClientPacketListener(this.player));
    }

    /**
     * The real client's main parses launcher options and opens a game window; here the arguments
     * are only player names, with "Player" when none are given, and the game runs from lines read
     * on standard input, at most one per 50 ms tick.
     */
    public static void main(String[] args) throws Exception {
        Main game = new Main(Path.of("run"), args.length == 0 ? new String[] {"Player"} : args);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                input.lines().forEach(lines::add);
            } catch (Exception ignored) {
                // the end of input stops the game
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // 20 ticks a second; one line of input a tick
        while (game.running) {
            long next = System.nanoTime() + 50_000_000L;
            game.tick();
            String line = lines.poll();
            if (line != null) {
                try {
                    game.input(line);
                } catch (RuntimeException exception) {
                    System.out.println("Cannot do that: " + exception);
                }
            }
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
    }

    // Forge finds the mod through its manifest, constructs its @Mod class and puts its subscribers on their buses.
    private static void loadMod(IEventBus modBus) throws Exception {
        String manifest;
        try (InputStream input = Main.class.getResourceAsStream("/META-INF/mods.toml")) {
            manifest = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(manifest);
        if (!modId.find()) {
            throw new IllegalStateException("mods.toml names no modId");
        }
        Path root = Path.of(Main.class.getResource("/META-INF/mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Main.class.getClassLoader()));
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId.group(1))) {
                type.getConstructor().newInstance();
            }
        }
        for (Class<?> type : classes) {
            // Forge registers a subscriber only for the mod id it names; this loader ignores that
            // id and registers each client subscriber found under the root.
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
    }

    /**
     * Vanilla runs the integrated server on its own thread; here the server tick and then the
     * client tick run in turn on one thread, so each server tick finishes before the client's
     * begins.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this.server));
        this.server.m_6846_().getPlayers().forEach(each -> each.f_19797_++);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this.server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        this.show();
    }

    /** One line typed by the local player: a command, a chat message, or a word for the mouse and keys (see README). */
    public void input(String line) {
        String[] words = line.trim().split("\\s+");
        List<String> flags = List.of(words);
        switch (words[0]) {
            case "tab" -> System.out.println("completions: " + this.completions(line.substring(line.indexOf('/') + 1)));
            case "click" -> this.player.f_36096_.m_150399_(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0, ClickType.PICKUP, this.player);
            case "mouse" -> {
                Screen.setModifiers(flags.contains("shift"), flags.contains("ctrl"));
                if (this.minecraft.screen != null) {
                    this.minecraft.screen.m_6375_(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            words.length > 3 && words[3].matches("[0-9]") ? Integer.parseInt(words[3]) : 0);
                }
                Screen.setModifiers(false, false);
            }
            case "hover" -> this.print(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "key" -> this.keyMappings.stream().filter(key -> key.getKey() == Character.toUpperCase(words[1].charAt(0))).forEach(KeyMapping::click);
            case "hotbar" -> this.player.m_150109_().selected = Integer.parseInt(words[1]) - 1;
            case "close" -> {
                this.minecraft.setScreen(null);
                this.player.m_6915_();
            }
            case "stop" -> this.stop();
            default -> {
                if (line.startsWith("/")) {
                    this.minecraft.f_91074_.f_108617_.m_246623_(line.substring(1));
                } else if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(this.player, Component.m_237113_(line)))) {
                    this.server.m_6846_().getPlayers().forEach(each -> each.m_213846_(Component.m_237113_("<" + this.player.m_36316_().getName() + "> " + line)));
                }
            }
        }
        this.show();
    }

    public List<String> completions(String partialCommand) {
        try {
            return this.server.getCommands().getDispatcher().getCompletionSuggestions(partialCommand, this.player.createCommandSourceStack());
        } catch (Exception exception) {
            return List.of();
        }
    }

    /** What the open screen draws when rendered once, with the mouse at (mouseX, mouseY); (-1, -1) is outside it. */
    public List<GuiGraphics.Drawn> render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        this.minecraft.screen.m_88315_(graphics, mouseX, mouseY, 0.0F);
        return graphics.drawn;
    }

    public void stop() {
        this.server.m_129783_().m_8895_().save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        this.running = false;
    }

    // Prints the screen or chest menu that opened or changed; closes the screen whose menu the server closed.
    private void show() {
        AbstractContainerMenu menu = this.player.f_36096_;
        if (this.minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu().containerId != menu.containerId) {
            this.minecraft.setScreen(null);
        }
        if (this.minecraft.screen != null && this.minecraft.screen != this.shownScreen) {
            this.print(-1, -1);
        }
        if (menu.getType() == MenuType.f_39962_ && (menu != this.shownMenu || menu.stateId != this.shownState)) {
            System.out.println("== menu (click SLOT [BUTTON]) ==");
            for (int index = 0; index < menu.f_38839_.size(); index++) {
                Slot slot = menu.f_38839_.get(index);
                if (!(slot.f_40218_ instanceof Inventory) && !slot.m_7993_().m_41786_().getString().isBlank()) {
                    System.out.println("  slot " + index + ": " + describe(slot.m_7993_()));
                }
            }
        } else if (menu != this.shownMenu && menu == this.player.inventoryMenu && this.minecraft.screen == null) {
            System.out.println("== closed ==");
        }
        this.shownScreen = this.minecraft.screen;
        this.shownMenu = menu;
        this.shownState = menu.stateId;
    }

    private void print(int mouseX, int mouseY) {
        System.out.println("== screen \"" + this.minecraft.screen.getTitle().getString() + "\" (mouse X Y clicks it) ==");
        for (GuiGraphics.Drawn drawn : this.render(mouseX, mouseY)) {
            System.out.println("  (" + drawn.x() + ", " + drawn.y() + ") " + (drawn.text() != null ? drawn.text() : describe(drawn.item())));
        }
    }

    private static String describe(ItemStack stack) {
        String text = stack.m_41786_().getString() + " x" + stack.m_41613_();
        CompoundTag display = stack.m_41782_() && stack.getTag().get("display") instanceof CompoundTag tag ? tag : new CompoundTag();
        return text + display.m_128437_("Lore", 8).stream()
                .map(line -> " | " + Component.Serializer.fromJson(((StringTag) line).value()).getString())
                .collect(Collectors.joining());
    }
}
