package com.raldenia.rpchatmod.util;

import java.util.Arrays;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Helpers for reading and writing ItemStack data.
 * <p>
 * "Name"/"Lore" are stored as vanilla components; everything else goes into
 * the single {@code DataComponents.CUSTOM_DATA} compound. All writes are
 * ignored for null or empty stacks.
 */
public final class ItemDataHelper {

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private ItemDataHelper() {}

    // --------------- Vanilla components ---------------

    /**
     * Sets (or replaces) the item's custom name.
     */
    public static void setCustomName(ItemStack stack, Component name) {
        if (stack == null || stack.isEmpty()) return;
        stack.set(DataComponents.CUSTOM_NAME, name);
    }

    /**
     * Sets (or replaces) the item's lore lines.
     */
    public static void setLore(ItemStack stack, List<Component> lines) {
        if (stack == null || stack.isEmpty()) return;
        stack.set(DataComponents.LORE, new ItemLore(lines));
    }

    /**
     * Varargs convenience over {@link #setLore(ItemStack, List)}.
     */
    public static void setLore(ItemStack stack, Component... lines) {
        setLore(stack, Arrays.asList(lines));
    }

    /**
     * Makes a player head show the stored head profile (its "Id" and "Name").
     */
    public static void setHeadProfile(ItemStack stack, CompoundTag profile) {
        if (stack == null || stack.isEmpty() || profile == null || !profile.hasUUID("Id")) return;
        stack.set(DataComponents.PROFILE, new ResolvableProfile(new GameProfile(profile.getUUID("Id"), profile.getString("Name"))));
    }

    // --------------- Custom data tag ---------------

    /**
     * Returns a <b>copy</b> of the item's current {@code DataComponents.CUSTOM_DATA}
     * compound, or an empty compound if none is set. Mutating the result does not
     * affect the stack until you call {@link #setCustomData(ItemStack, CompoundTag)}.
     */
    public static CompoundTag getCustomData(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return new CompoundTag();
        // Absence yields the empty default, so the copy below never sees null.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag();
    }

    /**
     * Replaces the item's entire custom data compound.
     */
    public static void setCustomData(ItemStack stack, CompoundTag tag) {
        if (stack == null || stack.isEmpty()) return;
        // A null tag stores an empty compound rather than clearing the component.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag == null ? new CompoundTag() : tag));
    }

    /**
     * Returns true if the item has any custom data stored.
     */
    public static boolean hasCustomData(ItemStack stack) {
        // This tests contents, not presence, so an empty compound counts as no data.
        return stack != null && !stack.isEmpty() && !getCustomData(stack).isEmpty();
    }

    // --------------- Key-level write ---------------

    public static void putString(ItemStack stack, String key, String value) {
        // Every put works on a copy, so the write-back below is what makes the change reach the
        // stack. For a null or empty stack the copy is a fresh compound and the write-back is
        // ignored, so the call does nothing.
        CompoundTag tag = getCustomData(stack);
        tag.putString(key, value);
        setCustomData(stack, tag);
    }

    public static void putBoolean(ItemStack stack, String key, boolean value) {
        CompoundTag tag = getCustomData(stack);
        tag.putBoolean(key, value);
        setCustomData(stack, tag);
    }

    public static void putInt(ItemStack stack, String key, int value) {
        CompoundTag tag = getCustomData(stack);
        tag.putInt(key, value);
        setCustomData(stack, tag);
    }

    public static void putLong(ItemStack stack, String key, long value) {
        CompoundTag tag = getCustomData(stack);
        tag.putLong(key, value);
        setCustomData(stack, tag);
    }

    public static void putTag(ItemStack stack, String key, CompoundTag value) {
        CompoundTag tag = getCustomData(stack);
        tag.put(key, value);
        setCustomData(stack, tag);
    }

    /** Removes a single key from the item's custom data. */
    public static void remove(ItemStack stack, String key) {
        // The compound is written back even if the key was absent. Removing the last key leaves an
        // empty compound set, not an unset component.
        CompoundTag tag = getCustomData(stack);
        tag.remove(key);
        setCustomData(stack, tag);
    }
}
