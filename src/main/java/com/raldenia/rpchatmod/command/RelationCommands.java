/*
 * Registers /relation, which lets a player set, change, color, view, remove and pin their
 * character's written relation to another character. It also registers /relations, which opens
 * RelationsMenu over the player's own relations. Set, change and color do not take the text as an
 * argument. They record a pending prompt in CharacterData and tell the player to type the text or
 * hex colors in chat. View builds a chat listing in which each line is colored from its stored
 * color data, either one color or a two-color gradient blended per character. Clicking a line runs
 * /character view for that character.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.event.RPChatEvents;
import com.raldenia.rpchatmod.menu.RelationsMenu;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RelationCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(
                Commands.literal("relation")
                        .then(Commands.literal("set")
                                .then(Commands.argument("character", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                        .executes(ctx -> startPrompt(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "character"), false))))
                        .then(Commands.literal("change")
                                .then(Commands.argument("character", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                        .executes(ctx -> startPrompt(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "character"), true))))
                        .then(Commands.literal("color")
                                .then(Commands.argument("character", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                        .executes(ctx -> {
                                            // The target must exist as a character before the
                                            // color prompt starts. The prompt message says one hex
                                            // sets a solid color and two hexes set a gradient.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String target = StringArgumentType.getString(ctx, "character");
                                            CharacterData data = CharacterData.get(player.server);
                                            if (!data.hasCharacter(target)) {
                                                ctx.getSource().sendFailure(Feedback.sage("No relation found."));
                                                return 0;
                                            }
                                            data.startPendingRelationColor(player.getUUID(), target);
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Type a hex to set relation color, or two hexes to set relation gradient!"), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("view")
                                .then(Commands.argument("character", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                        .executes(ctx -> {
                                            // Never calls getPlayerOrException, so this branch
                                            // also works from the console. It shows the relations
                                            // stored on the named character's card, not on the
                                            // caller's.
                                            String character = StringArgumentType.getString(ctx, "character");
                                            CharacterData.CharacterCard card = CharacterData.get(ctx.getSource().getServer()).getByName(character);
                                            if (card == null) {
                                                ctx.getSource().sendFailure(Feedback.sage("No relation found."));
                                                return 0;
                                            }
                                            Feedback.playCommandSound(ctx.getSource());
                                            // formatRelations runs inside the supplier, which
                                            // builds the message only when it is sent.
                                            ctx.getSource().sendSuccess(() -> formatRelations(card), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("character", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String target = StringArgumentType.getString(ctx, "character");
                                            // removeRelation returns whether an entry was actually
                                            // removed. A name with no stored relation gives the
                                            // failure message and returns 0.
                                            boolean removed = CharacterData.get(player.server).removeRelation(player.getUUID(), target);
                                            if (!removed) {
                                                ctx.getSource().sendFailure(Feedback.sage("No relation found."));
                                                return 0;
                                            }
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Relation removed for ").append(Feedback.white(target)), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("pin")
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String target = StringArgumentType.getString(ctx, "character");
                                    CharacterData data = CharacterData.get(player.server);
                                    // Creates the caller's card if it is missing. The relation is
                                    // then looked up by the target string exactly as typed, used
                                    // as the map key.
                                    CharacterData.CharacterCard own = data.getOrCreateForPlayer(player.getUUID());
                                    if (!own.relations.containsKey(target)) {
                                        ctx.getSource().sendFailure(Feedback.sage("No relation found."));
                                        return 0;
                                    }
                                    // togglePinnedRelation returns the new state, so true means
                                    // the relation is now pinned.
                                    boolean pinned = data.togglePinnedRelation(player.getUUID(), target);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage(pinned ? "Relation pinned." : "Relation unpinned."), false);
                                    return 1;
                                })))
        );

        dispatcher.register(
                Commands.literal("relations")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // An empty relation map gives a plain message and still returns 1, and
                            // no menu is opened.
                            CharacterData.CharacterCard own = CharacterData.get(player.server).getOrCreateForPlayer(player.getUUID());
                            if (own.relations.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Feedback.sage("You have no relations set."), false);
                                Feedback.playCommandSound(ctx.getSource());
                                return 1;
                            }
                            player.openMenu(new SimpleMenuProvider(
                                    (containerId, inventory, menuPlayer) -> new RelationsMenu(containerId, inventory, player),
                                    RelationsMenu.title()));
                            Feedback.playCommandSound(ctx.getSource());
                            return 1;
                        })
                        .then(Commands.literal("search")
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // Unlike the bare command, search opens the menu
                                            // without checking whether the player has any
                                            // relations.
                                            player.openMenu(new SimpleMenuProvider(
                                                    (containerId, inventory, menuPlayer) -> new RelationsMenu(containerId, inventory, player, 0, false,
                                                            StringArgumentType.getString(ctx, "text")),
                                                    RelationsMenu.title()));
                                            Feedback.playCommandSound(ctx.getSource());
                                            return 1;
                                        })))
        );
    }

    /**
     * Shared by set and change, which differ only in the changing flag passed to
     * startPendingRelation and in the chat hint.
     */
    private static int startPrompt(ServerPlayer player, String target, boolean changing) {
        CharacterData data = CharacterData.get(player.server);
        // A relation belongs to the active character, so without one the prompt is refused.
        // Failures here go to sendSystemMessage rather than sendFailure, and the method returns 0.
        if (data.getActiveCharacterName(player.getUUID()) == null) {
            player.sendSystemMessage(Feedback.sage("Set your character name first with /character set Name <name>."));
            return 0;
        }
        // The same existence check used by color, so an unknown name fails before any pending
        // state is recorded.
        if (!data.hasCharacter(target)) {
            player.sendSystemMessage(Feedback.sage("No relation found."));
            return 0;
        }
        data.startPendingRelation(player.getUUID(), target, changing);
        player.sendSystemMessage(Feedback.sage(changing ? "Type new relation in chat!" : "Type relation in chat!"));
        return 1;
    }

    private static MutableComponent formatRelations(CharacterData.CharacterCard card) {
        // Header line colored with Feedback.SAGE. Each relation is appended below it on its own
        // line.
        MutableComponent out = Component.literal("=== Relations for " + card.name + " ===")
                .withStyle(style -> style.withColor(Feedback.SAGE));
        if (card.relations.isEmpty()) {
            out.append("\n").append(Feedback.sage("No relations set."));
            return out;
        }
        // Lines follow the iteration order of the relations map.
        card.relations.forEach((character, message) -> {
            String fullText = character + ": " + message;
            // The color is looked up under the same key as the relation. With no entry the line
            // falls back to white in applyRelationColor.
            String colorData = card.relationColors.get(character);
            // Each line runs /character view for the related character when clicked, with a hover
            // hint saying so.
            out.append("\n").append(applyRelationColor(fullText, colorData).withStyle(style -> style
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/character view " + character))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to view character card")))));
        });
        return out;
    }

    // colorData is either a single color or two colors joined by '|' for a per-character gradient
    private static MutableComponent applyRelationColor(String text, String colorData) {
        if (colorData == null || colorData.isBlank()) {
            return Feedback.white(text);
        }
        // With no '|' the whole string is treated as one color and passed to parseColor.
        if (!colorData.contains("|")) {
            return Component.literal(text).withStyle(style -> style.withColor(RPChatEvents.parseColor(colorData)));
        }
        // The limit of 2 keeps any further '|' in the second part. For example,
        // "#FF0000|#0000FF|x" gives "#FF0000" and "#0000FF|x".
        String[] parts = colorData.split("\\|", 2);
        TextColor start = RPChatEvents.parseColor(parts[0]);
        TextColor end = RPChatEvents.parseColor(parts[1]);
        // If either half fails to parse, the whole line drops back to plain white instead of a
        // partial gradient.
        if (start == null || end == null) {
            return Feedback.white(text);
        }
        MutableComponent out = Component.empty();
        // For "abc" the denominator is 2, so the characters get t = 0, 0.5 and 1. A one-character
        // text would make length minus 1 zero, so the floor of 1 gives that character t = 0, the
        // start color.
        int denominator = Math.max(text.length() - 1, 1);
        for (int i = 0; i < text.length(); i++) {
            final int index = i;
            // Each character becomes its own component so that each can carry its own color.
            out.append(Component.literal(String.valueOf(text.charAt(index)))
                    .withStyle(style -> style.withColor(interpolate(start, end, index, denominator))));
        }
        return out;
    }

    /**
     * Blends two colors channel by channel in a straight line. For example, start 0xFF0000 and end
     * 0x0000FF at index 1 of denominator 2 give t = 0.5. Red becomes round(255 - 127.5) = 128,
     * green stays 0 and blue becomes round(127.5) = 128, which gives 0x800080.
     */
    private static TextColor interpolate(TextColor start, TextColor end, int index, int denominator) {
        int s = start.getValue();
        int e = end.getValue();
        // The guard yields t = 0, the start color, for a zero or negative denominator.
        // applyRelationColor always passes at least 1.
        double t = denominator <= 0 ? 0.0D : index / (double) denominator;
        // Unpacks the 0xRRGGBB value into separate 0–255 channels, shifting each byte down and
        // masking it.
        int sr = (s >> 16) & 0xFF;
        int sg = (s >> 8) & 0xFF;
        int sb = s & 0xFF;
        int er = (e >> 16) & 0xFF;
        int eg = (e >> 8) & 0xFF;
        int eb = e & 0xFF;
        // Math.round rounds halves upward, so 127.5 becomes 128. Since t stays within 0 to 1 for
        // these calls, each channel stays within 0–255.
        int r = (int) Math.round(sr + (er - sr) * t);
        int g = (int) Math.round(sg + (eg - sg) * t);
        int b = (int) Math.round(sb + (eb - sb) * t);
        // Repacks the three channels into a single RGB int.
        return TextColor.fromRgb((r << 16) | (g << 8) | b);
    }

    private static String normalizeHex(String input) {
        String hex = input.trim();
        while (hex.startsWith("#")) hex = hex.substring(1);
        return "#" + hex;
    }

    private static boolean isValidHex(String hex) {
        return hex != null && hex.matches("^#[0-9a-fA-F]{6}$");
    }
}
