/*
 * Registers /roll and /coinflip for players. Each /roll branch hands the typed dice word to roll
 * or rollAdvantage, which validate it through parse (a regex plus range checks), draw from the
 * shared Random, build a two-color message with Feedback and pass it to sendRoll, which picks
 * recipients from a visibility string. Advantage and disadvantage rolls are always sent as public,
 * and the coin flip uses its own fixed nearby broadcast. Every message names the player through
 * getRollName.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RollCommands {

    /**
     * Forwards the event's dispatcher and build context to the overload below, where both command
     * trees are built.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Matches the whole word only: an optional die count (empty means one), a "d" in either case,
     * the number of sides, then an optional signed modifier, each at most nine digits so that it
     * fits in an int. "d20", "2D6" and "d20-1" match; "d", "2d" and "d20+" do not.
     */
    private static final Pattern DICE = Pattern.compile("(?i)^(\\d{0,9})d(\\d{1,9})([+-]\\d{1,9})?$");
    /**
     * One unseeded generator shared by every dice roll and the coin flip, so results differ from
     * run to run.
     */
    private static final Random RANDOM = new Random();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext registryAccess) {

        // The suggestion lists are only hints: StringArgumentType.word() accepts any unquoted
        // word, and parse decides what is a valid roll. A first word other than the four literals
        // falls to the bare dice argument, which rolls publicly.
        dispatcher.register(
                Commands.literal("roll")

                        .then(
                                Commands.literal("hidden")
                                        .then(Commands.argument("dice", StringArgumentType.word())
                                                .suggests((ctx, builder) ->
                                                        SharedSuggestionProvider.suggest(List.of("d20", "2d6", "d20+5"), builder))
                                                .executes(ctx -> roll(
                                                        ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "dice"),
                                                        "hidden"
                                                ))))

                        .then(
                                Commands.literal("private")
                                        .then(Commands.argument("dice", StringArgumentType.word())
                                                .suggests((ctx, builder) ->
                                                        SharedSuggestionProvider.suggest(List.of("d20", "2d6", "d20+5"), builder))
                                                .executes(ctx -> roll(
                                                        ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "dice"),
                                                        "private"
                                                ))))

                        .then(
                                Commands.literal("advantage")
                                        .then(Commands.argument("dice", StringArgumentType.word())
                                                .suggests((ctx, builder) ->
                                                        SharedSuggestionProvider.suggest(List.of("d20", "d20+5"), builder))
                                                .executes(ctx -> rollAdvantage(
                                                        ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "dice"),
                                                        false
                                                ))))

                        .then(
                                Commands.literal("disadvantage")
                                        .then(Commands.argument("dice", StringArgumentType.word())
                                                .suggests((ctx, builder) ->
                                                        SharedSuggestionProvider.suggest(List.of("d20", "d20+5"), builder))
                                                .executes(ctx -> rollAdvantage(
                                                        ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "dice"),
                                                        true
                                                ))))

                        .then(
                                Commands.argument("dice", StringArgumentType.word())
                                        .suggests((ctx, builder) ->
                                                SharedSuggestionProvider.suggest(List.of("d20", "2d6", "d20+5"), builder))
                                        .executes(ctx -> roll(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "dice"),
                                                "public"
                                        )))
        );

        // The coin flip has no visibility option. It always goes to everyone within 50 blocks in
        // the same world, and the flipper is included at distance zero.
        dispatcher.register(
                Commands.literal("coinflip")
                        .executes(ctx -> {
                            // getPlayerOrException throws for sources that are not players, so the
                            // console cannot flip.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String result = RANDOM.nextBoolean() ? "Heads" : "Tails";

                            Component msg = Feedback.sage(getRollName(player) + " flipped a coin: ")
                                    .append(Feedback.white(result));

                            // The level check comes first because distanceTo only compares
                            // positions, which would otherwise let a player in another dimension
                            // at similar coordinates hear the flip.
                            for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                                if (target.level() == player.level() && target.distanceTo(player) <= 50.0F) {
                                    target.sendSystemMessage(msg);
                                }
                            }

                            // Returning 1 reports success to Brigadier; the flip itself cannot
                            // fail.
                            return 1;
                        })
        );
    }

    /**
     * Parses the word, sums the dice and modifier, and sends the result with the given visibility.
     * For "2d6+3" with rolls 4 and 5, total is 3 + 4 + 5 = 12 and the text reads "rolled 12
     * (2d6+3: 4, 5)". A plain "d20" is shown as "1d20" because parse fills the count with 1.
     */
    private static int roll(ServerPlayer player, String dice, String visibility) {
        ParsedRoll parsed = parse(dice);

        if (parsed == null) {
            player.sendSystemMessage(Feedback.sage(
                    "Use /roll d20, /roll 2d6, or /roll d20+5."
            ));
            // Returning 0 after the usage hint means nothing is rolled or broadcast for invalid
            // input.
            return 0;
        }

        // The total starts at the modifier and dice are added to it; with parse's limits the
        // largest is 50 × 10000 + 100000 = 600000, well inside int.
        int total = parsed.modifier;
        StringBuilder rolls = new StringBuilder();

        for (int i = 0; i < parsed.count; i++) {
            // nextInt(sides) yields 0 to sides − 1, so adding 1 gives 1 to sides; parse guarantees
            // sides is at least 2.
            int roll = RANDOM.nextInt(parsed.sides) + 1;
            total += roll;

            if (i > 0) {
                rolls.append(", ");
            }

            rolls.append(roll);
        }

        // Negative modifiers already carry their minus sign from String.valueOf, so only positive
        // ones need an explicit "+"; zero prints nothing.
        String modifierText = parsed.modifier == 0
                ? ""
                : parsed.modifier > 0
                ? "+" + parsed.modifier
                : String.valueOf(parsed.modifier);

        Component msg = Feedback.sage(getRollName(player) + " rolled ")
                .append(Feedback.white(String.valueOf(total)))
                .append(Feedback.sage(" (" + parsed.count + "d" + parsed.sides + modifierText + ": " + rolls + ")"));

        sendRoll(player, msg, visibility);
        return 1;
    }

    /**
     * Rolls the die twice and keeps the higher (or with disadvantage the lower) before adding the
     * modifier. Only a single die is allowed: "d20" and "1d20" pass, "2d20" gets the usage hint,
     * but any side count parse accepts works, not just 20. For "d20+5" drawing 7 and 15, advantage
     * gives 15 + 5 = 20 and disadvantage 7 + 5 = 12, and both draws are listed in the order
     * rolled.
     */
    private static int rollAdvantage(ServerPlayer player, String dice, boolean disadvantage) {
        ParsedRoll parsed = parse(dice);

        if (parsed == null || parsed.count != 1) {
            player.sendSystemMessage(Feedback.sage(
                    "Use /roll advantage d20, /roll disadvantage d20, or with a modifier like d20+5."
            ));
            return 0;
        }

        int first = RANDOM.nextInt(parsed.sides) + 1;
        int second = RANDOM.nextInt(parsed.sides) + 1;

        int chosen = disadvantage ? Math.min(first, second) : Math.max(first, second);
        int total = chosen + parsed.modifier;

        String modifierText = parsed.modifier == 0
                ? ""
                : parsed.modifier > 0
                ? "+" + parsed.modifier
                : String.valueOf(parsed.modifier);

        Component msg = Feedback.sage(getRollName(player) + " rolled " + (disadvantage ? "disadvantage " : "advantage "))
                .append(Feedback.white(String.valueOf(total)))
                .append(Feedback.sage(" (d" + parsed.sides + modifierText + ": " + first + ", " + second + ")"));

        // Advantage rolls have no hidden or private form and always go to everyone nearby.
        sendRoll(player, msg, "public");
        return 1;
    }

    /**
     * "private" reaches only the roller. "hidden" reaches the roller and operators within 50
     * blocks in the same world. Any other value reaches every player within 50 blocks in the same
     * world, the roller included.
     */
    private static void sendRoll(ServerPlayer player, Component msg, String visibility) {
        // Private rolls return before the player list is scanned, so no distance check applies to
        // them.
        if (visibility.equals("private")) {
            player.sendSystemMessage(msg);
            return;
        }

        for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
            // The roller is in the same level at distance zero, so the roller always passes this
            // check and, for hidden rolls, the UUID match below.
            if (target.level() == player.level() && target.distanceTo(player) <= 50.0F) {
                if (visibility.equals("hidden")) {
                    // Hidden rolls reach only the roller and nearby operators
                    if (target.getUUID().equals(player.getUUID())
                            || player.server.getPlayerList().isOp(target.getGameProfile())) {
                        target.sendSystemMessage(msg);
                    }
                } else {
                    target.sendSystemMessage(msg);
                }
            }
        }
    }

    /**
     * Returns null for any word the regex rejects or whose values fall outside the limits, and a
     * ParsedRoll otherwise. Count must be 1 to 50, sides 2 to 10000, and the modifier at most
     * 100000 either way. "0d6" fails on count, "2d1" on sides, and "d20+5" gives count 1, sides
     * 20, modifier 5.
     */
    private static ParsedRoll parse(String dice) {
        Matcher matcher = DICE.matcher(dice);

        if (!matcher.matches()) {
            return null;
        }

        // The count group always takes part in a match, possibly as an empty string, so it is
        // tested for blank rather than null.
        int count = matcher.group(1).isBlank() ? 1 : Integer.parseInt(matcher.group(1));
        int sides = Integer.parseInt(matcher.group(2));
        // The modifier group is optional and null when absent; when present it includes its sign,
        // which Integer.parseInt accepts for both "+" and "-".
        int modifier = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));

        if (count < 1 || count > 50 || sides < 2 || sides > 10000 || Math.abs(modifier) > 100000) {
            return null;
        }

        return new ParsedRoll(count, sides, modifier);
    }

    /**
     * Passes the account name along with the UUID to PlayerChatSettings, which decides the name
     * shown in roll and coin-flip messages.
     */
    private static String getRollName(ServerPlayer player) {
        return PlayerChatSettings.get(player.server).getDisplayName(
                player.getUUID(),
                player.getName().getString()
        );
    }

    /**
     * Built only by parse after the range checks, so every instance already holds values within
     * the limits.
     */
    private record ParsedRoll(int count, int sides, int modifier) {
    }
}
