/*
 * Signs the item in the player's main hand with /signitem. The signer is the active character name
 * from CharacterData, or the name from PlayerChatSettings when that is missing or blank.
 * addSignature stores that name in the item's custom data, sets a "Signed by" lore line, then
 * calls ItemChangeCommands.touchNaturalMetadata on the stack.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.raldenia.rpchatmod.util.ItemDataHelper;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class SignItemCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Colors for the lore line, which is built directly with these rather than through Feedback.
     */
    private static final TextColor SAGE = TextColor.fromRgb(0x9CB49A);
    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext registryAccess) {

        dispatcher.register(
                Commands.literal("signitem")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ItemStack stack = player.getMainHandItem();

                            // An empty hand fails with a message and returns 0 before any data or
                            // lore is written.
                            if (stack.isEmpty()) {
                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                return 0;
                            }

                            String signer = CharacterData.get(player.server)
                                    .getActiveCharacterName(player.getUUID());

                            // Falls back when there is no active character or its name is blank,
                            // so the signature is never empty from that source.
                            if (signer == null || signer.isBlank()) {
                                signer = PlayerChatSettings.get(player.server)
                                        .getName(player.getUUID(), player.getName().getString());
                            }

                            addSignature(stack, signer);

                            // signer may be reassigned above, so the lambda passed to sendSuccess
                            // needs this effectively final copy.
                            String finalSigner = signer;
                            Feedback.playCommandSound(ctx.getSource());
                            // false keeps the confirmation from being broadcast to operators; only
                            // the signer sees it.
                            ctx.getSource().sendSuccess(
                                    () -> Feedback.sage("Item signed by ")
                                            .append(Feedback.white(finalSigner)),
                                    false
                            );

                            return 1;
                        })
        );
    }

    /**
     * The custom data tag is read, given the signature key and written back before the lore is
     * set. Signing again overwrites the value stored under the same key.
     */
    private static void addSignature(ItemStack stack, String signer) {
        CompoundTag data = ItemDataHelper.getCustomData(stack);
        data.putString("RPChatItemSignature", signer);
        ItemDataHelper.setCustomData(stack, data);

        // Italic is switched off on both parts because item lore is shown in italics by default.
        MutableComponent signature =
                Component.literal("Signed by ")
                        .withStyle(style -> style.withColor(SAGE).withItalic(false))
                        .append(
                                Component.literal(signer)
                                        .withStyle(style -> style.withColor(WHITE).withItalic(false))
                        );

        ItemDataHelper.setLore(stack, signature);
        ItemChangeCommands.touchNaturalMetadata(stack);
    }
}
