// Stand-in for Forge: a packet channel; sendToServer encodes the message to bytes, decodes it and hands it to its consumer.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private final Map<Integer, MessageBuilder<?>> messages = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    /** Sends from the local player's client to the integrated server. */
    public void sendToServer(Object message) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        this.messages.values().stream()
                .filter(builder -> builder.type == message.getClass())
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass()))
                .encode(message, buffer);
        // The message never crosses a connection and the sender is always the local client's
        // player, while Forge sends it to the server over the network.
        ServerPlayer sender = Minecraft.m_91087_().f_91074_.f_108617_.player;
        this.messages.get(buffer.m_130242_()).receive(buffer, sender);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            this.channel.messages.put(this.id, this);
        }

        private void encode(Object message, FriendlyByteBuf buffer) {
            buffer.m_130130_(this.id);
            this.encoder.accept(this.type.cast(message), buffer);
        }

        private void receive(FriendlyByteBuf buffer, ServerPlayer sender) {
            M message = this.decoder.apply(buffer);
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            // The consumer runs at once on the calling thread, while Forge's consumerMainThread
            // queues it on the main thread and marks the packet handled.
            this.consumer.accept(message, () -> context);
        }
    }
}
