/*
 * Registers the operator-only /rpdiag command, which writes plain-text reports on the calling
 * player's roleplay state into a rpchatmod-diagnostics folder under the server directory. Both
 * /rpdiag and /rpdiag report write one report. /rpdiag switchtest <character> writes a report,
 * asks CharacterData to switch the active character, and writes a second report only if the switch
 * succeeded, so the two files can be compared. writeReport handles the folder, the file name and
 * the player feedback. buildReport gathers live inventory, PlayerChatSettings values,
 * per-character snapshots from CharacterData and the loaded mod list into one string.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.compat.CuriosCompat;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.ChatFormat;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RPDiagnosticsCommands {

    /**
     * Event entry point that only forwards the dispatcher and build context to the overload below.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        // Requires permission level 2 (gamemasters). getPlayerOrException throws for a non-player
        // source such as the console, so every branch works only when a player runs it.
        dispatcher.register(Commands.literal("rpdiag")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))

                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    return writeReport(player, "manual");
                })

                .then(Commands.literal("report")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            return writeReport(player, "manual");
                        })
                )

                .then(Commands.literal("switchtest")
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(ctx.getSource().getServer())
                                                .getOwnedCharacterNames(ctx.getSource().getPlayerOrException().getUUID()),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The argument is greedy, so a name with spaces such as "Elara
                                    // Vey" is taken whole. Suggestions are the names CharacterData
                                    // lists as owned by the caller.
                                    String target = StringArgumentType.getString(ctx, "character");

                                    // Written before the switch so it captures the old state. Its
                                    // result is ignored, so a failed write does not stop the
                                    // switch; writeReport has already told the player about the
                                    // failure. safeName turns "Elara Vey" into "Elara_Vey".
                                    writeReport(player, "before-switch-to-" + safeName(target));

                                    boolean switched = CharacterData.get(player.server)
                                            .switchCharacter(player, target);

                                    // On a failed switch no after-report is written and the
                                    // command returns 0, while the before-report stays on disk.
                                    if (!switched) {
                                        ctx.getSource().sendFailure(Feedback.sage("Could not switch character for diagnostic."));
                                        return 0;
                                    }

                                    // Written only after a successful switch, under the same
                                    // sanitised target, so the before and after files can be
                                    // matched by name.
                                    writeReport(player, "after-switch-to-" + safeName(target));
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Diagnostic switch report written."), false);
                                    return 1;
                                })
                        )
                )
        );
    }

    /**
     * Creates the folder if it is missing, writes the report as UTF-8 and tells the player the
     * relative path. Returns 1 on success, or 0 with the exception message sent to the player if
     * any IOException occurs.
     */
    private static int writeReport(ServerPlayer player, String label) {
        try {
            Path folder = player.server.getServerDirectory().resolve("rpchatmod-diagnostics");
            Files.createDirectories(folder);

            // The file name has the shape <epoch millis>-<player name>-<sanitised label>.txt, so a
            // label of "manual" ends in "-manual.txt".
            String fileName = System.currentTimeMillis() + "-" + player.getGameProfile().getName() + "-" + safeName(label) + ".txt";
            Path file = folder.resolve(fileName);

            String report = buildReport(player, label);
            Files.writeString(file, report, StandardCharsets.UTF_8);

            player.sendSystemMessage(Feedback.sage("RP diagnostic written to ")
                    .append(Feedback.white("rpchatmod-diagnostics/" + fileName)));

            Feedback.playCommandSound(player);
            return 1;
        } catch (IOException e) {
            player.sendSystemMessage(Component.literal("Failed to write RP diagnostic: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * The label is written here unchanged; only the file name uses its sanitised form. The
     * sections are separated by blank lines: header, live inventory, chat settings, saved
     * characters, then loaded mods.
     */
    private static String buildReport(ServerPlayer player, String label) {
        CharacterData characterData = CharacterData.get(player.server);
        PlayerChatSettings settings = PlayerChatSettings.get(player.server);

        StringBuilder out = new StringBuilder();
        out.append("=== RaldeniaRP Diagnostic ===\n");
        out.append("Label: ").append(label).append("\n");
        out.append("Player: ").append(player.getGameProfile().getName()).append("\n");
        out.append("UUID: ").append(player.getUUID()).append("\n");
        out.append("Dimension: ").append(player.level().dimension().location()).append("\n");
        out.append("Position: ").append(fmt(player.getX())).append(", ").append(fmt(player.getY())).append(", ").append(fmt(player.getZ())).append("\n");
        out.append("Active Character: ").append(characterData.getActiveCharacterName(player.getUUID())).append("\n");
        out.append("Curios Installed: ").append(CuriosCompat.isLoaded()).append("\n\n");

        out.append("--- Live Inventory ---\n");
        // Each line shows filled slots over total slots. For example, 5 filled main slots out of
        // 36 prints "Main Items: 5 / 36".
        out.append("Main Items: ").append(countNonEmpty(player.getInventory().items)).append(" / ").append(player.getInventory().items.size()).append("\n");
        out.append("Armor Items: ").append(countNonEmpty(player.getInventory().armor)).append(" / ").append(player.getInventory().armor.size()).append("\n");
        out.append("Offhand Items: ").append(countNonEmpty(player.getInventory().offhand)).append(" / ").append(player.getInventory().offhand.size()).append("\n");
        // Counts the entries produced by the inventory's own save method, which can be set against
        // the plain slot counts above.
        out.append("Live Inventory NBT Entries: ").append(liveInventoryNbt(player).size()).append("\n");
        out.append("SavedInventoryEmptyMeansClear: true\n");
        // This live count can be read against each character's SavedCuriosEntries further down.
        out.append("Live Curios Entries: ").append(CuriosCompat.saveCurios(player).size()).append("\n");
        out.append("Selected Slot: ").append(player.getInventory().selected).append("\n\n");

        out.append("--- Live Chat Settings ---\n");
        out.append("Mode: ").append(settings.getMode(player.getUUID()).id).append("\n");
        out.append("Color: ").append(settings.getColor(player.getUUID())).append("\n");
        out.append("Has Gradient: ").append(settings.hasGradient(player.getUUID())).append("\n");
        out.append("Gradient Start: ").append(settings.getGradientStart(player.getUUID())).append("\n");
        out.append("Gradient End: ").append(settings.getGradientEnd(player.getUUID())).append("\n");
        out.append("Font: ").append(settings.getFont(player.getUUID()).id).append("\n");
        out.append("Formats: ");
        // Each format id is followed by a space. An empty set leaves the line as "Formats: ".
        for (ChatFormat format : settings.getFormats(player.getUUID())) {
            out.append(format.id).append(" ");
        }
        out.append("\n");
        out.append("Punctuation Enabled: ").append(settings.isPunctuationEnabled(player.getUUID())).append("\n");
        out.append("Global Local Colors: ").append(settings.isGlobalLocalColorEnabled(player.getUUID())).append("\n\n");

        out.append("--- Saved Characters ---\n");
        // Prints one block per name. Keys missing from a snapshot read as false, 0 or "" through
        // CompoundTag's getters, so an incomplete snapshot still prints without failing.
        for (String character : characterData.diagnosticOwnedNames(player.getUUID())) {
            CompoundTag snap = characterData.diagnosticCardSnapshot(player.getUUID(), character);

            out.append("Character: ").append(character).append("\n");
            out.append("  Exists: ").append(snap.getBoolean("Exists")).append("\n");
            out.append("  Active: ").append(snap.getBoolean("IsActive")).append("\n");
            out.append("  SavedInventoryEntries: ").append(snap.getInt("SavedInventoryEntries")).append("\n");
            out.append("  SavedCuriosEntries: ").append(snap.getInt("SavedCuriosEntries")).append("\n");
            out.append("  HasLocation: ").append(snap.getBoolean("HasLocation")).append("\n");
            // The location line appears only when the snapshot says a location is stored.
            if (snap.getBoolean("HasLocation")) {
                out.append("  Location: ")
                        .append(snap.getString("LocationDimension"))
                        .append(" @ ")
                        .append(fmt(snap.getDouble("LocationX")))
                        .append(", ")
                        .append(fmt(snap.getDouble("LocationY")))
                        .append(", ")
                        .append(fmt(snap.getDouble("LocationZ")))
                        .append("\n");
            }
            out.append("  HasChatState: ").append(snap.getBoolean("HasChatState")).append("\n");
            out.append("  Relations: ").append(snap.getInt("Relations")).append("\n");
            out.append("  RelationColors: ").append(snap.getInt("RelationColors")).append("\n");
            out.append("  HasHeadProfile: ").append(snap.getBoolean("HasHeadProfile")).append("\n");
        }

        out.append("\n--- Loaded Mods Snapshot ---\n");
        // Lists each loaded mod id with its version, one per line, so a report shows the
        // environment it came from.
        ModList.get().getMods().forEach(mod -> out.append(mod.getModId()).append(" : ").append(mod.getVersion()).append("\n"));

        return out.toString();
    }

    /**
     * Serialises the live inventory into a fresh ListTag with the inventory's own save method;
     * only the size of the list is used.
     */
    private static ListTag liveInventoryNbt(ServerPlayer player) {
        ListTag tag = new ListTag();
        player.getInventory().save(tag);
        return tag;
    }

    /**
     * Free slots in a NonNullList hold ItemStack.EMPTY rather than null, so isEmpty alone is
     * enough.
     */
    private static int countNonEmpty(NonNullList<ItemStack> list) {
        int count = 0;
        for (ItemStack stack : list) {
            if (!stack.isEmpty()) count++;
        }
        return count;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server locale is. For example,
     * 64.5 becomes "64.50" and -3.0 becomes "-3.00".
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Null becomes "unknown". Every character other than ASCII letters, digits, dot, underscore
     * and hyphen becomes an underscore, so "a/b c" turns into "a_b_c" and a name cannot add
     * directories to the file path.
     */
    private static String safeName(String name) {
        if (name == null) return "unknown";
        return name.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
