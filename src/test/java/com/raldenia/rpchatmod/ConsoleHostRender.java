package com.raldenia.rpchatmod;

import java.util.stream.Collectors;

import consolehost.ConsoleHost;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Reads item text as the console shows it. */
final class ConsoleHostRender {
    private ConsoleHostRender() {}

    static String lore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore == null ? "" : lore.lines().stream().map(ConsoleHost::render).collect(Collectors.joining("\n"));
    }
}
