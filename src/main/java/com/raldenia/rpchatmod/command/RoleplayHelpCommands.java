/*
 * Registers two command trees, /roleplayhelp and /rphelp, with the same nine subcommands. Each
 * command plays a notification sound to the calling player and sends one styled chat message
 * listing roleplay commands for a single category. The NeoForge event handler passes the
 * dispatcher to the overload that builds both trees, and each send method assembles its message
 * from the header, line and clickable helpers, which share the color constants. The main page
 * links to every category with run-command clicks, while each listed entry puts its command into
 * the chat box when clicked. The operator page is gated twice: the subcommand needs gamemaster
 * permission, and the main page shows its link only to players on the op list.
 */
package com.raldenia.rpchatmod.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static state and methods; nothing is instantiated, and every message is rebuilt on
 * each call.
 */
public class RoleplayHelpCommands {
	/**
	 * Static handler, so the class itself must be registered on the event bus that fires
	 * RegisterCommandsEvent. It hands the dispatcher and build context to the overload below.
	 */
	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		register(event.getDispatcher(), event.getBuildContext());
	}

	/**
	 * Border color for every page header and the title color of the main page; MISC uses the same
	 * value.
	 */
	private static final TextColor PURPLE = TextColor.fromRgb(0xB56BFF);

	/**
	 * Color of the command text in each help entry, which makes clickable commands stand out from
	 * their white descriptions.
	 */
	private static final TextColor SAGE = TextColor.fromRgb(0xA8C686);

	/**
	 * Color of the " - " separator and the description in each entry; GUI uses the same value.
	 */
	private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);

	/**
	 * Category colors: each one colors both the title of its own page header and its bracketed
	 * link on the main page, so the link and the page it opens match.
	 */
	private static final TextColor CHAT = TextColor.fromRgb(0x80EF80);
	private static final TextColor CHARACTER = TextColor.fromRgb(0xC8A2C8);
	private static final TextColor RELATION = TextColor.fromRgb(0xF4B183);
	private static final TextColor MISC = TextColor.fromRgb(0xB56BFF);
	private static final TextColor ITEM = TextColor.fromRgb(0x9BC2E6);
	private static final TextColor WRITING = TextColor.fromRgb(0x654321);
	private static final TextColor GUI = TextColor.fromRgb(0xFFFFFF);
	private static final TextColor DICE = TextColor.fromRgb(0xFFD966);
	private static final TextColor OPERATOR = TextColor.fromRgb(0xFF6666);

	/**
	 * Gives audible feedback that the help page opened.
	 */
	private static void playHelpSound(CommandSourceStack source) {
		// getPlayer returns null when the source is not a player (console, command block), and the
		// method then returns without sound. In the handlers below, getPlayerOrException has
		// already thrown for such sources before this call.
		var player = source.getPlayer();
		if (player == null) {
			return;
		}

		// playNotifySound is heard only by this player's client, at volume 0.8 and normal pitch
		// 1.0, so nearby players hear nothing.
		player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.0f);
	}

	/**
	 * Every node is a literal with its own executes, and none takes arguments. An unknown word
	 * after the root, such as "/rphelp foo", therefore fails to parse instead of falling back to
	 * the main page.
	 */
	public static void register(
			CommandDispatcher<CommandSourceStack> dispatcher,
			CommandBuildContext registryAccess
	) {
		// The root alone opens the main page, and each child literal opens one category.
		dispatcher.register(Commands.literal("roleplayhelp")
				.executes(ctx -> {
					// Resolving the player first means a non-player source fails here with
					// Brigadier's error, and neither the sound nor the message is produced.
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendMainHelp(player);
					// Returning 1 reports one success to the dispatcher; no handler ever returns
					// another value.
					return 1;
				})
				.then(Commands.literal("chat").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendChatHelp(player);
					return 1;
				}))
				.then(Commands.literal("character").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendCharacterHelp(player);
					return 1;
				}))
				.then(Commands.literal("relation").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendRelationHelp(player);
					return 1;
				}))
				.then(Commands.literal("misc").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendMiscHelp(player);
					return 1;
				}))
				.then(Commands.literal("item").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendItemHelp(player);
					return 1;
				}))
				.then(Commands.literal("writing").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendWritingHelp(player);
					return 1;
				}))
				.then(Commands.literal("gui").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendGuiHelp(player);
					return 1;
				}))
				.then(Commands.literal("dice").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendDiceHelp(player);
					return 1;
				}))
				.then(Commands.literal("operator")
						.requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(ctx -> {
							ServerPlayer player = ctx.getSource().getPlayerOrException();
							playHelpSound(ctx.getSource());
							sendOperatorHelp(player);
							return 1;
						})
				)
		);

		// Second root with the same children and handlers as /roleplayhelp. Any change to one tree
		// has to be repeated here to keep the two aliases alike, and the main page links always
		// target this alias.
		dispatcher.register(Commands.literal("rphelp")
				.executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendMainHelp(player);
					return 1;
				})
				.then(Commands.literal("chat").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendChatHelp(player);
					return 1;
				}))
				.then(Commands.literal("character").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendCharacterHelp(player);
					return 1;
				}))
				.then(Commands.literal("relation").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendRelationHelp(player);
					return 1;
				}))
				.then(Commands.literal("misc").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendMiscHelp(player);
					return 1;
				}))
				.then(Commands.literal("item").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendItemHelp(player);
					return 1;
				}))
				.then(Commands.literal("writing").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendWritingHelp(player);
					return 1;
				}))
				.then(Commands.literal("gui").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendGuiHelp(player);
					return 1;
				}))
				.then(Commands.literal("dice").executes(ctx -> {
					ServerPlayer player = ctx.getSource().getPlayerOrException();
					playHelpSound(ctx.getSource());
					sendDiceHelp(player);
					return 1;
				}))
				.then(Commands.literal("operator")
						.requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(ctx -> {
							ServerPlayer player = ctx.getSource().getPlayerOrException();
							playHelpSound(ctx.getSource());
							sendOperatorHelp(player);
							return 1;
						})
				)
		);
	}

	/**
	 * Builds the header followed by one row of bracketed category links separated by single
	 * spaces. The header's trailing newline puts the row on its own line.
	 */
	private static void sendMainHelp(ServerPlayer player) {
		MutableComponent msg = header("Roleplay Help", PURPLE)
				.append(clickable("[Chat]", CHAT, "/rphelp chat"))
				.append(Component.literal(" "))
				.append(clickable("[Character]", CHARACTER, "/rphelp character"))
				.append(Component.literal(" "))
				.append(clickable("[Relation]", RELATION, "/rphelp relation"))
				.append(Component.literal(" "))
				.append(clickable("[Misc]", MISC, "/rphelp misc"))
				.append(Component.literal(" "))
				.append(clickable("[Item]", ITEM, "/rphelp item"))
				.append(Component.literal(" "))
				.append(clickable("[Writing]", WRITING, "/rphelp writing"))
				.append(Component.literal(" "))
				.append(clickable("[GUI]", GUI, "/rphelp gui"))
				.append(Component.literal(" "))
				.append(clickable("[Dice]", DICE, "/rphelp dice"));

		// This checks the server op list, not the permission level that guards the operator
		// subcommand, so the two checks can differ. Hiding the link does not grant or deny access;
		// the subcommand still enforces its own requirement.
		if (player.server.getPlayerList().isOp(player.getGameProfile())) {
			msg.append(Component.literal(" "))
					.append(clickable("[Operator]", OPERATOR, "/rphelp operator"));
		}

		// The whole page goes out as one system message, so it appears as a single chat entry
		// instead of one entry per line.
		player.sendSystemMessage(msg);
	}

	/**
	 * The header ends with "\n" and each entry starts with "\n", so a blank line separates the
	 * title from the first entry. For example, "==== Chat Commands ====\n" followed by
	 * "\n/chatmode ..." leaves one empty line.
	 */
	private static void sendChatHelp(ServerPlayer player) {
		MutableComponent msg = header("Chat Commands", CHAT)
				.append(line("/chatmode <global | local | whisper | shout | roleplay>", "change your active chat mode"))
				.append(line("/chatcolor <hex>", "set your chat color"))
				.append(line("/chatcolor gradient <hex1> <hex2>", "set a gradient chat color"))
				.append(line("/chatcolor reset", "reset your chat color"));

		player.sendSystemMessage(msg);
	}

	/**
	 * Entries appear in the order they are appended. Each <placeholder> stays in the suggested
	 * text, so a clicked entry fills the chat box with the literal template for the player to
	 * edit.
	 */
	private static void sendCharacterHelp(ServerPlayer player) {
		MutableComponent msg = header("Character Commands", CHARACTER)
				.append(line("/character create <name>", "create and switch to a character"))
				.append(line("/character switch <character>", "switch active character"))
				.append(line("/characters", "open your character GUI"))
				.append(line("/characters search <text>", "search your character GUI"))
				.append(line("/character namemask <alias>", "temporarily speak under a name mask"))
				.append(line("/character namemask clear", "clear your name mask"))
				.append(line("/character delete <character>", "delete one of your characters"))
				.append(line("/character list", "list saved characters"))
				.append(line("/character set Name <value>", "set your character name"))
				.append(line("/character set Age <value>", "set your character age"))
				.append(line("/character set Race <value>", "set your character race"))
				.append(line("/character set Gender <value>", "set your character gender"))
				.append(line("/character set Pronouns <value>", "set your character pronouns"))
				.append(line("/character set Pronunciation <value>", "set how your character name is pronounced"))
				.append(line("/character set Height <value>", "set your character height and auto-scale"))
				.append(line("/character set Residence <value>", "set your character residence"))
				.append(line("/character set Appearance", "type appearance in chat after the prompt; supports appending and manual formatting"))
				.append(line("/character set Artlink <url>", "set a clickable art link"))
				.append(line("/character view <character>", "open a character profile GUI"))
				.append(line("/character viewchat <character>", "view a character card in chat"))
				.append(line("/character lastseen <character>", "show when a character was last seen"))
				.append(line("/character compare <character>,<character>", "compare two character profiles"))
				.append(line("/character search <option> <text>", "search characters by an existing profile option"))
				.append(line("/character color <hex> [hex]", "set your personal color or gradient for your active character name"))
				.append(line("/character color <character> <hex> [hex]", "set your personal color or gradient for another character name"))
				.append(line("/characteruser <character>", "find the Minecraft username behind a character"))
				.append(line("/status <text>", "set your active character status for hover cards"))
				.append(line("/status clear", "clear your active character status"));

		player.sendSystemMessage(msg);
	}

	/**
	 * Relation and note entries share one page; several entries describe prompt-driven input,
	 * where the command only starts a prompt and the text is typed into chat afterwards.
	 */
	private static void sendRelationHelp(ServerPlayer player) {
		MutableComponent msg = header("Relation Commands", RELATION)
				.append(line("/relation set <character>", "type the relation in chat after the prompt"))
				.append(line("/relation change <character>", "type the new relation in chat after the prompt"))
				.append(line("/relation remove <character>", "remove your relation to a character"))
				.append(line("/relation pin <character>", "pin or unpin a relation in the GUI"))
				.append(line("/relation view <character>", "view a character's relations"))
				.append(line("/relations", "open your relations GUI"))
				.append(line("/relations search <text>", "search your relations GUI"))
				.append(line("/relation color <character>", "type one hex or two hexes after the prompt to color that relation"))
				.append(line("/note set <character>", "type a private note in chat; supports appending with --"))
				.append(line("/note view <character>", "view your private notes"))
				.append(line("/note remove <character>", "remove all private notes for that character"))
				.append(line("/note list", "list characters you have notes for"));

		player.sendSystemMessage(msg);
	}

	/**
	 * Several entries here, such as "Manual Formatting" and "*text*", do not start with "/".
	 * line() gives them an empty suggestion, so clicking them does not fill the chat box with the
	 * marker text.
	 */
	private static void sendMiscHelp(ServerPlayer player) {
		MutableComponent msg = header("Misc Commands", MISC)
				.append(line("/format <bold | italics | strikethrough | underline | smalltext | bigtext | obfuscate | upsidedown>", "toggle chat formatting"))
				.append(line("/format reset", "clear your active formatting"))
				.append(line("/font <normal | smalltext | bigtext | upsidedown>", "set your font variant"))
				.append(line("/togglepunc", "toggle automatic punctuation"))
				.append(line("/IC", "set your status tag to [IC]"))
				.append(line("/CIC", "set your status tag to [CIC]"))
				.append(line("/OOC", "set your status tag to [OOC]"))
				.append(line("/afk", "set your status tag to [AFK]"))
				.append(line("/clearappend", "clear appended text"))
				.append(line("/prompt cancel", "cancel your active writing prompt"))
				.append(line("/prompt preview", "preview your active writing prompt"))
				.append(line("/headset", "set your active character menu head to your current skin head"))
				.append(line("/playtime", "view playtime on your active character"))
				.append(line("/playtimeall", "view total playtime across your characters"))
				.append(line("End a message with --", "append it to your next message"))
				.append(line("Manual Formatting", "symbols go on both sides of a text"))
				.append(line("*text*", "italics"))
				.append(line("**text**", "bold"))
				.append(line("__text__", "underline"))
				.append(line("~~text~~", "strikethrough"))
				.append(line("||text||", "obfuscate"))
				.append(line("^^text^^", "upsidedown"))
				.append(line("\"text\"", "dialogue"));

		player.sendSystemMessage(msg);
	}

	/**
	 * Lists held-item commands; items shown with two hex arguments are documented as accepting a
	 * single color or a gradient.
	 */
	private static void sendItemHelp(ServerPlayer player) {
		MutableComponent msg = header("Item Commands", ITEM)
				.append(line("/change item lore", "type item lore in chat after the prompt; supports appending with -- and manual formatting"))
				.append(line("/change item name <name>", "change the held item's name"))
				.append(line("/change item color <hex> <hex>", "set held item name color or gradient"))
				.append(line("/change item lorecolor <hex> <hex>", "set held item lore color or gradient"))
				.append(line("/inspectitem", "inspect the held item name, lore, and item ID"))
				.append(line("/signitem", "sign the held item with your active character name"))
				.append(line("/itemmeta owner <text>", "set RP item owner metadata"))
				.append(line("/itemmeta origin <text>", "set RP item origin metadata"))
				.append(line("/itemmeta rarity <text>", "set RP item rarity metadata"))
				.append(line("/itemmeta creator [text]", "set RP item creator metadata"))
				.append(line("/itemmeta history <text>", "set RP item history metadata"))
				.append(line("/itemmeta inspecttext <text>", "set extra inspection text"))
				.append(line("/itemmeta hiddennote <text>", "set hidden inspection note"))
				.append(line("/itemmeta clear [field]", "clear RP item metadata"))
				.append(line("/inspectitemgui", "open item inspection GUI"));

		player.sendSystemMessage(msg);
	}

	/**
	 * Document, journal, letter and mail commands share one page in that order; mail entries come
	 * last, after the letter commands.
	 */
	private static void sendWritingHelp(ServerPlayer player) {
		MutableComponent msg = header("Writing Commands", WRITING)
				.append(line("/document create <title>", "create an RP document item"))
				.append(line("/document title <title>", "rename held document"))
				.append(line("/document body", "prompt body text for held document"))
				.append(line("/document sign", "sign held document"))
				.append(line("/document seal", "seal held document"))
				.append(line("/document inspect", "inspect held document"))
				.append(line("/document preview", "preview held document"))
				.append(line("/document copy", "copy held document"))
				.append(line("/journal create <title>", "create a Book & Quill journal"))
				.append(line("/journal save", "save held journal to your journal library"))
				.append(line("/journal preview", "preview held journal"))
				.append(line("/journal copy", "copy held journal"))
				.append(line("/journals", "open your active character journal library"))
				.append(line("/journals search <text>", "search your active character journal library"))
				.append(line("/journal entry", "fallback prompt entry for held journal"))
				.append(line("/letter create <recipient> <title>", "create a letter"))
				.append(line("/letter to <recipient>", "change held letter recipient"))
				.append(line("/letter body", "prompt body text for held letter"))
				.append(line("/letter sign", "sign held letter"))
				.append(line("/letter seal", "seal held letter"))
				.append(line("/letter inspect", "inspect held letter"))
				.append(line("/letter preview", "preview held letter"))
				.append(line("/letter copy", "copy held letter"))
				.append(line("/mail", "open your active character mail"))
				.append(line("/mail search <text>", "search your active character mail"))
				.append(line("/mail <character>", "send held writing to a character"));

		player.sendSystemMessage(msg);
	}

	/**
	 * Some commands also appear on other category pages (for example /characters and /journals),
	 * so changing a description here does not update those copies.
	 */
	private static void sendGuiHelp(ServerPlayer player) {
		MutableComponent msg = header("GUI Commands", GUI)
				.append(line("/rp", "open the unified roleplay GUI"))
				.append(line("/rpmenu", "open the unified roleplay GUI"))
				.append(line("/characters", "open the character selection GUI"))
				.append(line("/relations", "open the relations GUI"))
				.append(line("/journals", "open your active character journal library"))
				.append(line("/journals search <text>", "search your active character journal library"))
				.append(line("/mail", "open your active character mail"))
				.append(line("/inspectitemgui", "open the held item inspection GUI"))
				.append(line("/character view <character>", "open a character profile GUI"))
				.append(line("/inspectitem", "open the held item inspection GUI"));

		player.sendSystemMessage(msg);
	}

	/**
	 * The dice notation examples appear only inside the description text and are not clickable;
	 * clicking suggests just "/roll <dice>".
	 */
	private static void sendDiceHelp(ServerPlayer player) {
		MutableComponent msg = header("Dice Commands", DICE)
				.append(line("/roll <dice>", "roll publicly, like /roll d20, /roll 2d6, or /roll d20+5"))
				.append(line("/roll advantage <dice>", "roll twice and keep the higher result"))
				.append(line("/roll disadvantage <dice>", "roll twice and keep the lower result"))
				.append(line("/roll hidden <dice>", "show the roll only to yourself and operators"))
				.append(line("/roll private <dice>", "show the roll only to yourself"))
				.append(line("/coinflip", "flip a public coin"));

		player.sendSystemMessage(msg);
	}

	/**
	 * This page is reachable only through the permission-gated operator subcommand of either root.
	 */
	private static void sendOperatorHelp(ServerPlayer player) {
		MutableComponent msg = header("Operator Commands", OPERATOR)
				.append(line("/chatstaff", "enter staff chat"))
				.append(line("/chatevent", "enter event chat mode"))
				.append(line("/chatevent <message>", "send one event message"))
				.append(line("/change item command add <command>", "attach a command to the held item"))
				.append(line("/change item command list", "list attached commands on the held item"))
				.append(line("/change item command clear", "clear attached commands from the held item"))
				.append(line("/colortoggle", "toggle color/gradient support for your global and local chat"));

		player.sendSystemMessage(msg);
	}

	/**
	 * The "==== " and " ====\n" borders are always PURPLE, and only the title takes the given
	 * color. The trailing newline ends the header line, so whatever is appended next starts on a
	 * new line.
	 */
	private static MutableComponent header(String title, TextColor color) {
		return Component.literal("==== ").withStyle(style -> style.withColor(PURPLE))
				.append(Component.literal(title).withStyle(style -> style.withColor(color)))
				.append(Component.literal(" ====\n").withStyle(style -> style.withColor(PURPLE)));
	}

	// Clicking suggests the command only when the entry is an actual slash command.
	private static MutableComponent line(String command, String description) {
		// Each entry renders as "\n<command> - <description>", for example "\n/togglepunc - toggle
		// automatic punctuation". Only the command part carries the click and hover events, and
		// its hover repeats the description. The separator and description are plain white text.
		return Component.literal("\n")
				.append(Component.literal(command)
						.withStyle(Style.EMPTY
								.withColor(SAGE)
								.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command.startsWith("/") ? command : ""))
								.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(description)))
						))
				.append(Component.literal(" - ")
						.withStyle(style -> style.withColor(WHITE)))
				.append(Component.literal(description)
						.withStyle(style -> style.withColor(WHITE)));
	}

	/**
	 * RUN_COMMAND runs the command as soon as the link is clicked, unlike the suggest-only entries
	 * in line(). The hover reads "Open " plus the label with its brackets, for example "Open
	 * [Chat]".
	 */
	private static MutableComponent clickable(String label, TextColor color, String command) {
		return Component.literal(label)
				.withStyle(Style.EMPTY
						.withColor(color)
						.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
						.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Open " + label)))
				);
	}
}
