/*
 * Registers the /document, /journal and /letter command trees and implements role-play writing
 * items: paper or Book & Quill stacks whose custom data carry a document flag, a type, a title, a
 * body, an author and timestamps. Most commands act on the main-hand stack. They first check
 * isDocument and, for edits, that the item is not sealed, and edits then refresh the last-modified
 * time through touch. Body text that spans several messages is collected in a per-player prompt
 * map: startBodyPrompt opens it, appendPendingPrompt adds to it, and finishPrompt removes it and
 * writes the combined text as a body or a journal entry. Journals can also be saved as copies into
 * RPWritingData under the player's active character.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.RPWritingData;
import com.raldenia.rpchatmod.util.ItemDataHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Used only statically: register is an event handler, and every other member is static.
 */
public class RPDocumentCommands {

    /**
     * Boolean marker in custom data. isDocument requires it to be true, so a stack that has the
     * other keys but not this flag is treated as a plain item by the document commands.
     */
    private static final String DOC_TAG = "RaldeniaRPDocument";

    /**
     * Custom-data keys for the document contents. TYPE holds "document", "journal" or "letter" as
     * written by this class, and getType maps a missing or blank value to "document". SEALED makes
     * every editing path that goes through requireEditableDocument refuse the item.
     */
    private static final String TYPE = "RaldeniaRPDocumentType";
    private static final String TITLE = "RaldeniaRPDocumentTitle";
    private static final String BODY = "RaldeniaRPDocumentBody";
    private static final String AUTHOR = "RaldeniaRPDocumentAuthor";
    private static final String RECIPIENT = "RaldeniaRPDocumentRecipient";
    private static final String SIGNED = "RaldeniaRPDocumentSigned";
    private static final String SEALED = "RaldeniaRPDocumentSealed";

    /**
     * String list of journal entries, each stored by addJournalEntry as "author: text".
     */
    private static final String JOURNAL_ENTRIES = "RaldeniaRPJournalEntries";

    /**
     * COPY_OF is set only on copies made by copyHeldWriting. The two timestamps are epoch
     * milliseconds from System.currentTimeMillis, and inspect shows them through formatDate.
     */
    private static final String COPY_OF = "RaldeniaRPHiddenCopyOf";
    private static final String CREATED_AT = "RaldeniaRPHiddenCreatedAt";
    private static final String LAST_MODIFIED = "RaldeniaRPHiddenLastModified";

