// Stand-in for Brigadier's dispatcher: holds the registered literal trees and runs a typed line
// word by word, literal children by name first, then an argument child parsed by its type.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A second tree under the same literal replaces the first here; Brigadier merges the two
        // trees' children.
        roots.put(command.getLiteral(), command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        if (node == null) throw new CommandSyntaxException("Unknown command: " + words[0]);
        checkPermission(node, source);
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            node = child(node, words[i], source, arguments);
        }
        if (node.getCommand() == null) {
            for (ArgumentBuilder<S, ?> c : node.getArguments()) {
                if (c instanceof RequiredArgumentBuilder<?, ?> r) throw new CommandSyntaxException("Missing argument: <" + r.getName() + ">");
            }
            throw new CommandSyntaxException("Incomplete command: " + input.trim());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> c : node.getArguments()) {
            if (c instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(word)) {
                checkPermission(c, source);
                return c;
            }
        }
        // Only the first argument child is tried and its parse error is thrown, while Brigadier
        // tries every matching child and keeps the best parse.
        for (ArgumentBuilder<S, ?> c : node.getArguments()) {
            if (c instanceof RequiredArgumentBuilder<?, ?> r) {
                checkPermission(c, source);
                arguments.put(r.getName(), r.getType().parse(word));
                return c;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command: " + word);
    }

    /**
     * A failed requirement throws a permission error here; Brigadier instead skips such nodes
     * while parsing, so the input reports as unknown or incomplete.
     */
    private void checkPermission(ArgumentBuilder<S, ?> node, S source) throws CommandSyntaxException {
        if (!node.getRequirement().test(source)) throw new CommandSyntaxException("You do not have permission to use this command");
    }
}
