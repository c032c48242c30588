package com.raldenia.rpchatmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import consolehost.ConsoleHost;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** The console host on a fresh world folder, driven line by line as a person would type them. */
public abstract class HostTestBase {
    @TempDir
    protected Path world;
    protected ConsoleHost host;
    /** Every line the console printed. */
    protected final List<String> console = new ArrayList<>();

    @BeforeEach
    void startHost() {
        host = new ConsoleHost(world, console::add);
    }

    @AfterEach
    void stopHost() {
        host.server().stop();
    }

    protected void lines(String... lines) {
        for (String line : lines) {
            host.handle(line);
        }
    }

    protected ServerPlayer player(String name) {
        return host.player(name);
    }

    /** The item in that slot of the chest menu the player has open. */
    protected ItemStack menuSlot(String name, int slot) {
        return ((ChestMenu) player(name).containerMenu).getContainer().getItem(slot);
    }

    /** The item's lore lines as the console shows them, one a line. */
    protected static String lore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore == null ? "" : lore.lines().stream().map(ConsoleHost::render).collect(Collectors.joining("\n"));
    }

    /** The last message the player received, whole. */
    protected Component lastMessage(String name) {
        List<Component> messages = player(name).getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    protected String last(String name) {
        Component message = lastMessage(name);
        return message == null ? "" : ConsoleHost.render(message);
    }

    /** Everything the player received, one rendered message a line. */
    protected String all(String name) {
        return player(name).getMessages().stream().map(ConsoleHost::render).collect(Collectors.joining("\n"));
    }

    /** The first part of the message whose text contains the given text, with the style it shows in. */
    protected Component part(Component message, String text) {
        return message.toFlatList().stream().filter(p -> p.getString().contains(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no part with " + text + " in " + ConsoleHost.render(message)));
    }

    protected int color(Component message, String text) {
        return part(message, text).getStyle().getColor().getValue();
    }

    protected void clear() {
        host.server().getPlayerList().getPlayers().forEach(p -> p.getMessages().clear());
        console.clear();
    }
}
