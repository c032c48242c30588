/*
 * Intercepts every server chat message, cancels the vanilla broadcast and echoes a plain line to
 * the server console. It then rebuilds the text for the sender's chat mode, using the color,
 * gradient, format and font settings from PlayerChatSettings and the character card from
 * CharacterData, and sends the result to the players that mode reaches. A message ending in "--"
 * is held in the static APPEND_BUFFERS map and put in front of that player's next message;
 * clearAppendBuffer empties that map entry. Inline markup is turned into styled runs by
 * applyManualFormatting, which hands each run to flush, and flush colors gradients per character
 * through interpolate.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.ChatFormat;
import com.raldenia.rpchatmod.data.ChatMode;
import com.raldenia.rpchatmod.data.FontVariant;
import com.raldenia.rpchatmod.data.PlayerChatSettings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class RPChatEvents {

    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);
    private static final TextColor LIGHT_GRAY = TextColor.fromRgb(0xAAAAAA);
    private static final TextColor STAFF_GOLD = TextColor.fromRgb(0xFFD700);

    /**
     * Prefix colors for the three modes that have one; every other mode gets a WHITE prefix
     * through the switch default.
     */
    private static final TextColor ROLEPLAY_PREFIX = TextColor.fromRgb(0x80EF80);
    private static final TextColor WHISPER_PREFIX = TextColor.fromRgb(0x2E5A88);
    private static final TextColor SHOUT_PREFIX = TextColor.fromRgb(0xA30000);

    /**
     * Keyed by player UUID. Each buffered chunk is followed by one space. An entry is removed when
     * the player's next non-"--" message takes it, or when clearAppendBuffer runs.
     */
    private static final Map<UUID, StringBuilder> APPEND_BUFFERS = new HashMap<>();

    /**
     * Drops any pending appended text for the player. It does nothing if no buffer exists.
     */
    public static void clearAppendBuffer(ServerPlayer player) {
        APPEND_BUFFERS.remove(player.getUUID());
    }

    /**
     * Steps run in this order: console echo and cancel, append buffering, buffer merge,
     * auto-punctuation, permission checks for staff and event, building the message, then delivery
     * to each target.
     */
    @SubscribeEvent
    public void onPlayerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        String message = event.getMessage().getString();
        PlayerChatSettings settings = PlayerChatSettings.get(sender.server);

        // The console line uses the login profile name and the raw text, taken before buffering,
        // punctuation or fonts are applied.
        String consoleLine = "<" + sender.getGameProfile().getName() + "> " + message;
        sender.server.sendSystemMessage(Component.literal(consoleLine));
        // Canceling means players receive only the components this handler sends itself.
        event.setCanceled(true);

        UUID senderId = sender.getUUID();

        // A message ending in "--" is buffered and prepended to the sender's next message
        if (message.endsWith("--")) {
            String partial = message.substring(0, message.length() - 2).stripTrailing();

            if (!partial.isEmpty()) {
                APPEND_BUFFERS.computeIfAbsent(senderId, id -> new StringBuilder())
                        .append(partial)
                        .append(" ");
            }

            sender.sendSystemMessage(Feedback.sage("You have appended a text. ")
                    .append(Feedback.darkRedClickable("[Clear]", "/clearappend")));

            Feedback.playCommandSound(sender);
            return;
        }

        StringBuilder buffer = APPEND_BUFFERS.remove(senderId);
        if (buffer != null && !buffer.isEmpty()) {
            message = buffer + message;
        }

        ChatMode mode = settings.getMode(senderId);
        // The Minecraft name is passed as the fallback when no display name is stored.
        String displayName = settings.getDisplayName(senderId, sender.getName().getString());

        boolean isOperator = sender.server.getPlayerList().isOp(sender.getGameProfile());

        // Auto-punctuation only runs in roleplay, whisper and local modes. Global, shout, staff
        // and event text is left as typed.
        if (settings.isPunctuationEnabled(senderId)
                && (mode == ChatMode.ROLEPLAY || mode == ChatMode.WHISPER || mode == ChatMode.LOCAL)) {
            message = applyAutoPunctuation(message);
        }

        // A non-operator in staff or event mode has the mode reset to global, and the message is
        // not delivered to anyone.
        if (mode == ChatMode.STAFF && !isOperator) {
            settings.setMode(senderId, ChatMode.GLOBAL);
            sender.sendSystemMessage(Feedback.sage("You no longer have permission to use staff chat. Chat mode set to ")
                    .append(Feedback.white("Global"))
                    .append(Feedback.sage(".")));
            return;
        }

        if (mode == ChatMode.EVENT && !isOperator) {
            settings.setMode(senderId, ChatMode.GLOBAL);
            sender.sendSystemMessage(Feedback.sage("You no longer have permission to use event chat. Chat mode set to ")
                    .append(Feedback.white("Global"))
                    .append(Feedback.sage(".")));
            return;
        }

        MutableComponent formatted;

        // Event messages are the body alone, with no prefix or name. Every saved color, format and
        // font applies, since the sender has already been confirmed as an operator.
        if (mode == ChatMode.EVENT) {
            formatted = buildStandaloneFormattedMessage(message, sender, settings);
        } else {
            // Global and local chat only take custom color and formats when the sender has turned
            // the option on and is an operator.
            boolean globalLocalColorEnabled = settings.isGlobalLocalColorEnabled(senderId)
                    && isOperator
                    && (mode == ChatMode.GLOBAL || mode == ChatMode.LOCAL);

            boolean colorAllowed = mode == ChatMode.ROLEPLAY
                    || mode == ChatMode.WHISPER
                    || mode == ChatMode.SHOUT
                    || globalLocalColorEnabled;

            // Without color permission, getMessageColor gives the mode's fixed color: white for
            // global, light gray for local.
            TextColor messageColor = colorAllowed
                    ? parseColor(settings.getColor(senderId))
                    : getMessageColor(mode, settings.getColor(senderId));

            boolean useGradient = colorAllowed && settings.hasGradient(senderId);

            boolean formatModeAllowed = mode == ChatMode.ROLEPLAY
                    || mode == ChatMode.WHISPER
                    || mode == ChatMode.SHOUT
                    || globalLocalColorEnabled;

            EnumSet<ChatFormat> savedFormats = formatModeAllowed
                    ? settings.getFormats(senderId)
                    : EnumSet.noneOf(ChatFormat.class);

            boolean defaultItalic = mode == ChatMode.WHISPER || mode == ChatMode.SHOUT;
            boolean forcedItalic = mode == ChatMode.ROLEPLAY && savedFormats.contains(ChatFormat.ITALICS);
            boolean italic = defaultItalic || forcedItalic;

            // The font conversion changes message itself, so the per-target loop below works on
            // the converted text and does not apply the font again. Converting before markup
            // parsing means the upside-down font also remaps '"' and '_', so quotes and "__" in
            // that font no longer act as markup.
            if (formatModeAllowed) {
                message = applyFont(message, settings.getFont(senderId));
            }

            Style baseMessageStyle = Style.EMPTY
                    .withColor(messageColor)
                    .withItalic(italic)
                    .withBold(formatModeAllowed && savedFormats.contains(ChatFormat.BOLD))
                    .withStrikethrough(formatModeAllowed && savedFormats.contains(ChatFormat.STRIKETHROUGH))
                    .withUnderlined(formatModeAllowed && savedFormats.contains(ChatFormat.UNDERLINE))
                    .withObfuscated(formatModeAllowed && savedFormats.contains(ChatFormat.OBFUSCATE));

            MutableComponent messageComponent;
            if (useGradient) {
                messageComponent = applyManualFormatting(
                        message,
                        baseMessageStyle,
                        true,
                        parseColor(settings.getGradientStart(senderId)),
                        parseColor(settings.getGradientEnd(senderId))
                );
            } else {
                messageComponent = applyManualFormatting(
                        message,
                        baseMessageStyle,
                        false,
                        messageColor,
                        messageColor
                );
            }

            TextColor prefixColor = switch (mode) {
                case ROLEPLAY -> ROLEPLAY_PREFIX;
                case WHISPER -> WHISPER_PREFIX;
                case SHOUT -> SHOUT_PREFIX;
                default -> WHITE;
            };

            // Siblings appended to this prefix inherit any style property they leave unset, so the
            // explicit false flags stop the prefix's color context from leaking bold or italic
            // into the name.
            formatted = Component.literal(mode.prefix)
                    .withStyle(style -> style
                            .withColor(prefixColor)
                            .withItalic(false)
                            .withBold(false)
                            .withStrikethrough(false)
                            .withUnderlined(false)
                            .withObfuscated(false))
                    .append(buildChatNameComponent(displayName, sender, sender, settings))
                    .append(messageComponent);
        }

        // The loop runs once per online player because the name component depends on the viewer
        // (formatCharacterNameFor takes the viewer's UUID). Every non-event message is therefore
        // rebuilt for each target.
        for (ServerPlayer target : sender.server.getPlayerList().getPlayers()) {
            MutableComponent targetFormatted = formatted;

            if (mode != ChatMode.EVENT) {
                MutableComponent targetName = buildChatNameComponent(displayName, sender, target, settings);

                // Staff chat uses a white prefix, and its body comes from
                // buildStandaloneFormattedMessage, which applies all of the sender's saved
                // settings.
                if (mode == ChatMode.STAFF) {
                    targetFormatted = Component.literal(mode.prefix)
                            .withStyle(style -> style
                                    .withColor(WHITE)
                                    .withItalic(false)
                                    .withBold(false)
                                    .withStrikethrough(false)
                                    .withUnderlined(false)
                                    .withObfuscated(false))
                            .append(targetName)
                            .append(buildStandaloneFormattedMessage(message, sender, settings));
                } else {
                    // This repeats the permission rules above for each target: color, gradient and
                    // formats are allowed in roleplay, whisper and shout, and in global or local
                    // only for an operator who has enabled them.
                    boolean globalLocalColorEnabled = settings.isGlobalLocalColorEnabled(senderId)
                            && isOperator
                            && (mode == ChatMode.GLOBAL || mode == ChatMode.LOCAL);

                    boolean colorAllowed = mode == ChatMode.ROLEPLAY
                            || mode == ChatMode.WHISPER
                            || mode == ChatMode.SHOUT
                            || globalLocalColorEnabled;

                    TextColor messageColor = colorAllowed
                            ? parseColor(settings.getColor(senderId))
                            : getMessageColor(mode, settings.getColor(senderId));

                    boolean useGradient = colorAllowed && settings.hasGradient(senderId);

                    boolean formatModeAllowed = mode == ChatMode.ROLEPLAY
                            || mode == ChatMode.WHISPER
                            || mode == ChatMode.SHOUT
                            || globalLocalColorEnabled;

                    EnumSet<ChatFormat> savedFormats = formatModeAllowed
                            ? settings.getFormats(senderId)
                            : EnumSet.noneOf(ChatFormat.class);

                    // Whisper and shout are always italic. Other modes are italic only when
                    // formats are allowed and ITALICS is saved.
                    Style baseMessageStyle = Style.EMPTY
                            .withColor(messageColor)
                            .withItalic(
                                    mode == ChatMode.WHISPER
                                            || mode == ChatMode.SHOUT
                                            || (formatModeAllowed && savedFormats.contains(ChatFormat.ITALICS))
                            )
                            .withBold(formatModeAllowed && savedFormats.contains(ChatFormat.BOLD))
                            .withStrikethrough(formatModeAllowed && savedFormats.contains(ChatFormat.STRIKETHROUGH))
                            .withUnderlined(formatModeAllowed && savedFormats.contains(ChatFormat.UNDERLINE))
                            .withObfuscated(formatModeAllowed && savedFormats.contains(ChatFormat.OBFUSCATE));

                    MutableComponent messageComponent = useGradient
                            ? applyManualFormatting(
                                    message,
                                    baseMessageStyle,
                                    true,
                                    parseColor(settings.getGradientStart(senderId)),
                                    parseColor(settings.getGradientEnd(senderId))
                            )
                            : applyManualFormatting(
                                    message,
                                    baseMessageStyle,
                                    false,
                                    messageColor,
                                    messageColor
                            );

                    TextColor prefixColor = switch (mode) {
                        case ROLEPLAY -> ROLEPLAY_PREFIX;
                        case WHISPER -> WHISPER_PREFIX;
                        case SHOUT -> SHOUT_PREFIX;
                        default -> WHITE;
                    };

                    targetFormatted = Component.literal(mode.prefix)
                            .withStyle(style -> style
                                    .withColor(prefixColor)
                                    .withItalic(false)
                                    .withBold(false)
                                    .withStrikethrough(false)
                                    .withUnderlined(false)
                                    .withObfuscated(false))
                            .append(targetName)
                            .append(messageComponent);
                }
            }

            // Event messages reach every online player, whatever their world or distance.
            if (mode == ChatMode.EVENT) {
                target.sendSystemMessage(targetFormatted);
                continue;
            }

            // Staff messages go only to operators. The sender always passed the operator check
            // earlier, so they see their own message.
            if (mode == ChatMode.STAFF) {
                if (sender.server.getPlayerList().isOp(target.getGameProfile())) {
                    target.sendSystemMessage(targetFormatted);
                }
                continue;
            }

            // Global reaches everyone. Every other mode reaches only players in the sender's world
            // within mode.radius of the sender, measured with distanceTo.
            if (mode == ChatMode.GLOBAL || (target.level() == sender.level() && target.distanceTo(sender) <= mode.radius)) {
                // The sender is in the player list at distance zero, so they see their own ranged
                // message whenever mode.radius is not negative.
                target.sendSystemMessage(targetFormatted);
            }
        }
    }

    /**
     * Capitalizes the first letter and makes sure the text ends in '.', '!' or '?'. For example,
     * "hello there" becomes "Hello there." and "*waves*" becomes "*Waves*.", because the last
     * character '*' is not end punctuation. Null or empty input is returned unchanged.
     */
    private static String applyAutoPunctuation(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        // Skips leading non-letters such as quotes or asterisks, so the first real letter is the
        // one capitalized.
        int firstLetterIndex = -1;
        for (int i = 0; i < message.length(); i++) {
            if (Character.isLetter(message.charAt(i))) {
                firstLetterIndex = i;
                break;
            }
        }

        if (firstLetterIndex >= 0) {
            char first = message.charAt(firstLetterIndex);
            if (Character.isLowerCase(first)) {
                message = message.substring(0, firstLetterIndex)
                        + Character.toUpperCase(first)
                        + message.substring(firstLetterIndex + 1);
            }
        }

        // Trailing whitespace is dropped only when a period is added. Text ending in "?  " keeps
        // its spaces.
        String trimmed = message.stripTrailing();
        if (!trimmed.isEmpty()) {
            char last = trimmed.charAt(trimmed.length() - 1);
            if (last != '.' && last != '!' && last != '?') {
                message = trimmed + ".";
            }
        }

        return message;
    }

    /**
     * Builds an optional gray "[OOC] " tag, then the name followed by ": ". The hover card is
     * attached only when the sender is unmasked and has an active character whose card exists.
     * Under a mask the plain display name is shown with no hover.
     */
    private static MutableComponent buildChatNameComponent(
            String displayName,
            ServerPlayer sender,
            ServerPlayer viewer,
            PlayerChatSettings settings
    ) {
        MutableComponent name = Component.empty();

        if (settings.isOocTagEnabled(sender.getUUID())) {
            name.append(Component.literal("[OOC] ")
                    .withStyle(style -> style
                            .withColor(LIGHT_GRAY)
                            .withItalic(false)
                            .withBold(false)
                            .withStrikethrough(false)
                            .withUnderlined(false)
                            .withObfuscated(false)));
        }

        CharacterData characterData = CharacterData.get(sender.server);
        String activeName = characterData.getActiveCharacterName(sender.getUUID());

        // The character form of the name is used only when unmasked with a non-blank active
        // character; otherwise the plain white display name is used.
        if (!settings.hasMask(sender.getUUID()) && activeName != null && !activeName.isBlank()) {
            name.append(
                    characterData.formatCharacterNameFor(viewer.getUUID(), displayName)
                            .append(Component.literal(": ")
                                    .withStyle(style -> style
                                            .withColor(WHITE)
                                            .withItalic(false)
                                            .withBold(false)
                                            .withStrikethrough(false)
                                            .withUnderlined(false)
                                            .withObfuscated(false)))
            );
        } else {
            name.append(Component.literal(displayName + ": ")
                    .withStyle(style -> style
                            .withColor(WHITE)
                            .withItalic(false)
                            .withBold(false)
                            .withStrikethrough(false)
                            .withUnderlined(false)
                            .withObfuscated(false)));
        }

        if (settings.hasMask(sender.getUUID())) {
            return name;
        }

        if (activeName == null || activeName.isBlank()) {
            return name;
        }

        CharacterData.CharacterCard card = characterData.getByName(activeName);
        if (card == null) {
            return name;
        }

        // The hover is set on the container, so children without a hover of their own inherit it.
        // Hovering either the tag or the name shows the card.
        return name.withStyle(style -> style.withHoverEvent(
                new HoverEvent(HoverEvent.Action.SHOW_TEXT, buildCharacterHover(card))
        ));
    }

    /**
     * Lists the fixed card fields, showing "Unset" for any that are blank. Status and appearance
     * are added only when non-blank, and they go through applyManualFormatting, so markup written
     * in them is rendered in white with no gradient.
     */
    private static MutableComponent buildCharacterHover(CharacterData.CharacterCard card) {
        MutableComponent hover = Component.literal("Character: ").withStyle(style -> style.withColor(WHITE));
        hover.append(Component.literal(blankOr(card.name)).withStyle(style -> style.withColor(WHITE)));

        hover.append(Component.literal("\nAge: " + blankOr(card.age)).withStyle(style -> style.withColor(WHITE)));
        hover.append(Component.literal("\nRace: " + blankOr(card.race)).withStyle(style -> style.withColor(WHITE)));
        hover.append(Component.literal("\nGender: " + blankOr(card.gender)).withStyle(style -> style.withColor(WHITE)));
        hover.append(Component.literal("\nPronouns: " + blankOr(card.pronouns)).withStyle(style -> style.withColor(WHITE)));
        hover.append(Component.literal("\nPronunciation: " + blankOr(card.pronunciation)).withStyle(style -> style.withColor(WHITE)));
        hover.append(Component.literal("\nHeight: " + blankOr(card.height)).withStyle(style -> style.withColor(WHITE)));
        hover.append(Component.literal("\nResidence: " + blankOr(card.residence)).withStyle(style -> style.withColor(WHITE)));
        // The completion figure comes from CharacterData.profileCompletionPercent and is shown
        // with a "%" suffix.
        hover.append(Component.literal("\nProfile Completion: " + CharacterData.profileCompletionPercent(card) + "%")
                .withStyle(style -> style.withColor(WHITE)));

        if (card.status != null && !card.status.isBlank()) {
            hover.append(Component.literal("\nStatus: ").withStyle(style -> style.withColor(WHITE)));
            hover.append(applyManualFormatting(
                    card.status,
                    Style.EMPTY.withColor(WHITE).withItalic(false),
                    false,
                    WHITE,
                    WHITE
            ));
        }

        if (card.appearance != null && !card.appearance.isBlank()) {
            hover.append(Component.literal("\nAppearance: ").withStyle(style -> style.withColor(WHITE)));
            hover.append(applyManualFormatting(
                    card.appearance,
                    Style.EMPTY.withColor(WHITE).withItalic(false),
                    false,
                    WHITE,
                    WHITE
            ));
        }

        return hover;
    }

    private static String blankOr(String value) {
        return value == null || value.isBlank() ? "Unset" : value;
    }

    /**
     * Applies every saved color, gradient, format and font without checking the chat mode. Callers
     * decide whether the sender may use them, as onPlayerChat does for event and staff chat.
     */
    public static MutableComponent buildStandaloneFormattedMessage(String message, ServerPlayer sender, PlayerChatSettings settings) {
        UUID senderId = sender.getUUID();

        boolean useGradient = settings.hasGradient(senderId);
        TextColor messageColor = parseColor(settings.getColor(senderId));
        EnumSet<ChatFormat> savedFormats = settings.getFormats(senderId);

        message = applyFont(message, settings.getFont(senderId));

        Style baseMessageStyle = Style.EMPTY
                .withColor(messageColor)
                .withItalic(savedFormats.contains(ChatFormat.ITALICS))
                .withBold(savedFormats.contains(ChatFormat.BOLD))
                .withStrikethrough(savedFormats.contains(ChatFormat.STRIKETHROUGH))
                .withUnderlined(savedFormats.contains(ChatFormat.UNDERLINE))
                .withObfuscated(savedFormats.contains(ChatFormat.OBFUSCATE));

        if (useGradient) {
            return applyManualFormatting(
                    message,
                    baseMessageStyle,
                    true,
                    parseColor(settings.getGradientStart(senderId)),
                    parseColor(settings.getGradientEnd(senderId))
            );
        }

        return applyManualFormatting(
                message,
                baseMessageStyle,
                false,
                messageColor,
                messageColor
        );
    }

    /**
     * Scans left to right and keeps on/off flags. Each marker flushes the pending text with the
     * current flags, then toggles its flag. Two-character markers are tested before the single
     * '*', so "**" toggles bold instead of toggling italic twice. An unclosed marker stays on to
     * the end of the text. For example, "**hi** *yo*" gives bold "hi", a plain space and italic
     * "yo".
     */
    public static MutableComponent applyManualFormatting(
            String message,
            Style baseStyle,
            boolean gradient,
            TextColor gradientStart,
            TextColor gradientEnd
    ) {
        MutableComponent out = Component.empty();

        boolean bold = false;
        boolean italic = false;
        boolean strike = false;
        boolean underline = false;
        boolean obfuscate = false;
        boolean upsideDown = false;
        boolean dialogue = false;

        // plainIndex is the gradient position of the next emitted character, and plainLength is
        // the total that countVisibleChars predicts.
        int plainIndex = 0;
        int plainLength = countVisibleChars(message);

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < message.length(); ) {
            if (message.startsWith("**", i)) {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                bold = !bold;
                i += 2;
                continue;
            }

            if (message.startsWith("~~", i)) {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                strike = !strike;
                i += 2;
                continue;
            }

            if (message.startsWith("__", i)) {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                underline = !underline;
                i += 2;
                continue;
            }

            if (message.startsWith("||", i)) {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                obfuscate = !obfuscate;
                i += 2;
                continue;
            }

            if (message.startsWith("^^", i)) {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                upsideDown = !upsideDown;
                i += 2;
                continue;
            }

            // Quote marks are emitted in white and toggle dialogue (white) text
            if (message.charAt(i) == '"') {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                buffer.append('"');
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, true, false, gradientStart, gradientEnd, plainIndex, plainLength);
                dialogue = !dialogue;
                i++;
                continue;
            }

            if (message.charAt(i) == '*') {
                plainIndex += flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
                italic = !italic;
                i++;
                continue;
            }

            buffer.append(message.charAt(i));
            i++;
        }

        // The final flush emits any remaining text. Its count is not needed because nothing
        // follows.
        flush(out, buffer, baseStyle, bold, italic, strike, underline, obfuscate, upsideDown, dialogue, gradient, gradientStart, gradientEnd, plainIndex, plainLength);
        return out;
    }

    /**
     * Emits the buffered run and returns how many characters it wrote, so the caller can advance
     * plainIndex. The upside-down mapping is one char per char, so the count matches the input
     * length.
     */
    private static int flush(
            MutableComponent out,
            StringBuilder buffer,
            Style baseStyle,
            boolean bold,
            boolean italic,
            boolean strike,
            boolean underline,
            boolean obfuscate,
            boolean upsideDown,
            boolean dialogue,
            boolean gradient,
            TextColor gradientStart,
            TextColor gradientEnd,
            int startIndex,
            int totalLength
    ) {
        if (buffer.isEmpty()) {
            return 0;
        }

        String text = buffer.toString();

        if (upsideDown) {
            text = toUpsideDown(text);
        }

        // The base style's flags are combined with OR, so markup can only turn a format on. With
        // bold saved, for example, "**x**" is still bold.
        Style style = baseStyle
                .withBold(Boolean.TRUE.equals(baseStyle.isBold()) || bold)
                .withItalic(Boolean.TRUE.equals(baseStyle.isItalic()) || italic)
                .withStrikethrough(Boolean.TRUE.equals(baseStyle.isStrikethrough()) || strike)
                .withUnderlined(Boolean.TRUE.equals(baseStyle.isUnderlined()) || underline)
                .withObfuscated(Boolean.TRUE.equals(baseStyle.isObfuscated()) || obfuscate);

        // Dialogue text is forced white even when a gradient is active. Gradient text is split
        // into one component per character so each can carry its own color.
        if (dialogue) {
            out.append(Component.literal(text).withStyle(style.withColor(WHITE)));
        } else if (!gradient) {
            out.append(Component.literal(text).withStyle(style));
        } else {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // For example, with a start of #FF0000, an end of #0000FF and three visible
                // characters, the denominator is 2. Indices 0, 1 and 2 give red, (128, 0, 128) and
                // blue. Math.max keeps a one-character message from dividing by zero.
                TextColor cColor = interpolate(gradientStart, gradientEnd, startIndex + i, Math.max(totalLength - 1, 1));
                out.append(Component.literal(String.valueOf(c)).withStyle(style.withColor(cColor)));
            }
        }

        int len = text.length();
        buffer.setLength(0);
        return len;
    }

    /**
     * Removes the markers in the same precedence as the scanner, so "***" loses "**" and then "*".
     * Quotes stay in the count because they are emitted. The result is at least 1.
     */
    private static int countVisibleChars(String message) {
        String stripped = message
                .replace("**", "")
                .replace("~~", "")
                .replace("__", "")
                .replace("||", "")
                .replace("^^", "")
                .replace("*", "");

        return Math.max(stripped.length(), 1);
    }

    /**
     * Blends each 8-bit channel linearly by t = index / denominator and repacks them as 0xRRGGBB.
     * A denominator of zero or less pins t at 0, which gives the start color.
     */
    private static TextColor interpolate(TextColor start, TextColor end, int index, int denominator) {
        int s = start.getValue();
        int e = end.getValue();
        double t = denominator <= 0 ? 0 : (double) index / denominator;

        int sr = (s >> 16) & 0xFF;
        int sg = (s >> 8) & 0xFF;
        int sb = s & 0xFF;

        int er = (e >> 16) & 0xFF;
        int eg = (e >> 8) & 0xFF;
        int eb = e & 0xFF;

        int r = (int) Math.round(sr + (er - sr) * t);
        int g = (int) Math.round(sg + (eg - sg) * t);
        int b = (int) Math.round(sb + (eb - sb) * t);

        int rgb = (r << 16) | (g << 8) | b;
        return TextColor.fromRgb(rgb);
    }

    /**
     * Global, local and staff have fixed colors; the other modes use the saved hex. The switch
     * expression lists every constant, so adding a ChatMode constant will not compile until a case
     * is added here.
     */
    public static TextColor getMessageColor(ChatMode mode, String savedHex) {
        return switch (mode) {
            case GLOBAL -> WHITE;
            case ROLEPLAY -> parseColor(savedHex);
            case WHISPER -> parseColor(savedHex);
            case LOCAL -> LIGHT_GRAY;
            case STAFF -> STAFF_GOLD;
            case SHOUT -> parseColor(savedHex);
            case EVENT -> parseColor(savedHex);
        };
    }

    /**
     * Both an error result and any exception thrown while parsing fall back to WHITE, so callers
     * always get a usable color.
     */
    public static TextColor parseColor(String hex) {
        try {
            return TextColor.parseColor(hex).result().orElse(WHITE);
        } catch (Exception ignored) {
            return WHITE;
        }
    }

    /**
     * Requires "#" followed by exactly six hex digits. For example, "#a1B2c3" passes, while
     * "a1b2c3" and "#abc" fail.
     */
    public static boolean isValidHex(String hex) {
        return hex != null && hex.matches("^#[0-9a-fA-F]{6}$");
    }

    /**
     * NORMAL returns the input unchanged. The switch covers every FontVariant constant, so adding
     * a new one needs a case here.
     */
    public static String applyFont(String input, FontVariant font) {
        return switch (font) {
            case NORMAL -> input;
            case SMALLTEXT -> toSmallText(input);
            case BIGTEXT -> toBigText(input);
            case UPSIDEDOWN -> toUpsideDown(input);
        };
    }

    /**
     * Each character found in normal is replaced by the character at the same index in small.
     * Characters that are not found, digits included, pass through, and the length is preserved.
     */
    public static String toSmallText(String input) {
        String normal = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String small = "\u1d00\u0299\u1d04\u1d05\u1d07\ua730\u0262\u029c\u026a\u1d0a\u1d0b\u029f\u1d0d\u0274\u1d0f\u1d18q\u0280\ua731\u1d1b\u1d1c\u1d20\u1d21x\u028f\u1d22\u1d00\u0299\u1d04\u1d05\u1d07\ua730\u0262\u029c\u026a\u1d0a\u1d0b\u029f\u1d0d\u0274\u1d0f\u1d18q\u0280\ua731\u1d1b\u1d1c\u1d20\u1d21x\u028f\u1d22";
        StringBuilder out = new StringBuilder();

        for (char c : input.toCharArray()) {
            int index = normal.indexOf(c);
            out.append(index >= 0 ? small.charAt(index) : c);
        }

        return out.toString();
    }

    /**
     * Works like toSmallText, but the lookup table here also includes digits.
     */
    public static String toBigText(String input) {
        String normal = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        String big = "\uff41\uff42\uff43\uff44\uff45\uff46\uff47\uff48\uff49\uff4a\uff4b\uff4c\uff4d\uff4e\uff4f\uff50\uff51\uff52\uff53\uff54\uff55\uff56\uff57\uff58\uff59\uff5a\uff21\uff22\uff23\uff24\uff25\uff26\uff27\uff28\uff29\uff2a\uff2b\uff2c\uff2d\uff2e\uff2f\uff30\uff31\uff32\uff33\uff34\uff35\uff36\uff37\uff38\uff39\uff3a\uff10\uff11\uff12\uff13\uff14\uff15\uff16\uff17\uff18\uff19";
        StringBuilder out = new StringBuilder();

        for (char c : input.toCharArray()) {
            int index = normal.indexOf(c);
            out.append(index >= 0 ? big.charAt(index) : c);
        }

        return out.toString();
    }

    /**
     * Reverses the string and then maps each character. For example, "abc" becomes "ɔqɐ", because
     * 'c', 'b' and 'a' are read back to front.
     */
    public static String toUpsideDown(String input) {
        StringBuilder out = new StringBuilder();
        for (int i = input.length() - 1; i >= 0; i--) {
            out.append(upsideDownChar(input.charAt(i)));
        }
        return out.toString();
    }

    /**
     * Characters with no case here are returned unchanged. Bracket pairs swap with each other, so
     * text that has been reversed and flipped still closes the same brackets.
     */
    private static char upsideDownChar(char c) {
        return switch (c) {
            case 'a' -> 'ɐ';
            case 'b' -> 'q';
            case 'c' -> 'ɔ';
            case 'd' -> 'p';
            case 'e' -> 'ǝ';
            case 'f' -> 'ɟ';
            case 'g' -> 'ƃ';
            case 'h' -> 'ɥ';
            case 'i' -> 'ᴉ';
            case 'j' -> 'ɾ';
            case 'k' -> 'ʞ';
            case 'l' -> 'ʃ';
            case 'm' -> 'ɯ';
            case 'n' -> 'u';
            case 'o' -> 'o';
            case 'p' -> 'd';
            case 'q' -> 'b';
            case 'r' -> 'ɹ';
            case 's' -> 's';
            case 't' -> 'ʇ';
            case 'u' -> 'n';
            case 'v' -> 'ʌ';
            case 'w' -> 'ʍ';
            case 'x' -> 'x';
            case 'y' -> 'ʎ';
            case 'z' -> 'z';

            case 'A' -> '∀';
            case 'B' -> 'B';
            case 'C' -> 'Ɔ';
            case 'D' -> 'D';
            case 'E' -> 'Ǝ';
            case 'F' -> 'Ⅎ';
            case 'G' -> 'פ';
            case 'H' -> 'H';
            case 'I' -> 'I';
            case 'J' -> 'ſ';
            case 'K' -> 'K';
            case 'L' -> '˥';
            case 'M' -> 'W';
            case 'N' -> 'N';
            case 'O' -> 'O';
            case 'P' -> 'Ԁ';
            case 'Q' -> 'Q';
            case 'R' -> 'R';
            case 'S' -> 'S';
            case 'T' -> '⊥';
            case 'U' -> '∩';
            case 'V' -> 'Λ';
            case 'W' -> 'M';
            case 'X' -> 'X';
            case 'Y' -> '\u2144';
            case 'Z' -> 'Z';

            case '0' -> '0';
            case '1' -> 'Ɩ';
            case '2' -> 'ᄅ';
            case '3' -> 'Ɛ';
            case '4' -> 'ㄣ';
            case '5' -> 'ϛ';
            case '6' -> '9';
            case '7' -> 'ㄥ';
            case '8' -> '8';
            case '9' -> '6';

            case ',' -> '\'';
            case '\'' -> ',';
            case '.' -> '˙';
            case '!' -> '¡';
            case '?' -> '¿';
            case '"' -> '„';
            case '(' -> ')';
            case ')' -> '(';
            case '{' -> '}';
            case '}' -> '{';
            case '[' -> ']';
            case ']' -> '[';
            case '<' -> '>';
            case '>' -> '<';
            case '_' -> '‾';

            default -> c;
        };
    }
}
