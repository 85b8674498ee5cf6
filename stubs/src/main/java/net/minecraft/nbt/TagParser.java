// Stand-in for Minecraft: reads SNBT, as the tags' toString() writes it, back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Commas between entries are optional here, while Minecraft requires one.
 */
public final class TagParser {
    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        Tag tag = parser.read();
        if (!(tag instanceof CompoundTag compound) || parser.skipSpaces() < text.length()) {
            throw parser.error("Expected a compound tag");
        }
        return compound;
    }

    private Tag read() throws CommandSyntaxException {
        if (this.next('{')) {
            CompoundTag compound = new CompoundTag();
            while (!this.next('}')) {
                String key = this.readString();
                if (!this.next(':')) {
                    throw this.error("Expected ':'");
                }
                compound.put(key, this.read());
                this.next(',');
            }
            return compound;
        }
        // Typed arrays such as [I;1,2] cannot be read here, unlike in Minecraft, which reads them
        // as arrays.
        if (this.next('[')) {
            ListTag list = new ListTag();
            while (!this.next(']')) {
                list.add(this.read());
                this.next(',');
            }
            return list;
        }
        boolean quoted = this.skipSpaces() < this.text.length() && "\"'".indexOf(this.text.charAt(this.cursor)) >= 0;
        String value = this.readString();
        // Numbers with a b, s or l suffix become IntTag and those with f or d become DoubleTag,
        // whereas Minecraft makes ByteTag, ShortTag, LongTag and FloatTag, also takes capital
        // suffixes and reads true or false as bytes.
        if (!quoted && value.matches("-?[0-9]+[bsl]?")) {
            return new IntTag(Integer.parseInt(value.replaceAll("[bsl]$", "")));
        }
        if (!quoted && value.matches("-?[0-9]*\\.?[0-9]+(E-?[0-9]+)?[fd]?")) {
            return new DoubleTag(Double.parseDouble(value.replaceAll("[fd]$", "")));
        }
        return new StringTag(value);
    }

    private String readString() throws CommandSyntaxException {
        int start = this.skipSpaces();
        if (start < this.text.length() && "\"'".indexOf(this.text.charAt(start)) >= 0) {
            char quote = this.text.charAt(this.cursor++);
            StringBuilder value = new StringBuilder();
            while (this.cursor < this.text.length() && this.text.charAt(this.cursor) != quote) {
                char next = this.text.charAt(this.cursor++);
                value.append(next == '\\' && this.cursor < this.text.length() ? this.text.charAt(this.cursor++) : next);
            }
            if (this.cursor++ >= this.text.length()) {
                throw this.error("Unterminated string");
            }
            return value.toString();
        }
        while (this.cursor < this.text.length() && String.valueOf(this.text.charAt(this.cursor)).matches("[A-Za-z0-9._+-]")) {
            this.cursor++;
        }
        if (this.cursor == start) {
            throw this.error("Expected a value");
        }
        return this.text.substring(start, this.cursor);
    }

    private boolean next(char expected) {
        if (this.skipSpaces() < this.text.length() && this.text.charAt(this.cursor) == expected) {
            this.cursor++;
            return true;
        }
        return false;
    }

    private int skipSpaces() {
        while (this.cursor < this.text.length() && Character.isWhitespace(this.text.charAt(this.cursor))) {
            this.cursor++;
        }
        return this.cursor;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + this.cursor + ": " + this.text);
    }
}
