// Stand-in for Brigadier: a decimal number with a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;

    private DoubleArgumentType(double minimum) {
        this.minimum = minimum;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        // Brigadier's own number reading accepts text such as "1.", which this pattern refuses.
        if (!text.matches("-?[0-9]*\\.?[0-9]+")) {
            throw new CommandSyntaxException("Invalid double '" + text + "'");
        }
        double value = Double.parseDouble(text);
        if (value < this.minimum) {
            throw new CommandSyntaxException("Double must not be less than " + this.minimum + ", found " + value);
        }
        return value;
    }
}
