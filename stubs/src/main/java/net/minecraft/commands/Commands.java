// Stand-in for Minecraft: the server's command dispatcher, holding the host's own /give.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Vanilla /give reads the item with its own item argument, which also takes NBT, and gives
        // to every selected target; this stub reads one word as the item id and gives to a single
        // player.
        this.dispatcher.register(m_82127_("give")
                .requires(source -> source.m_6761_(2))
                .then(m_82129_("targets", EntityArgument.m_91466_())
                        .then(m_82129_("item", StringArgumentType.word())
                                .executes(context -> give(context, 1))
                                .then(m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return this.dispatcher;
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            return this.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "targets");
        String id = StringArgumentType.getString(context, "item");
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        if (item == null) {
            throw new CommandSyntaxException("Unknown item '" + id + "'");
        }
        ItemStack stack = new ItemStack(item, count);
        String name = stack.m_41786_().getString();
        target.m_150109_().m_36054_(stack);
        context.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + name + "] to " + target.m_36316_().getName()), true);
        return count;
    }
}
