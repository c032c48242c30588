/*
 * Registers the role-play character commands /headset, /characters, /characteruser and /character
 * with its subcommands, and builds the chat text they reply with. Each executor gets the calling
 * player where it needs one and loads CharacterData or PlayerChatSettings from the server. It
 * checks the input, then reads or changes the data, and returns 1 on success or 0 after sending a
 * failure message. Successful branches play the command sound before replying. Create, switch and
 * setting the Name field also copy the character name into PlayerChatSettings, so chat and the
 * character data stay in step. The private helpers at the end turn character cards into the
 * compare, search, card and last-seen replies.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.raldenia.rpchatmod.event.RPChatEvents;
import com.raldenia.rpchatmod.menu.CharacterProfileMenu;
import com.raldenia.rpchatmod.menu.CharacterSwitchMenu;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

public class CharacterCommands {
    /**
     * Event-bus entry point: takes the dispatcher and build context from the command registration
     * event and passes them to the overload below.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Fields accepted by /character set, checked ignoring case, and offered as suggestions. Status
     * is left out, so Status cannot be changed through that command.
     */
    private static final List<String> OPTIONS = List.of(
            "Name",
            "Age",
            "Race",
            "Gender",
            "Pronouns",
            "Pronunciation",
            "Height",
            "Residence",
            "Appearance",
            "Artlink"
    );

    /**
     * Fields accepted by /character search. It is the OPTIONS list plus Status, so players can
     * search on a field they cannot set here.
     */
    private static final List<String> SEARCH_OPTIONS = List.of(
            "Name",
            "Age",
            "Race",
            "Gender",
            "Pronouns",
            "Pronunciation",
            "Height",
            "Residence",
            "Appearance",
            "Artlink",
            "Status"
    );

    /**
     * Registers four root literals on the dispatcher. Each leaf executor returns 1 after a success
     * message and 0 after sendFailure. Every reply is sent with sendSuccess(..., false), which
     * keeps it from being broadcast to operators.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext registryAccess) {
        dispatcher.register(literal("headset")
                .executes(ctx -> {
                    // getPlayerOrException makes the command fail for non-player sources such as
                    // the console before any data is touched.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    CharacterData data = CharacterData.get(player.server);
                    String active = data.getActiveCharacterName(player.getUUID());

                    // A blank active name counts the same as none, so the head is only refreshed
                    // for a real active character.
                    if (active == null || active.isBlank()) {
                        ctx.getSource().sendFailure(Feedback.sage("You do not have an active character. Use /character create <name> first."));
                        return 0;
                    }

                    // updateActiveCharacterHead reports its own failure with false; the command
                    // then stops before playing a sound or claiming success.
                    boolean updated = data.updateActiveCharacterHead(player);
                    if (!updated) {
                        ctx.getSource().sendFailure(Feedback.sage("Could not update your character head."));
                        return 0;
                    }

                    Feedback.playCommandSound(ctx.getSource());
                    // active is effectively final, so the supplier lambda can capture it directly.
                    ctx.getSource().sendSuccess(() -> Feedback.sage("Updated menu head for ")
                            .append(Feedback.white(active)), false);
                    return 1;
                })
        );

        dispatcher.register(literal("characters")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // Opening the switch menu with no owned characters would show an empty menu,
                    // so the player is pointed to /character create instead.
                    if (CharacterData.get(player.server).getOwnedCharacters(player.getUUID()).isEmpty()) {
                        ctx.getSource().sendFailure(Feedback.sage("You do not have any characters yet. Use /character create <name> first."));
                        return 0;
                    }
                    // The menu factory ignores its player parameter p and builds the menu for the
                    // captured command player.
                    player.openMenu(new SimpleMenuProvider(
                            (id, inventory, p) -> new CharacterSwitchMenu(id, inventory, player),
                            CharacterSwitchMenu.title()
                    ));
                    Feedback.playCommandSound(ctx.getSource());
                    return 1;
                })
                .then(literal("search")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The search form skips the owned-characters check and builds
                                    // the menu with 0 and the raw greedy text as extra constructor
                                    // arguments.
                                    player.openMenu(new SimpleMenuProvider(
                                            (id, inventory, p) -> new CharacterSwitchMenu(
                                                    id,
                                                    inventory,
                                                    player,
                                                    0,
                                                    StringArgumentType.getString(ctx, "text")
                                            ),
                                            CharacterSwitchMenu.title()
                                    ));
                                    Feedback.playCommandSound(ctx.getSource());
                                    return 1;
                                })
                        )
                )
        );

        // Looks up the Minecraft account behind a character name. Suggestions list every character
        // name on the server, not only the caller's.
        dispatcher.register(literal("characteruser")
                .then(Commands.argument("character", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                CharacterData.get(ctx.getSource().getServer()).getCharacterNames(),
                                builder
                        ))
                        .executes(ctx -> {
                            String character = StringArgumentType.getString(ctx, "character");
                            CharacterData.CharacterCard card = CharacterData.get(ctx.getSource().getServer()).getByName(character);

                            // A card without an owner cannot be resolved to an account, so it gets
                            // the same failure as an unknown name.
                            if (card == null || card.owner == null) {
                                ctx.getSource().sendFailure(Component.literal("No Minecraft username found for character: " + character));
                                return 0;
                            }

                            // Username resolution goes through three steps. The online player's
                            // profile name is used if the owner is online, otherwise the owner
                            // UUID as text. A profile-cache hit then overrides either of these.
                            // For an offline owner missing from the cache, the reply shows the raw
                            // UUID.
                            ServerPlayer online = ctx.getSource().getServer().getPlayerList().getPlayer(card.owner);
                            String username = online != null
                                    ? online.getGameProfile().getName()
                                    : card.owner.toString();

                            Optional<GameProfile> cached = ctx.getSource().getServer().getProfileCache().get(card.owner);
                            if (cached.isPresent()) {
                                username = cached.get().getName();
                            }

                            Feedback.playCommandSound(ctx.getSource());
                            // The lambda passed to sendSuccess can only capture effectively final
                            // locals, and username is reassigned above, so its last value is
                            // copied here.
                            String finalUsername = username;
                            ctx.getSource().sendSuccess(() -> Feedback.sage("The username of ")
                                    .append(Feedback.white(character))
                                    .append(Feedback.sage(" is "))
                                    .append(Feedback.white(finalUsername + ".")), false);
                            return 1;
                        })
                )

        );

        // The /character root has no executor of its own; only its subcommands run.
        dispatcher.register(literal("character")
                .then(literal("namemask")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            PlayerChatSettings settings = PlayerChatSettings.get(player.server);
                            // With no argument, namemask only reports the current mask. Null and
                            // blank both read as having no mask.
                            String current = settings.getMask(player.getUUID());

                            Feedback.playCommandSound(ctx.getSource());

                            if (current == null || current.isBlank()) {
                                ctx.getSource().sendSuccess(() -> Feedback.sage("You are not using a name mask."), false);
                            } else {
                                ctx.getSource().sendSuccess(() -> Feedback.sage("Current name mask: ")
                                        .append(Feedback.white(current)), false);
                            }

                            return 1;
                        })
                        .then(literal("clear")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Clearing always reports success; it does not check whether a
                                    // mask was set.
                                    PlayerChatSettings.get(player.server).clearMask(player.getUUID());
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Your name mask has been cleared."), false);
                                    return 1;
                                })
                        )
                        .then(Commands.argument("alias", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The alias is trimmed before the length check. "  Bob  " is
                                    // stored as "Bob" (3 characters), a whitespace-only alias
                                    // becomes length 0 and is rejected, and a 33-character alias
                                    // is rejected.
                                    String alias = StringArgumentType.getString(ctx, "alias").trim();

                                    if (alias.length() < 1 || alias.length() > 32) {
                                        ctx.getSource().sendFailure(Feedback.sage("Name mask must be between 1 and 32 characters."));
                                        return 0;
                                    }

                                    PlayerChatSettings.get(player.server).setMask(player.getUUID(), alias);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Your name mask has been set to ")
                                            .append(Feedback.white(alias)), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(ctx, "name");
                                    PlayerChatSettings settings = PlayerChatSettings.get(player.server);
                                    // CharacterData creates the card and also receives the chat
                                    // settings. The chat name is then set from the returned
                                    // card.name rather than the typed argument, so chat shows
                                    // whatever name CharacterData stored.
                                    CharacterData.CharacterCard card =
                                            CharacterData.get(player.server).createNewCharacterWithRuntimeState(player, name, settings);
                                    settings.setName(player.getUUID(), card.name);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Character created and switched to ")
                                            .append(Feedback.white(card.name)), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("switch")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Same empty-ownership guard as /characters, so a player with no
                            // characters gets a hint instead of an empty menu.
                            if (CharacterData.get(player.server).getOwnedCharacters(player.getUUID()).isEmpty()) {
                                ctx.getSource().sendFailure(Feedback.sage("You do not have any characters yet. Use /character create <name> first."));
                                return 0;
                            }
                            player.openMenu(new SimpleMenuProvider(
                                    (id, inventory, p) -> new CharacterSwitchMenu(id, inventory, player),
                                    CharacterSwitchMenu.title()
                            ));
                            // This branch plays the sound through the player overload, while the
                            // other branches pass the command source.
                            Feedback.playCommandSound(player);
                            return 1;
                        })
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer())
                                                .getOwnedCharacterNames(ctx.getSource().getPlayerOrException().getUUID()),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(ctx, "character");
                                    CharacterData data = CharacterData.get(player.server);
                                    // switchCharacter returns false when no owned character
                                    // matches; then neither the chat name nor any message changes.
                                    boolean switched = data.switchCharacter(player, name);

                                    if (!switched) {
                                        ctx.getSource().sendFailure(Feedback.sage("No owned character found."));
                                        return 0;
                                    }

                                    // The card is fetched again after the switch so the chat name
                                    // uses the stored card.name. If this lookup returns null, the
                                    // switch stands but the chat name is left as it was. The
                                    // success message echoes the typed name.
                                    CharacterData.CharacterCard switchedCard = data.getByName(name);
                                    if (switchedCard != null) {
                                        PlayerChatSettings.get(player.server).setName(player.getUUID(), switchedCard.name);
                                    }

                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Switched character to ")
                                            .append(Feedback.white(name)), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("delete")
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer())
                                                .getOwnedCharacterNames(ctx.getSource().getPlayerOrException().getUUID()),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(ctx, "character");
                                    // deleteCharacter takes the caller's UUID, and a false result
                                    // is reported as no owned character found.
                                    boolean deleted = CharacterData.get(player.server).deleteCharacter(player.getUUID(), name);

                                    if (!deleted) {
                                        ctx.getSource().sendFailure(Feedback.sage("No owned character found."));
                                        return 0;
                                    }

                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Deleted character ")
                                            .append(Feedback.white(name)), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("list")
                        .executes(ctx -> {
                            // Lists owned names joined by ", ". With no characters the reply is
                            // just the label followed by an empty string; no failure is sent.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            Feedback.playCommandSound(ctx.getSource());
                            ctx.getSource().sendSuccess(() -> Feedback.sage("Your characters: ")
                                    .append(Feedback.white(String.join(", ", CharacterData.get(ctx.getSource().getServer()).getOwnedCharacterNames(player.getUUID())))), false);
                            return 1;
                        })
                )
                .then(literal("scale")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(
                                        0.75F,
                                        1.25F
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    float scale = FloatArgumentType.getFloat(ctx, "value");
                                    CharacterData data = CharacterData.get(player.server);

                                    // Only a null active name is rejected here, so the scale is
                                    // always saved against some active character.
                                    if (data.getActiveCharacterName(player.getUUID()) == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("You do not have an active character. Use /character create <name> first."));
                                        return 0;
                                    }

                                    if (!data.setScale(player.getUUID(), scale)) {
                                        ctx.getSource().sendFailure(Feedback.sage("Scale must be between 0.75 and 1.25."));
                                        return 0;
                                    }

                                    // The scale is saved even when applyActiveScale returns false;
                                    // that result only adds the Pehkui hint to the reply.
                                    boolean applied = data.applyActiveScale(player);
                                    Feedback.playCommandSound(ctx.getSource());
                                    // Locale.ROOT keeps a decimal point in any server locale. A
                                    // scale of 1.2 is shown as "1.200".
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Character scale saved as ")
                                            .append(Feedback.white(String.format(Locale.ROOT, "%.3f", scale)))
                                            .append(Feedback.sage(applied ? "." : ". Install Pehkui to apply visual scaling.")), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("set")
                        .then(argument("option", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(OPTIONS, builder))
                                .executes(ctx -> {
                                    // The one-word form only works for Appearance, matched
                                    // ignoring case. Any other word, including ones not in
                                    // OPTIONS, gets "This option needs a value" rather than the
                                    // invalid-option message.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String option = StringArgumentType.getString(ctx, "option");
                                    if (!option.equalsIgnoreCase("Appearance")) {
                                        ctx.getSource().sendFailure(Component.literal("This option needs a value."));
                                        return 0;
                                    }

                                    // Starts chat-driven appearance entry for the player. The text
                                    // itself comes from later chat messages, not from this
                                    // command.
                                    CharacterData.get(player.server).startPendingAppearance(player.getUUID());
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage(
                                            "Type appearance in chat! End a message with -- to append more."
                                    ), false);
                                    return 1;
                                })
                                .then(argument("value", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String option = StringArgumentType.getString(ctx, "option");
                                            String value = StringArgumentType.getString(ctx, "value");

                                            // The option is validated ignoring case, but the typed
                                            // spelling, for example "age", is what gets passed to
                                            // setField and shown in the reply.
                                            if (OPTIONS.stream().noneMatch(o -> o.equalsIgnoreCase(option))) {
                                                ctx.getSource().sendFailure(Component.literal("Invalid character option. Use Name, Age, Race, Gender, Pronouns, Pronunciation, Height, Residence, Appearance, or Artlink."));
                                                return 0;
                                            }

                                            // With a value, Appearance still ignores the value and
                                            // only starts chat entry, the same as the one-word
                                            // form.
                                            if (option.equalsIgnoreCase("Appearance")) {
                                                CharacterData.get(player.server).startPendingAppearance(player.getUUID());
                                                Feedback.playCommandSound(ctx.getSource());
                                                ctx.getSource().sendSuccess(() -> Feedback.sage(
                                                        "Type appearance in chat! End a message with -- to append more."
                                                ), false);
                                                return 1;
                                            }

                                            CharacterData data = CharacterData.get(player.server);
                                            // All remaining options are written through the single
                                            // setField call, keyed by the option name.
                                            data.setField(player.getUUID(), option, value);

                                            // A Name change is also copied to the chat settings so
                                            // chat shows the new name straight away.
                                            if (option.equalsIgnoreCase("Name")) {
                                                PlayerChatSettings.get(player.server).setName(player.getUUID(), value);
                                            }

                                            // Height feeds the visual scale, so it is reapplied
                                            // after saving. When that fails, the Pehkui notice is
                                            // sent as a system message in addition to the normal
                                            // success reply.
                                            if (option.equalsIgnoreCase("Height")) {
                                                boolean applied = data.applyActiveScale(player);
                                                if (!applied) {
                                                    player.sendSystemMessage(Feedback.sage("Height saved. Install Pehkui to apply visual scaling."));
                                                }
                                            }

                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Character " + option + " has been set to ")
                                                            .append(Feedback.white(value)),
                                                    false);
                                            return 1;
                                        })
                                )
                        )
                )
                .then(literal("compare")
                        .then(Commands.argument("characters", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(),
                                        builder
                                ))
                                .executes(ctx -> {
                                    // Expects two names in one greedy argument separated by a
                                    // comma. Suggestions offer single names, so the comma and
                                    // second name must be typed by hand.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String raw = StringArgumentType.getString(ctx, "characters");
                                    // The limit of 2 splits only at the first comma. "Ada, Bo,b"
                                    // gives "Ada" and " Bo,b", and after trimming the second
                                    // lookup is for "Bo,b".
                                    String[] parts = raw.split(",", 2);

                                    // A missing comma or a blank side fails before any lookup.
                                    if (parts.length < 2 || parts[0].isBlank() || parts[1].isBlank()) {
                                        ctx.getSource().sendFailure(Feedback.sage("Use /character compare <character>,<character>"));
                                        return 0;
                                    }

                                    CharacterData data = CharacterData.get(player.server);
                                    CharacterData.CharacterCard first = data.getByName(parts[0].trim());
                                    CharacterData.CharacterCard second = data.getByName(parts[1].trim());

                                    if (first == null || second == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("One or both characters could not be found."));
                                        return 0;
                                    }

                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> formatCompare(player, first, second), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("search")
                        .then(argument("option", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(SEARCH_OPTIONS, builder))
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // The option is checked against SEARCH_OPTIONS
                                            // ignoring case. The query text is passed on
                                            // untrimmed, exactly as Brigadier parsed it.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String option = StringArgumentType.getString(ctx, "option");
                                            String query = StringArgumentType.getString(ctx, "text");

                                            if (SEARCH_OPTIONS.stream().noneMatch(o -> o.equalsIgnoreCase(option))) {
                                                ctx.getSource().sendFailure(Feedback.sage("Invalid search option."));
                                                return 0;
                                            }

                                            CharacterData data = CharacterData.get(player.server);
                                            List<CharacterData.CharacterCard> matches = data.searchCharacters(option, query);
                                            Feedback.playCommandSound(ctx.getSource());

                                            // An empty result is still a success that returns 1;
                                            // only a bad option fails.
                                            if (matches.isEmpty()) {
                                                ctx.getSource().sendSuccess(() -> Feedback.sage("No characters found."), false);
                                            } else {
                                                ctx.getSource().sendSuccess(() -> formatSearchResults(player, option, query, matches), false);
                                            }
                                            return 1;
                                        })
                                )
                        )
                )
                .then(literal("color")
                        .then(Commands.argument("character", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(),
                                        builder
                                ))
                                // A lone hex value colors the active character.
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String maybeHex = StringArgumentType.getString(ctx, "character");

                                    // Here the only token must be a color. "ff8800" and "#FF8800"
                                    // pass; a character name alone fails with the usage text.
                                    if (!looksLikeHex(maybeHex)) {
                                        ctx.getSource().sendFailure(Feedback.sage("Use /character color <hex> [hex] for your active character, or /character color <character> <hex> [hex]."));
                                        return 0;
                                    }

                                    CharacterData data = CharacterData.get(player.server);
                                    String active = data.getActiveCharacterName(player.getUUID());
                                    if (active == null || active.isBlank()) {
                                        ctx.getSource().sendFailure(Feedback.sage("You do not have an active character."));
                                        return 0;
                                    }

                                    // Passing the same hex as both gradient ends gives a single
                                    // solid color.
                                    data.setCharacterNameColor(player.getUUID(), active, maybeHex, maybeHex);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Character color set for ")
                                            .append(data.formatCharacterNameFor(player.getUUID(), active))
                                            .append(Feedback.sage(".")), false);
                                    return 1;
                                })
                                .then(Commands.argument("firstHex", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            String character = StringArgumentType.getString(ctx, "character");
                                            String first = StringArgumentType.getString(ctx, "firstHex");
                                            CharacterData data = CharacterData.get(player.server);

                                            // If the first token parses as hex, the two-word form
                                            // is read as a gradient from it to firstHex on the
                                            // active character. So "/character color #ff0000
                                            // 00ff00" recolors the active character. A character
                                            // whose name is six hex digits, such as "facade", is
                                            // read as a color here and never looked up.
                                            if (looksLikeHex(character)) {
                                                String active = data.getActiveCharacterName(player.getUUID());
                                                if (active == null || active.isBlank()) {
                                                    ctx.getSource().sendFailure(Feedback.sage("You do not have an active character."));
                                                    return 0;
                                                }
                                                data.setCharacterNameColor(player.getUUID(), active, character, first);
                                                Feedback.playCommandSound(ctx.getSource());
                                                ctx.getSource().sendSuccess(() -> Feedback.sage("Character gradient set for ")
                                                        .append(data.formatCharacterNameFor(player.getUUID(), active))
                                                        .append(Feedback.sage(".")), false);
                                                return 1;
                                            }

                                            // Otherwise the first token is a character name. Its
                                            // existence is checked server-wide, and the caller's
                                            // UUID goes to setCharacterNameColor along with it.
                                            if (data.getByName(character) == null) {
                                                ctx.getSource().sendFailure(Feedback.sage("No character found."));
                                                return 0;
                                            }
                                            data.setCharacterNameColor(player.getUUID(), character, first, first);
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Character color set for ")
                                                    .append(data.formatCharacterNameFor(player.getUUID(), character))
                                                    .append(Feedback.sage(".")), false);
                                            return 1;
                                        })
                                        .then(Commands.argument("secondHex", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // In the three-word form the first token is always
                                                    // treated as a name, with no hex test. The two hex
                                                    // strings are passed to setCharacterNameColor as
                                                    // typed.
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    String character = StringArgumentType.getString(ctx, "character");
                                                    String first = StringArgumentType.getString(ctx, "firstHex");
                                                    String second = StringArgumentType.getString(ctx, "secondHex");
                                                    CharacterData data = CharacterData.get(player.server);
                                                    if (data.getByName(character) == null) {
                                                        ctx.getSource().sendFailure(Feedback.sage("No character found."));
                                                        return 0;
                                                    }
                                                    data.setCharacterNameColor(player.getUUID(), character, first, second);
                                                    Feedback.playCommandSound(ctx.getSource());
                                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Character gradient set for ")
                                                            .append(data.formatCharacterNameFor(player.getUUID(), character))
                                                            .append(Feedback.sage(".")), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
                .then(literal("appearanceclear")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Ends any pending chat appearance entry started by /character set
                            // Appearance; it reports success whether or not one was active.
                            CharacterData.get(player.server).clearPendingAppearance(player.getUUID());
                            Feedback.playCommandSound(ctx.getSource());
                            ctx.getSource().sendSuccess(() -> Feedback.sage("Character appearance editing cleared!"), false);
                            return 1;
                        }))
                .then(literal("lastseen")
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String character = StringArgumentType.getString(ctx, "character");
                                    // The lookup covers every character on the server, so any
                                    // player can see when any character was last seen.
                                    CharacterData.CharacterCard card = CharacterData.get(player.server).getByName(character);
                                    if (card == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("No character found."));
                                        return 0;
                                    }
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Last seen: ")
                                            .append(Feedback.white(formatLastSeen(card.lastSeen))), false);
                                    return 1;
                                })
                        )
                )
                .then(literal("view")
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String character = StringArgumentType.getString(ctx, "character");
                                    // Existence is checked first so the profile menu is only
                                    // opened for a known name; the menu receives the typed name,
                                    // not card.name.
                                    CharacterData.CharacterCard card = CharacterData.get(ctx.getSource().getServer()).getByName(character);

                                    if (card == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("No character found."));
                                        return 0;
                                    }

                                    CharacterProfileMenu.open(player, character);
                                    Feedback.playCommandSound(ctx.getSource());
                                    return 1;
                                })
                        )
                )
                .then(literal("viewchat")
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer()).getCharacterNames(),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String character = StringArgumentType.getString(ctx, "character");
                                    CharacterData.CharacterCard card = CharacterData.get(ctx.getSource().getServer()).getByName(character);

                                    if (card == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("No character found."));
                                        return 0;
                                    }

                                    Feedback.playCommandSound(ctx.getSource());
                                    // Shows the card as chat text instead of a menu, built by
                                    // formatCard for this viewer.
                                    ctx.getSource().sendSuccess(() -> formatCard(player, card), false);
                                    return 1;
                                })
                        )
                )
        );
    }

    /**
     * One "Label: value" chat line with a sage label and white value. A null or blank value is
     * shown as "Unset".
     */
    private static MutableComponent line(String label, String value) {
        return Feedback.sage(label + ": ").append(Feedback.white(value == null || value.isBlank() ? "Unset" : value));
    }

    /**
     * Renders free text such as status or appearance through RPChatEvents' manual formatting,
     * starting from a white, non-italic base style. Null or blank text short-circuits to a white
     * "Unset".
     */
    private static MutableComponent formatManual(String text) {
        if (text == null || text.isBlank()) {
            return Feedback.white("Unset");
        }
        return RPChatEvents.applyManualFormatting(
                text,
                Style.EMPTY.withColor(Feedback.WHITE).withItalic(false),
                false,
                Feedback.WHITE,
                Feedback.WHITE
        );
    }

    /**
     * Accepts exactly six hex digits after trimming and stripping any number of leading '#'.
     * "##A1b2C3" passes; "#abc", "0xA1B2C3" and null fail.
     */
    private static boolean looksLikeHex(String value) {
        if (value == null) {
            return false;
        }
        String hex = value.trim();
        while (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        return hex.matches("[0-9a-fA-F]{6}");
    }

    /**
     * Turns a stored epoch-millisecond timestamp into relative text. Zero or negative means it was
     * never recorded and gives "Never".
     */
    private static String formatLastSeen(long timestamp) {
        if (timestamp <= 0) {
            return "Never";
        }

        // Elapsed time is floored to whole minutes, and a timestamp in the future is clamped to 0.
        // Anything under one minute therefore reads "Now".
        long minutes = Math.max(0L, (System.currentTimeMillis() - timestamp) / 60000L);
        if (minutes <= 0) {
            return "Now";
        }

        // Splits the minutes into days, hours and remaining minutes. For example, 90,061,000 ms
        // elapsed is 1501 minutes, which becomes 1 day, 61 minutes, then 1 hour and 1 minute: "1
        // Day, 1 Hour, 1 Minute ago".
        long days = minutes / 1440L;
        minutes %= 1440L;
        long hours = minutes / 60L;
        minutes %= 60L;

        List<String> parts = new ArrayList<>();
        if (days > 0) {
            parts.add(days + " Day" + (days == 1 ? "" : "s"));
        }
        if (hours > 0) {
            parts.add(hours + " Hour" + (hours == 1 ? "" : "s"));
        }
        // Zero units are left out, so exactly 120 minutes reads "2 Hours ago". The isEmpty test
        // makes sure at least one unit is always printed.
        if (minutes > 0 || parts.isEmpty()) {
            parts.add(minutes + " Minute" + (minutes == 1 ? "" : "s"));
        }

        return String.join(", ", parts) + " ago";
    }

    /**
     * Builds the compare reply: a sage header, both names styled for this viewer, then one "first
     * | second" line per field. The fields are Age, Race, Gender, Pronouns, Pronunciation, Height,
     * Residence, Status and profile completion; appearance, artlink and scale are not compared.
     */
    private static MutableComponent formatCompare(ServerPlayer viewer, CharacterData.CharacterCard first, CharacterData.CharacterCard second) {
        CharacterData data = CharacterData.get(viewer.server);
        MutableComponent out = Component.literal("=== Character Compare ===")
                .withStyle(style -> style.withColor(Feedback.SAGE));

        out.append("\n")
                .append(data.formatCharacterNameFor(viewer.getUUID(), first.name))
                .append(Feedback.sage(" vs "))
                .append(data.formatCharacterNameFor(viewer.getUUID(), second.name));

        out.append("\n").append(compareLine("Age", first.age, second.age));
        out.append("\n").append(compareLine("Race", first.race, second.race));
        out.append("\n").append(compareLine("Gender", first.gender, second.gender));
        out.append("\n").append(compareLine("Pronouns", first.pronouns, second.pronouns));
        out.append("\n").append(compareLine("Pronunciation", first.pronunciation, second.pronunciation));
        out.append("\n").append(compareLine("Height", first.height, second.height));
        out.append("\n").append(compareLine("Residence", first.residence, second.residence));
        out.append("\n").append(compareLine("Status", first.status, second.status));
        out.append("\n").append(compareLine("Profile Completion",
                CharacterData.profileCompletionPercent(first) + "%",
                CharacterData.profileCompletionPercent(second) + "%"));
        return out;
    }

    /**
     * Both values go through blank() so a missing field reads "Unset" on either side instead of
     * leaving a gap.
     */
    private static MutableComponent compareLine(String label, String first, String second) {
        return Feedback.sage(label + ": ")
                .append(Feedback.white(blank(first)))
                .append(Feedback.sage(" | "))
                .append(Feedback.white(blank(second)));
    }

    /**
     * Shared null-or-blank to "Unset" substitution used by the compare and search lines.
     */
    private static String blank(String value) {
        return value == null || value.isBlank() ? "Unset" : value;
    }

    /**
     * Lists up to 15 matches, each as the styled name followed by the value of the searched field.
     * For 20 matches it prints 15 lines and "...and 5 more."; with exactly 15 the loop ends before
     * the cap test trips, so no footer is added.
     */
    private static MutableComponent formatSearchResults(ServerPlayer viewer, String option, String query, List<CharacterData.CharacterCard> matches) {
        CharacterData data = CharacterData.get(viewer.server);
        MutableComponent out = Feedback.sage("Character search: ")
                .append(Feedback.white(option + " contains \"" + query + "\""));

        int shown = 0;
        for (CharacterData.CharacterCard card : matches) {
            if (shown >= 15) {
                out.append("\n").append(Feedback.sage("...and " + (matches.size() - shown) + " more."));
                break;
            }

            // Shows the value of the field that was searched, so each line shows why the card
            // matched.
            String value = CharacterData.getSearchValue(card, option);
            out.append("\n")
                    .append(data.formatCharacterNameFor(viewer.getUUID(), card.name))
                    .append(Feedback.sage(" - "))
                    .append(Feedback.white(blank(value)));
            shown++;
        }

        return out;
    }

    /**
     * Builds the full card for /character viewchat: completion percent in the header, then every
     * field in a fixed order. Status and appearance are rendered with manual formatting rather
     * than as plain text.
     */
    private static MutableComponent formatCard(ServerPlayer viewer, CharacterData.CharacterCard card) {
        MutableComponent out = Component.literal("=== Character Card === Completion: " + CharacterData.profileCompletionPercent(card) + "%")
                .withStyle(style -> style.withColor(Feedback.SAGE));

        // The name goes through formatCharacterNameFor with the viewer's UUID, so it carries the
        // character's name color instead of the plain white used by line().
        out.append("\n").append(Feedback.sage("Name: ")).append(CharacterData.get(viewer.server).formatCharacterNameFor(viewer.getUUID(), card.name));
        out.append("\n").append(line("Age", card.age));
        out.append("\n").append(line("Race", card.race));
        out.append("\n").append(line("Gender", card.gender));
        out.append("\n").append(line("Pronouns", card.pronouns));
        out.append("\n").append(line("Pronunciation", card.pronunciation));
        out.append("\n").append(line("Height", card.height));
        out.append("\n").append(line("Residence", card.residence));
        // The stored scale is passed through CharacterData.clampScale before being printed with
        // three decimals in Locale.ROOT.
        out.append("\n").append(line("Scale", String.format(Locale.ROOT, "%.3f", CharacterData.clampScale(card.scale))));
        out.append("\n").append(Feedback.sage("Status: ")).append(formatManual(card.status));
        out.append("\n").append(Feedback.sage("Appearance: ")).append(formatManual(card.appearance));

        // A non-blank artlink becomes an underlined white link that opens the stored text as a URL
        // when clicked. A missing one falls back to an "Unset" line.
        if (card.artlink != null && !card.artlink.isBlank()) {
            out.append("\n").append(Feedback.sage("Artlink: "))
                    .append(Component.literal(card.artlink).withStyle(style -> style
                            .withColor(Feedback.WHITE)
                            .withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, card.artlink))));
        } else {
            out.append("\n").append(line("Artlink", "Unset"));
        }
        return out;
    }
}
