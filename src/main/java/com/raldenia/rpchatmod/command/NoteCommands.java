/*
 * Registers the /note command tree, which lets a player attach text notes to a named character and
 * then view, remove or list them. Each subcommand resolves the executing player and keys every
 * note read and write on that player's UUID through the server's CharacterData. It returns 1 on
 * success, or sends a failure message and returns 0. The set subcommand only opens a pending note:
 * its reply tells the player to type the text in chat and to end a message with -- to add more.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class NoteCommands {

    /**
     * Event entry point that forwards the event's dispatcher and build context to the overload
     * below.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {

        // Each character argument is a greedy string, so it takes the rest of the input, spaces
        // included, and must stay the last argument of its branch. Suggestions come from every
        // name CharacterData returns.
        dispatcher.register(Commands.literal("note")

            .then(Commands.literal("set")
                .then(Commands.argument("character", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(), builder))
                    .executes(ctx -> {
                        // Throws a command syntax exception when the source is not a player, such
                        // as the server console, so no branch runs without a UUID.
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        String character = StringArgumentType.getString(ctx, "character");
                        // Only set checks that the character exists. View and remove just report
                        // "No note found." for an unknown name.
                        if (!CharacterData.get(player.server).hasCharacter(character)) {
                            ctx.getSource().sendFailure(Feedback.sage("No character found."));
                            return 0;
                        }
                        // Marks a pending note for this player's UUID and the chosen character;
                        // this command does not take the note text itself.
                        CharacterData.get(player.server).startPendingNote(player.getUUID(), character);
                        Feedback.playCommandSound(ctx.getSource());
                        // Passing false keeps this feedback from being broadcast to other
                        // operators.
                        ctx.getSource().sendSuccess(() -> Feedback.sage("Type note in chat! End a message with -- to append more."), false);
                        return 1;
                    })))

            .then(Commands.literal("view")
                .then(Commands.argument("character", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(), builder))
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        String character = StringArgumentType.getString(ctx, "character");
                        List<String> notes = CharacterData.get(player.server).getNotesFor(player.getUUID(), character);
                        if (notes.isEmpty()) {
                            ctx.getSource().sendFailure(Feedback.sage("No note found."));
                            return 0;
                        }
                        MutableComponent out = Feedback.sage("Notes for ").append(Feedback.white(character)).append(Feedback.sage(":"));
                        // Numbers notes from 1, each on its own line, so two notes "a" and "b"
                        // render as "1. a" then "2. b" under the heading.
                        for (int i = 0; i < notes.size(); i++) {
                            out.append("\n").append(Feedback.sage((i + 1) + ". ")).append(Feedback.white(notes.get(i)));
                        }
                        Feedback.playCommandSound(ctx.getSource());
                        ctx.getSource().sendSuccess(() -> out, false);
                        return 1;
                    })))

            .then(Commands.literal("remove")
                .then(Commands.argument("character", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(), builder))
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                        String character = StringArgumentType.getString(ctx, "character");
                        // removeNotes returns false when nothing was removed, which turns into the
                        // failure reply and result 0.
                        boolean removed = CharacterData.get(player.server).removeNotes(player.getUUID(), character);
                        if (!removed) {
                            ctx.getSource().sendFailure(Feedback.sage("No note found."));
                            return 0;
                        }
                        Feedback.playCommandSound(ctx.getSource());
                        ctx.getSource().sendSuccess(() -> Feedback.sage("Notes removed for ").append(Feedback.white(character)), false);
                        return 1;
                    })))

            .then(Commands.literal("list")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // Maps each character name to this player's notes for it. Entries print in the
                    // map's own iteration order with only their note count, for example "Guard: 3
                    // note(s)".
                    Map<String, List<String>> notes = CharacterData.get(player.server).getNotes(player.getUUID());
                    if (notes.isEmpty()) {
                        ctx.getSource().sendFailure(Feedback.sage("No notes found."));
                        return 0;
                    }
                    MutableComponent out = Feedback.sage("Your notes:");
                    notes.forEach((character, noteList) ->
                        out.append("\n").append(Feedback.white(character))
                            .append(Feedback.sage(": "))
                            .append(Feedback.white(noteList.size() + " note(s)")));
                    Feedback.playCommandSound(ctx.getSource());
                    ctx.getSource().sendSuccess(() -> out, false);
                    return 1;
                })));
    }
}
