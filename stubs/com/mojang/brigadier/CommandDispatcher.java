// Stand-in for Brigadier (com.mojang.brigadier), for running the mod here; not the real library.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Parses a command line against the tree and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Object[] found = parse(root, reader, source, new HashMap<>(), error);
        if (found == null) {
            throw error[0] != null ? error[0]
                    : new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        }
        @SuppressWarnings("unchecked")
        Command<S> command = (Command<S>) found[0];
        @SuppressWarnings("unchecked")
        Map<String, Object> arguments = (Map<String, Object>) found[1];
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** Returns {command, arguments} for the first child path that reads the whole line and has a command. */
    private Object[] parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                           CommandSyntaxException[] error) {
        if (!reader.canRead()) {
            return node.getCommand() == null ? null : new Object[]{node.getCommand(), arguments};
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        // Brigadier, once the next word equals a literal child's name, tries only that literal;
        // this stub still falls back to the argument children if the literal's branch fails, and
        // takes the first full match instead of ranking the parses.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            if (child instanceof LiteralCommandNode<S> literal) {
                String word = reader.readUnquotedString();
                if (!word.equals(literal.getName())) {
                    continue;
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    childArguments.put(argument.getName(), argument.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    error[0] = e;
                    continue;
                }
            }
            Object[] found = parse(child, reader, source, childArguments, error);
            if (found != null) {
                return found;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
