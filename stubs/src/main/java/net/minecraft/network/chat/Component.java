// Stand-in for Minecraft: chat text, and its JSON form as item names and lore store it.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    class Serializer {
        private Serializer() {
        }

        /**
         * Only the plain text goes into the JSON, while Minecraft also writes style and children.
         */
        public static String m_130703_(Component component) {
            JsonObject json = new JsonObject();
            json.addProperty("text", component.getString());
            return json.toString();
        }

        public static MutableComponent fromJson(String json) {
            return m_237113_(JsonParser.parseString(json).getAsJsonObject().get("text").getAsString());
        }
    }
}
