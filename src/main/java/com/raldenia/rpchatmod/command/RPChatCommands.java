/*
 * Registers the mod's player chat commands with Brigadier when the server's command registration
 * event fires. Each command handler resolves the calling player and reads or updates that player's
 * entry in the per-server PlayerChatSettings, keyed by UUID. It then plays a feedback sound and
 * sends a colored confirmation, or sends a failure message and returns 0. Help text, hex parsing
 * and message building come from Feedback and RPChatEvents. The /chatevent message form is the one
 * branch that sends chat itself: it broadcasts a formatted message to every online player.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.ChatFormat;
import com.raldenia.rpchatmod.data.ChatMode;
import com.raldenia.rpchatmod.data.FontVariant;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.raldenia.rpchatmod.event.RPChatEvents;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RPChatCommands {

  /**
   * Event-bus entry point; it only unpacks the dispatcher and build context from the event and
   * hands them to the overload below, where all the commands are built.
   */
  @SubscribeEvent
  public static void register(RegisterCommandsEvent event) {
    register(event.getDispatcher(), event.getBuildContext());
  }
  

  // /IC, /CIC, /OOC, /afk etc. set the player's status tag
  private static void registerStatusCommand(CommandDispatcher<CommandSourceStack> dispatcher,
                                             String command, String status) {
    // Each call adds one literal with no arguments; running it overwrites the stored status tag,
    // so the last status command used wins.
    dispatcher.register(Commands.literal(command)
        .executes(ctx -> {
          // getPlayerOrException throws when the source is not a player, such as the console, and
          // Brigadier then reports the command as failed; every handler in this class starts this
          // way.
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          PlayerChatSettings.get(player.server)
              .setStatusTag(player.getUUID(), status);
          Feedback.playCommandSound(ctx.getSource());
          // The false second argument keeps the confirmation from being echoed to operators, and
          // the supplier builds the component only when it is sent.
          ctx.getSource().sendSuccess(() ->
              Feedback.sage("Status tag set to ").append(Feedback.white("[" + status + "]")).append(Feedback.sage(".")), false);
          return 1;
        }));
  }

  /**
   * Suggestion and validation list for /chatmode; STAFF and EVENT are left out here and are
   * reached only through their permission-gated commands.
   */
  private static final List<String> MODES  = List.of("global", "local", "whisper", "shout", "roleplay");
  /**
   * Suggestion list for /format; "reset" is a keyword handled before any ChatFormat lookup, not a
   * format constant.
   */
  private static final List<String> FORMATS = List.of("bold", "italics", "strikethrough", "underline", "obfuscate", "reset");

  /**
   * The switch expression has no default, so it compiles only while it covers every ChatMode
   * constant, and adding a mode forces a label here.
   */
  private static String displayMode(ChatMode mode) {
    return switch (mode) {
      case GLOBAL -> "Global";
      case LOCAL -> "Local";
      case WHISPER -> "Whisper";
      case SHOUT -> "Shout";
      case ROLEPLAY -> "Roleplay";
      case STAFF -> "Staff";
      case EVENT -> "Event";
    };
  }

  /**
   * Also exhaustive over ChatFormat with no default; the labels carry their own trailing period
   * because /format appends them as the end of its sentence.
   */
  private static String displayFormat(ChatFormat format) {
    return switch (format) {
      case BOLD -> "Bold.";
      case ITALICS -> "Italics.";
      case STRIKETHROUGH -> "Strikethrough.";
      case UNDERLINE -> "Underline.";
      case SMALLTEXT -> "Smalltext.";
      case BIGTEXT -> "Bigtext.";
      case OBFUSCATE -> "Obfuscate.";
      case UPSIDEDOWN -> "Upsidedown.";
    };
  }

  /**
   * Strips all leading '#' characters and adds exactly one back, so "  ##ff00aa " becomes
   * "#ff00aa" and "abc" becomes "#abc". Whether that string is a valid color is left to
   * RPChatEvents.isValidHex.
   */
  private static String normalizeHex(String input) {
    String hex = input.trim();
    while (hex.startsWith("#")) {
      hex = hex.substring(1);
    }
    return "#" + hex;
  }

  public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                               CommandBuildContext registryAccess) {

    // Short status tags
    registerStatusCommand(dispatcher, "IC", "IC");
    // Brigadier literals are case-sensitive, so the upper- and lower-case spellings are registered
    // separately and both store the same upper-case tag; afk has only a lower-case form but stores
    // "AFK".
    registerStatusCommand(dispatcher, "ic", "IC");

    registerStatusCommand(dispatcher, "CIC", "CIC");
    registerStatusCommand(dispatcher, "cic", "CIC");

    registerStatusCommand(dispatcher, "OOC", "OOC");
    registerStatusCommand(dispatcher, "ooc", "OOC");

    registerStatusCommand(dispatcher, "afk", "AFK");

    // ── /chatmode <mode> ─────────────────────────────
    dispatcher.register(Commands.literal("chatmode")
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          // With no argument, /chatmode only reports the stored mode and changes nothing.
          ChatMode mode = PlayerChatSettings.get(player.server)
              .getMode(player.getUUID());

          Feedback.playCommandSound(ctx.getSource());
          ctx.getSource().sendSuccess(() ->
              Feedback.sage("Current chat mode: ").append(Feedback.white(displayMode(mode))).append(Feedback.sage(".")), false);

          return 1;
        })
        .then(Commands.argument("mode", StringArgumentType.word())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(MODES, builder))
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              // Lowercasing first lets "Global" or "SHOUT" pass the MODES check, and it also means
              // ChatMode.fromString only ever receives one of the five listed names.
              String input = StringArgumentType.getString(ctx, "mode").toLowerCase();

              // This rejects unknown words and also "staff" and "event", which are not in MODES,
              // so players cannot enter those modes through /chatmode.
              if (!MODES.contains(input)) {
                ctx.getSource().sendFailure(Component.literal(
                    "Invalid mode. Use global, local, whisper, shout, or roleplay."));
                return 0;
              }

              ChatMode mode = ChatMode.fromString(input);
              PlayerChatSettings.get(player.server)
                  .setMode(player.getUUID(), mode);

              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("You have entered ")
                      .append(Feedback.white(displayMode(mode)))
                      .append(Feedback.sage(" chat.")), false);

              return 1;
            }))
    );

    // ── /format <bold|italics|strikethrough|underline|obfuscate|reset> ───
    dispatcher.register(Commands.literal("format")
        .executes(ctx -> {
          Feedback.playCommandSound(ctx.getSource());
          // The bare /format form only prints usage text and always returns 1, even though nothing
          // is changed.
          ctx.getSource().sendSuccess(() -> Feedback.sage(
              "Use /format bold, italics, strikethrough, underline, obfuscate, or reset. Formats only apply in roleplay, whisper, and shout chat unless /colortoggle is enabled for global/local."
          ), false);
          return 1;
        })
        .then(Commands.argument("format", StringArgumentType.word())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(FORMATS, builder))
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              String input = StringArgumentType.getString(ctx, "format").toLowerCase();
              PlayerChatSettings settings = PlayerChatSettings.get(player.server);

              // "reset" is handled before ChatFormat.fromString because it clears every stored
              // format rather than naming a single one.
              if (input.equals("reset")) {
                settings.resetFormats(player.getUUID());

                Feedback.playCommandSound(ctx.getSource());
                ctx.getSource().sendSuccess(() ->
                    Feedback.sage("Your chat formatting has been reset."), false);

                return 1;
              }

              ChatFormat format = ChatFormat.fromString(input);
              // A null result from fromString is treated as an unknown word, and nothing is
              // stored.
              if (format == null) {
                ctx.getSource().sendFailure(Component.literal(
                    "Invalid format. Use bold, italics, strikethrough, underline, obfuscate, or reset."));
                return 0;
              }

              // Italics is refused only while the player's current mode is whisper or shout. The
              // same toggle is accepted in any other mode, including global and local.
              if (format == ChatFormat.ITALICS) {
                ChatMode currentMode = settings.getMode(player.getUUID());
                if (currentMode == ChatMode.WHISPER || currentMode == ChatMode.SHOUT) {
                  ctx.getSource().sendFailure(Feedback.sage("Italics format only changes ")
                      .append(Feedback.white("Roleplay"))
                      .append(Feedback.sage(", because whisper and shout are already italic.")));
                  return 0;
                }
              }

              // toggleFormat flips the flag, and hasFormat reads it back afterwards to choose the
              // wording. For example, a second "/format bold" finds bold enabled, turns it off,
              // and reports "You have disabled Bold."
              settings.toggleFormat(player.getUUID(), format);
              boolean nowEnabled = settings.hasFormat(player.getUUID(), format);

              String action = nowEnabled ? "enabled " : "disabled ";
              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("You have " + action)
                      .append(Feedback.white(displayFormat(format))), false);

              return 1;
            }))
    );


    // ── /chatcolor <hex> | /chatcolor gradient <hex> <hex> ────────
    dispatcher.register(Commands.literal("chatcolor")
        .then(Commands.literal("gradient")
            .then(Commands.argument("hexes", StringArgumentType.greedyString())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                    List.of("333333 666666", "#333333 #666666", "FF0000 0000FF"),
                    builder))
                .executes(ctx -> {
                  ServerPlayer player = ctx.getSource().getPlayerOrException();
                  // The greedy string holds the rest of the line, and it is trimmed before
                  // splitting. "#333333   #666666" therefore splits on the run of spaces into
                  // exactly two parts, while three colors or one color fall into the usage
                  // failure.
                  String raw = StringArgumentType.getString(ctx, "hexes").trim();
                  String[] parts = raw.split("\\s+");

                  if (parts.length != 2) {
                    ctx.getSource().sendFailure(Component.literal(
                        "Use /chatcolor gradient <hex> <hex>, like /chatcolor gradient #333333 #666666"));
                    return 0;
                  }

                  String startHex = normalizeHex(parts[0]);
                  String endHex = normalizeHex(parts[1]);

                  // Both ends are checked before anything is stored, so a half-valid pair leaves
                  // the player's previous color untouched.
                  if (!RPChatEvents.isValidHex(startHex) || !RPChatEvents.isValidHex(endHex)) {
                    ctx.getSource().sendFailure(Component.literal(
                        "Use valid hex colors, like /chatcolor gradient 333333 666666 or /chatcolor gradient #333333 #666666"));
                    return 0;
                  }

                  // Upper-casing after validation stores one canonical spelling, so "#ff0000" is
                  // saved and shown as "#FF0000".
                  String finalStart = startHex.toUpperCase();
                  String finalEnd = endHex.toUpperCase();
                  PlayerChatSettings.get(player.server)
                      .setGradient(player.getUUID(), finalStart, finalEnd);

                  // The parsed colors are used only to tint the hex codes in the confirmation,
                  // letting the player preview both ends of the gradient.
                  TextColor startColor = RPChatEvents.parseColor(finalStart);
                  TextColor endColor = RPChatEvents.parseColor(finalEnd);

                  Feedback.playCommandSound(ctx.getSource());
                  ctx.getSource().sendSuccess(() ->
                      Feedback.sage("You have changed your chat color to ")
                          .append(Feedback.colored(finalStart, startColor))
                          .append(Feedback.sage(" → "))
                          .append(Feedback.colored(finalEnd, endColor)), false);

                  return 1;
                })))
        .then(Commands.argument("hex", StringArgumentType.greedyString())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                List.of("FFFFFF", "#FFFFFF", "gradient", "reset"), builder))
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              String hex = StringArgumentType.getString(ctx, "hex").trim();

              // "reset" is matched case-insensitively before hex normalization; otherwise it would
              // become "#reset" and fail validation. The confirmation reports #FFFFFF as the
              // resulting color.
              if (hex.equalsIgnoreCase("reset")) {
                PlayerChatSettings.get(player.server).resetColor(player.getUUID());

                Feedback.playCommandSound(ctx.getSource());
                ctx.getSource().sendSuccess(() ->
                    Feedback.sage("You have changed your chat color to ")
                        .append(Feedback.white("#FFFFFF")), false);

                return 1;
              }

              // The solid-color path uses the same normalize, validate and upper-case order as the
              // gradient path, so "ffaa00" and "#ffaa00" both store "#FFAA00".
              hex = normalizeHex(hex);
              if (!RPChatEvents.isValidHex(hex)) {
                ctx.getSource().sendFailure(Component.literal(
                    "Use a valid hex color, like /chatcolor FFAA00, /chatcolor #FFAA00, or /chatcolor gradient FF0000 0000FF"));
                return 0;
              }

              String finalHex = hex.toUpperCase();
              PlayerChatSettings.get(player.server)
                  .setColor(player.getUUID(), finalHex);

              TextColor color = RPChatEvents.parseColor(finalHex);

              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("You have changed your chat color to ")
                      .append(Feedback.colored(finalHex, color)), false);

              return 1;
            }))
    );


    // ── /clearappend ──────────────────────────────────────────
    dispatcher.register(Commands.literal("clearappend")
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          // Clearing is delegated to RPChatEvents, which holds the append buffer, and the command
          // gives no sign of whether anything was actually buffered.
          RPChatEvents.clearAppendBuffer(player);
            
          Feedback.playCommandSound(ctx.getSource());   
          ctx.getSource().sendSuccess(() ->
              Feedback.sage("Appended texts cleared!"), false);
          return 1;
        })
    );

    // ── /togglepunc ───────────────────────────────────────────
    dispatcher.register(Commands.literal("togglepunc")
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          // togglePunctuation returns the new state, so the message reflects the value after the
          // flip rather than before it.
          boolean enabled = PlayerChatSettings.get(player.server)
              .togglePunctuation(player.getUUID());

          Feedback.playCommandSound(ctx.getSource());
          ctx.getSource().sendSuccess(() ->
              Feedback.sage("Automatic punctuation has been ").append(Feedback.white(enabled ? "enabled." : "disabled.")), false);
          return 1;
        })
    );

    // ── /colortoggle ──────────────────────────────────────────
    dispatcher.register(Commands.literal("colortoggle")
        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          // Despite the global wording of the message, the toggle is stored under the calling
          // player's UUID.
          boolean enabled = PlayerChatSettings.get(player.server)
              .toggleGlobalLocalColor(player.getUUID());

          Feedback.playCommandSound(ctx.getSource());
          ctx.getSource().sendSuccess(() ->
              Feedback.sage("Global and local chat color has been ")
                  .append(Feedback.white(enabled ? "enabled." : "disabled.")), false);
          return 1;
        })
    );

    // ── /chatevent ────────────────────────────────────────
    dispatcher.register(Commands.literal("chatevent")
        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();

          // The bare /chatevent switches the player's ongoing mode to EVENT, unlike the message
          // form below, which leaves the mode as it was.
          PlayerChatSettings.get(player.server)
              .setMode(player.getUUID(), ChatMode.EVENT);

              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("You have entered ")
                      .append(Feedback.white("Event"))
                      .append(Feedback.sage(" chat.")), false);
          return 1;
        })
        .then(Commands.argument("message", StringArgumentType.greedyString())
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              PlayerChatSettings settings = PlayerChatSettings.get(player.server);
              // This form sends one message without changing the stored mode, built with the
              // sender's own settings by RPChatEvents.buildStandaloneFormattedMessage.
              String message = StringArgumentType.getString(ctx, "message");

              Component formatted = RPChatEvents.buildStandaloneFormattedMessage(
                  message,
                  player,
                  settings
              );

              // The server log line uses the raw, unformatted text with the account name and an
              // [Event] prefix, while players receive the formatted component.
              String consoleLine = "<" + player.getGameProfile().getName() + "> [Event] " + message;
              player.server.sendSystemMessage(Component.literal(consoleLine));
              // The loop delivers to every online player, including the sender, as a system
              // message rather than through normal chat.
              for (ServerPlayer target : player.server.getPlayerList().getPlayers()) {
                target.sendSystemMessage(formatted);
              }

              return 1;
            }))
    );


    // ── /font <normal|smalltext|bigtext|upsidedown> ──────────────
    dispatcher.register(Commands.literal("font")
        .then(Commands.argument("variant", StringArgumentType.word())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                List.of("normal", "smalltext", "bigtext", "upsidedown"), builder))
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              // The raw word is passed to FontVariant.fromString without lowercasing or a list
              // check, so any handling of unknown names is left to FontVariant. The feedback then
              // shows the resolved variant's id rather than what was typed.
              FontVariant font = FontVariant.fromString(
                  StringArgumentType.getString(ctx, "variant"));

              PlayerChatSettings.get(player.server)
                  .setFont(player.getUUID(), font);

              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("Font set to ").append(Feedback.white(font.id + ".")), false);
              return 1;
            }))
    );

    // ── /mask ───────────────────────────────────────────
    dispatcher.register(Commands.literal("mask")
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          PlayerChatSettings settings = PlayerChatSettings.get(player.server);

          String current = settings.getMask(player.getUUID());

          // Both null and blank stored masks count as having no mask.
          if (current == null || current.isBlank()) {
            Feedback.playCommandSound(ctx.getSource());
            ctx.getSource().sendSuccess(() ->
                Feedback.sage("You are not using a mask."), false);
          } else {
            Feedback.playCommandSound(ctx.getSource());
            ctx.getSource().sendSuccess(() ->
                Feedback.sage("Current mask: ").append(Feedback.white(current)), false);
          }

          return 1;
        })
        .then(Commands.literal("clear")
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              PlayerChatSettings settings = PlayerChatSettings.get(player.server);

              settings.clearMask(player.getUUID());

              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("Your mask has been cleared."), false);

              return 1;
            })
        )
        .then(Commands.argument("alias", StringArgumentType.greedyString())
            .executes(ctx -> {
              ServerPlayer player = ctx.getSource().getPlayerOrException();
              PlayerChatSettings settings = PlayerChatSettings.get(player.server);

              // Trimming before the length check means an alias of only spaces becomes empty and
              // is rejected. For example, "  Grey Wanderer  " is stored as the 13-character "Grey
              // Wanderer".
              String alias = StringArgumentType.getString(ctx, "alias").trim();

              // The limit counts Java chars after trimming, so 1 to 32 inclusive is accepted and a
              // 33-character alias is refused without storing anything.
              if (alias.length() < 1 || alias.length() > 32) {
                ctx.getSource().sendFailure(
                    Feedback.sage("Mask must be between 1 and 32 characters.")
                );
                return 0;
              }

              settings.setMask(player.getUUID(), alias);

              Feedback.playCommandSound(ctx.getSource());
              ctx.getSource().sendSuccess(() ->
                  Feedback.sage("Your mask has been set to ").append(Feedback.white(alias)), false);

              return 1;
            })
        )
    );

    // ── /chatstaff ────────────────────
    dispatcher.register(Commands.literal("chatstaff")
        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
        .executes(ctx -> {
          ServerPlayer player = ctx.getSource().getPlayerOrException();
          // Staff mode is entered only through this gated command, because "staff" is not in MODES
          // and /chatmode rejects it.
          PlayerChatSettings.get(player.server)
              .setMode(player.getUUID(), ChatMode.STAFF);

          Feedback.playCommandSound(ctx.getSource());
          ctx.getSource().sendSuccess(() ->
              Feedback.sage("You have entered ")
                  .append(Feedback.white("Staff"))
                  .append(Feedback.sage(" chat.")), false);
          return 1;
        })
    );

  }
}