    /**
     * SAGE colours labels and item names; WHITE colours the values in inspect output.
     */
    private static final TextColor SAGE = TextColor.fromRgb(0x9CB49A);
    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);

    /**
     * Open chat prompts, keyed by player UUID and kept only in memory in a plain static HashMap.
     * An entry stays until removePendingPrompt or finishPrompt takes it out. Starting a new prompt
     * replaces the old entry and drops any text it had collected.
     */
    private static final Map<UUID, PendingDocumentPrompt> PENDING_PROMPTS = new HashMap<>();

    /**
     * Event entry point; it passes the dispatcher and the build context to the overload below.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Builds three root literals. Every subcommand gets the executing player through
     * getPlayerOrException, so running one from a non-player source fails with a command exception
     * before any handler runs. Handlers return 1 on success and 0 when they refuse, and that value
     * becomes the command result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {

        // Under /document, create always uses type "document" with no recipient. "body" with text
        // still opens a prompt, seeding it with that text instead of saving it at once. inspect
        // and preview run the same handler.
        dispatcher.register(
                Commands.literal("document")
                        .executes(ctx -> {
                            // sendSuccess takes a supplier of the help component; false keeps the
                            // message from being broadcast to operators.
                            ctx.getSource().sendSuccess(RPDocumentCommands::help, false);
                            return 1;
                        })

                        .then(Commands.literal("create")
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                        .executes(ctx -> create(
                                                ctx.getSource().getPlayerOrException(),
                                                "document",
                                                StringArgumentType.getString(ctx, "title"),
                                                ""
                                        ))))

                        .then(Commands.literal("title")
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                        .executes(ctx -> setTitle(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "title")
                                        ))))

                        .then(Commands.literal("body")
                                .executes(ctx -> startBodyPrompt(
                                        ctx.getSource().getPlayerOrException(),
                                        "document"
                                ))
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> startBodyPromptWithInitial(
                                                ctx.getSource().getPlayerOrException(),
                                                "document",
                                                StringArgumentType.getString(ctx, "text")
                                        ))))

                        .then(Commands.literal("sign")
                                .executes(ctx -> sign(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("seal")
                                .executes(ctx -> seal(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("inspect")
                                .executes(ctx -> inspectHeld(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("preview")
                                .executes(ctx -> inspectHeld(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("copy")
                                .executes(ctx -> copyHeldWriting(ctx.getSource().getPlayerOrException())))
        );

        // /journal create makes a Book & Quill through createWritableJournal rather than create.
        // "entry" without text opens a "journal-entry" prompt, while "entry" with text adds the
        // entry at once, without a prompt.
        dispatcher.register(
                Commands.literal("journal")
                        .executes(ctx -> {
                            ctx.getSource().sendSuccess(RPDocumentCommands::journalHelp, false);
                            return 1;
                        })

                        .then(Commands.literal("create")
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                        .executes(ctx -> createWritableJournal(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "title")
                                        ))))

                        .then(Commands.literal("save")
                                .executes(ctx -> saveHeldJournal(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("entry")
                                .executes(ctx -> startBodyPrompt(
                                        ctx.getSource().getPlayerOrException(),
                                        "journal-entry"
                                ))
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> addJournalEntry(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "text")
                                        ))))

                        .then(Commands.literal("inspect")
                                .executes(ctx -> inspectHeld(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("seal")
                                .executes(ctx -> seal(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("preview")
                                .executes(ctx -> inspectHeld(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("copy")
                                .executes(ctx -> copyHeldWriting(ctx.getSource().getPlayerOrException())))
        );

        // Here the recipient is a single word and the rest of the line is the title. For example,
        // "/letter create Captain Orders for tonight" gives the recipient "Captain" and the title
        // "Orders for tonight". The "to" subcommand takes a greedy string, so a recipient set that
        // way may contain spaces.
        dispatcher.register(
                Commands.literal("letter")
                        .executes(ctx -> {
                            ctx.getSource().sendSuccess(RPDocumentCommands::letterHelp, false);
                            return 1;
                        })

                        .then(Commands.literal("create")
                                .then(Commands.argument("recipient", StringArgumentType.word())
                                        .then(Commands.argument("title", StringArgumentType.greedyString())
                                                .executes(ctx -> create(
                                                        ctx.getSource().getPlayerOrException(),
                                                        "letter",
                                                        StringArgumentType.getString(ctx, "title"),
                                                        StringArgumentType.getString(ctx, "recipient")
                                                )))))

                        .then(Commands.literal("to")
                                .then(Commands.argument("recipient", StringArgumentType.greedyString())
                                        .executes(ctx -> setRecipient(
                                                ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "recipient")
                                        ))))

                        .then(Commands.literal("body")
                                .executes(ctx -> startBodyPrompt(
                                        ctx.getSource().getPlayerOrException(),
                                        "letter"
                                ))
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> startBodyPromptWithInitial(
                                                ctx.getSource().getPlayerOrException(),
                                                "letter",
                                                StringArgumentType.getString(ctx, "text")
                                        ))))

                        .then(Commands.literal("sign")
                                .executes(ctx -> sign(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("seal")
                                .executes(ctx -> seal(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("inspect")
                                .executes(ctx -> inspectHeld(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("preview")
                                .executes(ctx -> inspectHeld(ctx.getSource().getPlayerOrException())))

                        .then(Commands.literal("copy")
                                .executes(ctx -> copyHeldWriting(ctx.getSource().getPlayerOrException())))
        );
    }

    /**
     * Builds a writable Book & Quill journal. The title and author go into both the plain
     * "title"/"author" keys and the prefixed TITLE/AUTHOR keys, and saveHeldJournal reads the
     * plain keys first.
     */
    private static int createWritableJournal(ServerPlayer player, String title) {
        // A null or blank title becomes "Journal"; any other title is trimmed, so "  Diary "
        // becomes "Diary".
        String cleanTitle = title == null || title.isBlank() ? "Journal" : title.trim();

        ItemStack journal = new ItemStack(Items.WRITABLE_BOOK);
        CompoundTag tag = ItemDataHelper.getCustomData(journal);

        tag.putString("title", cleanTitle);
        tag.putString("author", activeName(player));

        tag.putBoolean(DOC_TAG, true);
        tag.putString(TYPE, "journal");
        tag.putString(TITLE, cleanTitle);
        tag.putString(AUTHOR, activeName(player));

        tag.putLong(CREATED_AT, System.currentTimeMillis());
        tag.putLong(LAST_MODIFIED, System.currentTimeMillis());

        // Starts with an empty entry list, so addJournalEntry and inspect find a list from the
        // beginning.
        tag.put(JOURNAL_ENTRIES, new ListTag());
        ItemDataHelper.setCustomData(journal, tag);

        // withItalic(false) overrides the italic style Minecraft gives custom item names. The
        // display name is stored apart from the TITLE key.
        ItemDataHelper.setCustomName(
                journal,
                Component.literal(cleanTitle).withStyle(style -> style.withColor(SAGE).withItalic(false))
        );

        // If the inventory cannot take the item, it is dropped at the player, so a full inventory
        // does not stop the creation.
        if (!player.getInventory().add(journal)) {
            player.drop(journal, false);
        }

        Feedback.playCommandSound(player);
        // Points the player to /journal save, which files the written book into the library.
        player.sendSystemMessage(Feedback.sage("Journal created. Write in the Book & Quill, then use ")
                .append(Feedback.white("/journal save")));

        return 1;
    }

    /**
     * Files a one-item copy of the held Book & Quill into the active character's journal library
     * and removes one book from the hand. Unlike the other handlers, it accepts any Book & Quill,
     * flagged or not, and marks the copy as a journal itself.
     */
    private static int saveHeldJournal(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();

        if (stack.isEmpty() || stack.getItem() != Items.WRITABLE_BOOK) {
            player.sendSystemMessage(Feedback.sage("Hold the Book & Quill journal you want to save."));
            return 0;
        }

        // Requires a real active character, with no fallback to the account name as in activeName,
        // because the library key is built from the player UUID and this name.
        String active = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());

        if (active == null || active.isBlank()) {
            player.sendSystemMessage(Feedback.sage("You need an active character to save a journal."));
            return 0;
        }

        // The copy is what gets stored, so the held stack is left unchanged until it is shrunk
        // after the save.
        ItemStack saved = stack.copy();
        saved.setCount(1);

        CompoundTag tag = ItemDataHelper.getCustomData(saved);

        tag.putBoolean(DOC_TAG, true);
        tag.putString(TYPE, "journal");

        // The plain "title" key wins whenever it is present, even when it is empty. A tag with
        // "title" = "" and TITLE = "Notes" ends up titled "Journal", not "Notes".
        String title = tag.contains("title") ? tag.getString("title") : tag.getString(TITLE);

        if (title == null || title.isBlank()) {
            title = "Journal";
        }

        tag.putString(TITLE, title);
        // The plain author key likewise wins; without it, the current active name is used.
        tag.putString(AUTHOR, tag.contains("author") ? tag.getString("author") : activeName(player));

        // An existing BODY is kept as it is; the pages are read only when no body has been stored
        // yet.
        if (!tag.contains(BODY)) {
            tag.putString(BODY, extractBookPages(saved));
        }
        ItemDataHelper.setCustomData(saved, tag);

        // The key combines the player UUID with the active character name, so each of a player's
        // characters has its own library.
        RPWritingData.get(player.server).addJournal(
                RPWritingData.journalKey(player.getUUID(), active),
                saved
        );

        // One book is taken from the held stack only after the copy has been filed; with a single
        // book, the hand becomes empty.
        stack.shrink(1);

        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage("Journal saved to ").append(Feedback.white(active)).append(Feedback.sage("'s journal library.")));

        return 1;
    }

    /**
     * Joins the book's pages with a blank line between them. For example, pages ["A", "B"] give
     * "A\n\nB". Separators are skipped while the builder is still empty, so leading blank pages
     * add nothing. The pages are the Book & Quill's WRITABLE_BOOK_CONTENT; a book without any yields "".
     */
    private static String extractBookPages(ItemStack book) {
        // A book without WRITABLE_BOOK_CONTENT is treated as having empty content, so the early
        // return below covers it.
        List<Filterable<String>> pages = book.getOrDefault(DataComponents.WRITABLE_BOOK_CONTENT, WritableBookContent.EMPTY).pages();

        if (pages.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < pages.size(); i++) {
            if (!builder.isEmpty()) {
                builder.append("\n\n");
            }

            // raw() takes the unfiltered page text, not any filtered variant.
            builder.append(pages.get(i).raw());
        }

        return builder.toString();
    }

    /**
     * Creates a paper document or letter, or a Book & Quill when type is "journal", which also
     * gets an empty entry list. The title falls back to the type's display name, so a blank letter
     * title becomes "Letter". BODY starts as "", and RECIPIENT is written only when it is
     * non-blank after trimming.
     */
    private static int create(ServerPlayer player, String type, String title, String recipient) {
        String cleanTitle = title == null || title.isBlank() ? prettyType(type) : title.trim();

        ItemStack document = new ItemStack(type.equals("journal") ? Items.WRITABLE_BOOK : Items.PAPER);
        CompoundTag tag = ItemDataHelper.getCustomData(document);

        tag.putBoolean(DOC_TAG, true);
        tag.putString(TYPE, type);
        tag.putString(TITLE, cleanTitle);
        tag.putString(BODY, "");
        tag.putString(AUTHOR, activeName(player));
        tag.putLong(CREATED_AT, System.currentTimeMillis());
        tag.putLong(LAST_MODIFIED, System.currentTimeMillis());

        if (recipient != null && !recipient.isBlank()) {
            tag.putString(RECIPIENT, recipient.trim());
        }

        if (type.equals("journal")) {
            tag.put(JOURNAL_ENTRIES, new ListTag());
        }
        ItemDataHelper.setCustomData(document, tag);

        ItemDataHelper.setCustomName(
                document,
                Component.literal(cleanTitle).withStyle(style -> style.withColor(SAGE).withItalic(false))
        );

        if (!player.getInventory().add(document)) {
            player.drop(document, false);
        }

        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage(prettyType(type) + " created: ").append(Feedback.white(cleanTitle)));

        return 1;
    }

    /**
     * Opens a chat prompt for the held item after checking that it is an unsealed document whose
     * type fits the prompt. "journal-entry" needs a journal and "letter" needs a letter.
     * "document" takes any type except journal, so a letter can also get its body through
     * /document body.
     */
    private static int startBodyPrompt(ServerPlayer player, String promptType) {
        ItemStack stack = player.getMainHandItem();

        if (!requireEditableDocument(player, stack)) {
            return 0;
        }

        String type = getType(stack);

        if ("journal-entry".equals(promptType) && !type.equals("journal")) {
            player.sendSystemMessage(Feedback.sage("Hold a journal first."));
            return 0;
        }

        if ("letter".equals(promptType) && !type.equals("letter")) {
            player.sendSystemMessage(Feedback.sage("Hold a letter first."));
            return 0;
        }

        if ("document".equals(promptType) && type.equals("journal")) {
            player.sendSystemMessage(Feedback.sage("Use /journal entry for journals."));
            return 0;
        }

        // The map stores the ItemStack object in the hand right now, not a slot, and finishPrompt
        // later writes to that same object. Any earlier prompt for this player is replaced.
        PENDING_PROMPTS.put(player.getUUID(), new PendingDocumentPrompt(stack, promptType, new StringBuilder()));

        player.sendSystemMessage(Feedback.sage("Type your text in chat. End a message with -- to append more."));
        Feedback.playCommandSound(player);

        return 1;
    }

    /**
     * The initial text is added only if the prompt really opened (result 1); on refusal the text
     * is dropped and 0 is returned. The text goes through appendPendingPrompt, so it also gets a
     * trailing space.
     */
    private static int startBodyPromptWithInitial(ServerPlayer player, String promptType, String initialText) {
        int started = startBodyPrompt(player, promptType);

        if (started == 1 && initialText != null && !initialText.isBlank()) {
            appendPendingPrompt(player.getUUID(), initialText);
            player.sendSystemMessage(Feedback.sage("Initial text added. Send more text, or send a final message without -- to save."));
        }

        return started;
    }

    public static PendingDocumentPrompt getPendingPrompt(UUID playerId) {
        return PENDING_PROMPTS.get(playerId);
    }

    public static PendingDocumentPrompt removePendingPrompt(UUID playerId) {
        return PENDING_PROMPTS.remove(playerId);
    }

    /**
     * Adds a chunk followed by one space, so "Dear" and then "friend" collect as "Dear friend ". A
     * blank or null chunk does nothing, and so does a call made with no open prompt.
     */
    public static void appendPendingPrompt(UUID playerId, String text) {
        PendingDocumentPrompt pending = PENDING_PROMPTS.get(playerId);

        if (pending != null && text != null && !text.isBlank()) {
            pending.builder.append(text).append(" ");
        }
    }

    /**
     * Ends the prompt and writes the collected text plus the last message. The prompt is removed
     * first, so it is closed even when the write below is refused, for example when the item was
     * sealed in the meantime, since requireEditableDocument checks again. Returns true whenever a
     * prompt existed and false otherwise.
     */
    public static boolean finishPrompt(ServerPlayer player, String text) {
        PendingDocumentPrompt pending = removePendingPrompt(player.getUUID());

        if (pending == null) {
            return false;
        }

        // The collected text comes first: with the builder holding "Dear friend " and text
        // "farewell", the result is "Dear friend farewell". A null last message adds nothing.
        String finalText = pending.builder + (text == null ? "" : text);

        // "document" and "letter" prompts both end in setBody; only "journal-entry" appends to the
        // entry list.
        if ("journal-entry".equals(pending.promptType)) {
            addJournalEntry(player, pending.stack, finalText);
        } else {
            setBody(player, pending.stack, finalText);
        }

        return true;
    }

    /**
     * Sets both the TITLE key and the coloured display name from one cleaned value, and a blank
     * title becomes "Untitled". The plain "title" key written by createWritableJournal is not
     * changed.
     */
    private static int setTitle(ServerPlayer player, String title) {
        ItemStack stack = player.getMainHandItem();

        if (!requireEditableDocument(player, stack)) {
            return 0;
        }

        String clean = title == null || title.isBlank() ? "Untitled" : title.trim();

        ItemDataHelper.putString(stack, TITLE, clean);
        ItemDataHelper.setCustomName(
                stack,
                Component.literal(clean).withStyle(style -> style.withColor(SAGE).withItalic(false))
        );
        touch(stack);
        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage("Title updated."));
        return 1;
    }

    private static int setBody(ServerPlayer player, String body) {
        return setBody(player, player.getMainHandItem(), body);
    }

    /**
     * Replaces the whole body, storing a null body as "". The stack passed in may come from a
     * pending prompt rather than from the current hand.
     */
    private static int setBody(ServerPlayer player, ItemStack stack, String body) {
        if (!requireEditableDocument(player, stack)) {
            return 0;
        }

        ItemDataHelper.putString(stack, BODY, body == null ? "" : body);
        touch(stack);
        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage("Body updated."));
        return 1;
    }

    /**
     * Only letters take a recipient. The trimmed value may be empty, which inspect then shows as
     * "Unset".
     */
    private static int setRecipient(ServerPlayer player, String recipient) {
        ItemStack stack = player.getMainHandItem();

        if (!requireEditableDocument(player, stack)) {
            return 0;
        }

        if (!getType(stack).equals("letter")) {
            player.sendSystemMessage(Feedback.sage("Only letters have recipients."));
            return 0;
        }

        ItemDataHelper.putString(stack, RECIPIENT, recipient == null ? "" : recipient.trim());
        touch(stack);
        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage("Letter recipient updated."));
        return 1;
    }

    private static int addJournalEntry(ServerPlayer player, String entry) {
        return addJournalEntry(player, player.getMainHandItem(), entry);
    }

    /**
     * Appends one "author: entry" string. The author is the active character name or, without one,
     * the account name; a null entry is written as empty text after the colon.
     */
    private static int addJournalEntry(ServerPlayer player, ItemStack stack, String entry) {
        if (!requireEditableDocument(player, stack)) {
            return 0;
        }

        if (!getType(stack).equals("journal")) {
            player.sendSystemMessage(Feedback.sage("Hold a journal first."));
            return 0;
        }

        CompoundTag tag = ItemDataHelper.getCustomData(stack);
        // Tag.TAG_STRING asks for a list of string tags; getList returns an empty list when the
        // key is missing or holds another type, so the first entry starts a new list.
        ListTag entries = tag.getList(JOURNAL_ENTRIES, Tag.TAG_STRING);

        String author = activeName(player);
        entries.add(StringTag.valueOf(author + ": " + (entry == null ? "" : entry)));

        // The list is put back and the tag written to the item before touch, which reads the data
        // again to update the time.
        tag.put(JOURNAL_ENTRIES, entries);
        ItemDataHelper.setCustomData(stack, tag);

        touch(stack);
        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage("Journal entry added."));
        return 1;
    }

    /**
     * Writes the signer's active name to SIGNED, replacing any earlier signer. It checks only
     * isDocument, not the seal, so a sealed item can still be signed, and it does not update
     * LAST_MODIFIED.
     */
    private static int sign(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();

        if (!isDocument(stack)) {
            player.sendSystemMessage(Feedback.sage("Hold a document, journal, or letter first."));
            return 0;
        }

        ItemDataHelper.putString(stack, SIGNED, activeName(player));
        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage(prettyType(getType(stack)) + " signed."));
        return 1;
    }

    /**
     * Sets SEALED to true; after that, every path through requireEditableDocument refuses the
     * item. Sealing an already sealed item just writes true again. No command in this class clears
     * the flag.
     */
    private static int seal(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();

        if (!isDocument(stack)) {
            player.sendSystemMessage(Feedback.sage("Hold a document, journal, or letter first."));
            return 0;
        }

        ItemDataHelper.putBoolean(stack, SEALED, true);
        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage(prettyType(getType(stack)) + " sealed."));
        return 1;
    }

    /**
     * The inspect and preview subcommands of all three roots end here.
     */
    private static int inspectHeld(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();

        if (!isDocument(stack)) {
            player.sendSystemMessage(Feedback.sage("Hold a document, journal, or letter first."));
            return 0;
        }

        Feedback.playCommandSound(player);
        player.sendSystemMessage(inspect(stack));
        return 1;
    }

    /**
     * Gives the player a one-item duplicate of the held document that keeps every key, SIGNED and
     * SEALED included; the original is not consumed. COPY_OF is added only when missing, so two
     * copies of one original get different ids, while a copy of a copy keeps its source's id.
     * LAST_MODIFIED is refreshed on the copy, and CREATED_AT is kept.
     */
    private static int copyHeldWriting(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();

        if (!isDocument(stack)) {
            player.sendSystemMessage(Feedback.sage("Hold a document, journal, or letter first."));
            return 0;
        }

        ItemStack copy = stack.copy();
        copy.setCount(1);

        CompoundTag tag = ItemDataHelper.getCustomData(copy);

        if (!tag.contains(COPY_OF)) {
            tag.putString(COPY_OF, UUID.randomUUID().toString());
        }

        tag.putLong(LAST_MODIFIED, System.currentTimeMillis());
        ItemDataHelper.setCustomData(copy, tag);

        if (!player.getInventory().add(copy)) {
            player.drop(copy, false);
        }

        Feedback.playCommandSound(player);
        player.sendSystemMessage(Feedback.sage(prettyType(getType(stack)) + " copied."));
        return 1;
    }

    /**
     * Sets LAST_MODIFIED to the current time; items that are not documents are left untouched.
     */
    private static void touch(ItemStack stack) {
        if (!isDocument(stack)) {
            return;
        }

        CompoundTag tag = ItemDataHelper.getCustomData(stack);
        tag.putLong(LAST_MODIFIED, System.currentTimeMillis());
        ItemDataHelper.setCustomData(stack, tag);
    }

    /**
     * Gate for every edit: the item must be a flagged document and must not be sealed. It sends
     * the refusal message itself, so callers only return 0. The sealed message uses the raw type,
     * as in "This letter is sealed."
     */
    private static boolean requireEditableDocument(ServerPlayer player, ItemStack stack) {
        if (!isDocument(stack)) {
            player.sendSystemMessage(Feedback.sage("Hold a document, journal, or letter first."));
            return false;
        }

        if (isSealed(stack)) {
            player.sendSystemMessage(Feedback.sage("This " + getType(stack) + " is sealed."));
            return false;
        }

        return true;
    }

    /**
     * line() starts each entry with a newline, so the entries appear below the header line.
     */
    private static MutableComponent help() {
        return Component.literal("=== Documents ===").withStyle(style -> style.withColor(SAGE))
                .append(line("/document create <title>", "create a document item"))
                .append(line("/document title <title>", "rename held document"))
                .append(line("/document body [text]", "start document body prompt"))
                .append(line("/document sign", "sign held document"))
                .append(line("/document seal", "seal held document"))
                .append(line("/document inspect", "inspect held document"))
                .append(line("/journal", "journal commands"))
                .append(line("/letter", "letter commands"));
    }

    private static MutableComponent journalHelp() {
        return Component.literal("=== Journals ===").withStyle(style -> style.withColor(SAGE))
                .append(line("/journal create <title>", "create a Book & Quill journal"))
                .append(line("/journal save", "save held Book & Quill to your journal library"))
                .append(line("/journal entry <text>", "fallback: add an entry to held journal"))
                .append(line("/journal inspect", "inspect held journal"))
                .append(line("/journal seal", "seal held journal"));
    }

    private static MutableComponent letterHelp() {
        return Component.literal("=== Letters ===").withStyle(style -> style.withColor(SAGE))
                .append(line("/letter create <recipient> <title>", "create a letter"))
                .append(line("/letter to <recipient>", "change held letter recipient"))
                .append(line("/letter body [text]", "start letter body prompt"))
                .append(line("/letter sign", "sign held letter"))
                .append(line("/letter seal", "seal held letter"))
                .append(line("/letter inspect", "inspect held letter"));
    }

    /**
     * One help row: a newline, the command in white, then " - description" in sage.
     */
    private static MutableComponent line(String command, String description) {
        return Component.literal("\n")
                .append(Feedback.white(command))
                .append(Feedback.sage(" - " + description));
    }

    /**
     * Checking hasCustomData before reading the data means stacks without custom data count as
     * non-documents straight away.
     */
    public static boolean isDocument(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && ItemDataHelper.hasCustomData(stack)
                && ItemDataHelper.getCustomData(stack).getBoolean(DOC_TAG);
    }

    /**
     * Returns "document" both for non-documents and for documents with a blank type, so callers
     * get a non-blank value to compare.
     */
    public static String getType(ItemStack stack) {
        if (!isDocument(stack)) {
            return "document";
        }

        String type = ItemDataHelper.getCustomData(stack).getString(TYPE);
        return type == null || type.isBlank() ? "document" : type;
    }

    private static boolean isSealed(ItemStack stack) {
        return isDocument(stack) && ItemDataHelper.getCustomData(stack).getBoolean(SEALED);
    }

    /**
     * Prefers the active character name and falls back to the account profile name when none is
     * set or it is blank.
     */
    private static String activeName(ServerPlayer player) {
        String active = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());
        return active == null || active.isBlank() ? player.getGameProfile().getName() : active;
    }

    /**
     * Any type other than "journal" or "letter", including unknown values, is shown as "Document".
     */
    private static String prettyType(String type) {
        if ("journal".equals(type)) {
            return "Journal";
        }

        if ("letter".equals(type)) {
            return "Letter";
        }

        return "Document";
    }

    /**
     * Zero or negative times print "Unknown"; other times are shown in the server's default time
     * zone as year-month-day hour:minute followed by the zone.
     */
    private static String formatDate(long millis) {
        if (millis <= 0L) {
            return "Unknown";
        }

        return Instant.ofEpochMilli(millis)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm z"));
    }

    /**
     * Builds the multi-line summary. Title, author, seal state and body always appear. The
     * recipient appears only for letters, and the signer and timestamps only when their keys
     * exist. A blank body shows as "Empty", and journals also show the entry count followed by
     * each entry on its own line.
     */
    private static MutableComponent inspect(ItemStack stack) {
        CompoundTag tag = ItemDataHelper.getCustomData(stack);
        String type = getType(stack);

        MutableComponent out = Component.literal("=== " + prettyType(type) + " ===")
                .withStyle(style -> style.withColor(SAGE));

        out.append("\n").append(Component.literal("Title: ").withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(tag.getString(TITLE)).withStyle(style -> style.withColor(WHITE)));

        out.append("\n").append(Component.literal("Author: ").withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(tag.getString(AUTHOR)).withStyle(style -> style.withColor(WHITE)));

        if ("letter".equals(type)) {
            out.append("\n").append(Component.literal("To: ").withStyle(style -> style.withColor(SAGE)))
                    .append(Component.literal(tag.getString(RECIPIENT).isBlank() ? "Unset" : tag.getString(RECIPIENT)).withStyle(style -> style.withColor(WHITE)));
        }

        if (tag.contains(SIGNED)) {
            out.append("\n").append(Component.literal("Signed: ").withStyle(style -> style.withColor(SAGE)))
                    .append(Component.literal(tag.getString(SIGNED)).withStyle(style -> style.withColor(WHITE)));
        }

        // The seal state prints as "true" or "false", and a missing key reads as false.
        out.append("\n").append(Component.literal("Sealed: ").withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(String.valueOf(tag.getBoolean(SEALED))).withStyle(style -> style.withColor(WHITE)));

        if (tag.contains(CREATED_AT)) {
            out.append("\n").append(Component.literal("Created At: ").withStyle(style -> style.withColor(SAGE)))
                    .append(Component.literal(formatDate(tag.getLong(CREATED_AT))).withStyle(style -> style.withColor(WHITE)));
        }

        if (tag.contains(LAST_MODIFIED)) {
            out.append("\n").append(Component.literal("Last Modified: ").withStyle(style -> style.withColor(SAGE)))
                    .append(Component.literal(formatDate(tag.getLong(LAST_MODIFIED))).withStyle(style -> style.withColor(WHITE)));
        }

        out.append("\n").append(Component.literal("Body: ").withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(tag.getString(BODY).isBlank() ? "Empty" : tag.getString(BODY))
                        .withStyle(style -> style.withColor(WHITE)));

        if ("journal".equals(type)) {
            ListTag entries = tag.getList(JOURNAL_ENTRIES, Tag.TAG_STRING);

            out.append("\n").append(Component.literal("Entries: ").withStyle(style -> style.withColor(SAGE)))
                    .append(Component.literal(String.valueOf(entries.size())).withStyle(style -> style.withColor(WHITE)));

            for (int i = 0; i < entries.size(); i++) {
                out.append("\n").append(Component.literal("- " + entries.getString(i)).withStyle(style -> style.withColor(WHITE)));
            }
        }

        return out;
    }

    /**
     * Holds one open prompt: the target stack, the prompt type ("document", "letter" or
     * "journal-entry") and the builder that appendPendingPrompt grows. The fields are final, but
     * the builder's content changes.
     */
    public static class PendingDocumentPrompt {
        public final ItemStack stack;
        public final String promptType;
        public final StringBuilder builder;

        public PendingDocumentPrompt(ItemStack stack, String promptType, StringBuilder builder) {
            this.stack = stack;
            this.promptType = promptType;
            this.builder = builder;
        }
    }
}
