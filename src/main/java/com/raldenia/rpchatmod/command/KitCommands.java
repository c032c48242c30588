/*
 * Registers /kit, which lets game masters save their own inventory as a named kit and reset a
 * player's claim, and lets players claim one kit by name. Kits and claim flags live in KitData,
 * fetched from the server on each call. Claiming checks the single-claim flag, rebuilds each saved
 * entry as an item stack, gives it or drops it, and only then marks the player as claimed.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.KitData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class KitCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Three branches: create <name> and <target> reset need game-master permission, while /kit
     * <name> is open to everyone. StringArgumentType.word limits kit names to a single unquoted
     * word.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(Commands.literal("kit")
                .then(Commands.literal("create")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> createKit(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.argument("target", EntityArgument.player())
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("reset")
                                .executes(ctx -> resetPlayer(ctx.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(ctx, "target")))))
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Kit names are only suggested to non-operators
                            if (ctx.getSource().hasPermission(Commands.LEVEL_GAMEMASTERS)) {
                                return Suggestions.empty();
                            }

                            return SharedSuggestionProvider.suggest(KitData.get(ctx.getSource().getServer()).getKitNames(), builder);
                        })
                        .executes(ctx -> claimKit(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "name")))));
    }

    /**
     * Serializes the operator's inventory into a ListTag through Inventory.save and stores it
     * under the name. The operator keeps their items.
     */
    private static int createKit(ServerPlayer operator, String name) {
        KitData data = KitData.get(operator.server);
        ListTag inventory = new ListTag();
        operator.getInventory().save(inventory);
        data.createKit(name, inventory);
        Feedback.playCommandSound(operator.createCommandSourceStack());
        operator.sendSystemMessage(Feedback.sage("Kit ").append(Feedback.white(name)).append(Feedback.sage(" created from your current inventory.")));
        return 1;
    }

    private static int claimKit(ServerPlayer player, String name) {
        KitData data = KitData.get(player.server);
        // The claim flag is per player, not per kit, so one claim blocks every kit until
        // resetPlayer clears it.
        if (data.hasClaimed(player.getUUID())) {
            player.sendSystemMessage(Feedback.sage("You have already claimed a kit."));
            return 0;
        }

        ListTag kit = data.getKit(name);
        if (kit == null) {
            player.sendSystemMessage(Feedback.sage("No kit found with that name."));
            return 0;
        }

        // The claim is marked only after the items are given, and an unknown kit name returns
        // earlier without using up the claim.
        int given = giveKitItems(player, kit);
        data.markClaimed(player.getUUID());
        Feedback.playCommandSound(player.createCommandSourceStack());
        player.sendSystemMessage(Feedback.sage("Claimed kit ").append(Feedback.white(name)).append(Feedback.sage(" with ")).append(Feedback.white(String.valueOf(given))).append(Feedback.sage(" item stack(s).")));
        return 1;
    }

    private static int resetPlayer(ServerPlayer operator, ServerPlayer target) {
        KitData data = KitData.get(operator.server);
        // Clears only the target's claim flag; items the target already received are left alone.
        data.resetClaim(target.getUUID());
        Feedback.playCommandSound(operator.createCommandSourceStack());
        operator.sendSystemMessage(Feedback.sage("Reset kit claim for ").append(Feedback.white(target.getGameProfile().getName())).append(Feedback.sage(".")));
        target.sendSystemMessage(Feedback.sage("Your kit claim has been reset. You may choose another kit."));
        return 1;
    }

    /**
     * Parses each saved entry using the player's registry access. Entries that parse to empty are
     * skipped and not counted. The returned count includes stacks that were partly or fully
     * dropped.
     */
    private static int giveKitItems(ServerPlayer player, ListTag savedInventory) {
        int given = 0;
        for (int i = 0; i < savedInventory.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), savedInventory.getCompound(i));
            if (stack.isEmpty()) {
                continue;
            }

            // add stores from the copy and shrinks it by the amount it takes, so anything still in
            // copy afterwards is the overflow.
            ItemStack copy = stack.copy();
            boolean added = player.getInventory().add(copy);
            // Whatever did not fit into the inventory is dropped at the player's feet
            if (!added || !copy.isEmpty()) {
                player.drop(copy, false);
            }

            given++;
        }

        // Marks the inventory changed and pushes both the inventory menu and any open container
        // menu to the client, so the given items show at once.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        player.containerMenu.broadcastChanges();
        return given;
    }
}
