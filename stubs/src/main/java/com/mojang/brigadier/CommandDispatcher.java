// Stand-in for Brigadier: registers command trees, parses and runs a command, completes a partial one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        this.roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = this.parse(this.roots, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The completions that the nodes' names and suggestion providers give for the last word of the input. */
    @SuppressWarnings("unchecked")
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Unlike Brigadier, whose completion takes already parsed results and returns a future of
        // Suggestions with text ranges, this stub takes the raw input and returns plain strings at
        // once.
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> nodes = this.roots;
        while (reader.getCursor() <= input.lastIndexOf(' ')) {
            ArgumentBuilder<S, ?> matched = null;
            for (ArgumentBuilder<S, ?> node : this.candidates(nodes, reader, source)) {
                int start = reader.getCursor();
                try {
                    this.read(node, reader, arguments);
                    if (reader.canRead()) {
                        matched = node;
                        break;
                    }
                } catch (CommandSyntaxException ignored) {
                    // another node may read it
                }
                reader.setCursor(start);
            }
            if (matched == null) {
                return List.of();
            }
            reader.skip();
            nodes = matched.getArguments();
        }

        List<String> result = new ArrayList<>();
        String partial = reader.getRemaining();
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            // Literals match here by a case-sensitive prefix, while Brigadier compares them in
            // lower case.
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(partial)) {
                result.add(literal.getLiteral());
            } else if (node instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                result.addAll(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                        .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(partial)).join().list());
            }
        }
        return result;
    }

    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> node : this.candidates(nodes, reader, source)) {
            try {
                this.read(node, reader, arguments);
                if (!reader.canRead()) {
                    if (node.getCommand() == null) {
                        throw error;
                    }
                    return node.getCommand();
                }
                reader.skip();
                return this.parse(node.getArguments(), reader, source, arguments);
            } catch (CommandSyntaxException exception) {
                error = exception;
                reader.setCursor(start);
            }
        }
        throw error;
    }

    // A literal that matches the next word wins over the arguments; nodes the source may not use are left out.
    private List<ArgumentBuilder<S, ?>> candidates(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source) {
        String word = reader.getRemaining().split(" ", -1)[0];
        List<ArgumentBuilder<S, ?>> allowed = nodes.stream().filter(node -> node.getRequirement().test(source)).toList();
        List<ArgumentBuilder<S, ?>> literals = allowed.stream()
                .filter(node -> node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word))
                .toList();
        return literals.isEmpty() ? allowed.stream().filter(node -> node instanceof RequiredArgumentBuilder).toList() : literals;
    }

    private void read(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
            arguments.put(argument.getName(), argument.getType().parse(reader));
        } else {
            reader.readUnquotedString();
        }
    }
}
