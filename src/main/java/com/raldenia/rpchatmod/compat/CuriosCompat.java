/*
 * Copies a player's Curios-slot items into NBT and writes them back later, reaching the Curios API
 * only through reflection so the class loads whether or not that mod is present. Both saveCurios
 * and restoreCurios resolve the player's curios inventory through resolveCuriosHandler, read its
 * map of slot type to stacks handler, and walk each handler's stacks by slot index. Restore looks
 * each saved entry up by the same slot-type key that save wrote. Reflective failures are
 * swallowed, so callers get an empty or partial result instead of an exception.
 */
package com.raldenia.rpchatmod.compat;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class CuriosCompat {
    private CuriosCompat() {}

    /**
     * Reports true only when the CuriosApi class can be loaded; any error while loading counts as
     * absent, not just a missing class.
     */
    public static boolean isLoaded() {
        try {
            Class.forName("top.theillusivec4.curios.api.CuriosApi");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns one compound per non-empty slot: SlotType holds the map key as text, Slot the index
     * and Item the saved stack. For example, a slot type with three slots where only index 2 is
     * filled adds a single entry with Slot 2. Entries are added as they are found and the catch
     * falls through to the return, so an exception midway returns the entries gathered before it.
     */
    public static ListTag saveCurios(ServerPlayer player) {
        ListTag saved = new ListTag();

        try {
            Optional<?> optionalHandler = resolveCuriosHandler(player);
            if (optionalHandler.isEmpty()) {
                return saved;
            }

            Object handler = optionalHandler.get();
            Method getCurios = handler.getClass().getMethod("getCurios");
            Object curiosObj = getCurios.invoke(handler);

            if (!(curiosObj instanceof Map<?, ?> curiosMap)) {
                return saved;
            }

            for (Map.Entry<?, ?> entry : curiosMap.entrySet()) {
                String slotType = String.valueOf(entry.getKey());
                Object stacksHandler = entry.getValue();

                Object stacks = invokeNoArg(stacksHandler, "getStacks");
                if (stacks == null) {
                    continue;
                }

                // A result that is not a Number throws ClassCastException here, which ends the
                // whole save through the outer catch.
                int slots = ((Number) invokeNoArg(stacks, "getSlots")).intValue();

                for (int slot = 0; slot < slots; slot++) {
                    ItemStack stack = (ItemStack) invoke(stacks,
                            "getStackInSlot",
                            new Class<?>[]{int.class},
                            slot);

                    if (stack == null || stack.isEmpty()) {
                        continue;
                    }

                    CompoundTag tag = new CompoundTag();
                    tag.putString("SlotType", slotType);
                    tag.putInt("Slot", slot);
                    tag.put("Item", stack.save(player.registryAccess(), new CompoundTag()));
                    saved.add(tag);
                }
            }
        } catch (Throwable ignored) {
        }

        return saved;
    }

    /**
     * Clears every slot first and then puts each saved stack back at its recorded type and index,
     * so a slot filled since the save ends up empty unless the save covers it. An entry is dropped
     * silently if its slot type is gone or its index is outside the current slot count. An
     * exception after clearing leaves only the stacks restored so far.
     */
    public static void restoreCurios(ServerPlayer player, ListTag saved) {
        if (saved == null) {
            return;
        }

        try {
            Optional<?> optionalHandler = resolveCuriosHandler(player);
            if (optionalHandler.isEmpty()) {
                return;
            }

            Object handler = optionalHandler.get();
            Method getCurios = handler.getClass().getMethod("getCurios");
            Object curiosObj = getCurios.invoke(handler);

            if (!(curiosObj instanceof Map<?, ?> curiosMap)) {
                return;
            }

            clearAllCurios(curiosMap);

            for (int i = 0; i < saved.size(); i++) {
                CompoundTag entry = saved.getCompound(i);
                String slotType = entry.getString("SlotType");
                int slot = entry.getInt("Slot");
                // parseOptional gives an empty stack instead of failing when the Item tag is
                // missing or unreadable.
                ItemStack stack = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Item"));

                Object stacksHandler = curiosMap.get(slotType);
                if (stacksHandler == null) {
                    continue;
                }

                Object stacks = invokeNoArg(stacksHandler, "getStacks");
                if (stacks == null) {
                    continue;
                }

                int slots = ((Number) invokeNoArg(stacks, "getSlots")).intValue();
                if (slot < 0 || slot >= slots) {
                    continue;
                }

                invoke(stacks,
                        "setStackInSlot",
                        new Class<?>[]{int.class, ItemStack.class},
                        slot,
                        stack);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each handler has its own try block, so a handler that fails to clear does not stop the
     * others.
     */
    private static void clearAllCurios(Map<?, ?> curiosMap) {
        for (Object stacksHandler : curiosMap.values()) {
            try {
                Object stacks = invokeNoArg(stacksHandler, "getStacks");
                if (stacks == null) {
                    continue;
                }

                int slots = ((Number) invokeNoArg(stacks, "getSlots")).intValue();

                for (int slot = 0; slot < slots; slot++) {
                    invoke(stacks,
                            "setStackInSlot",
                            new Class<?>[]{int.class, ItemStack.class},
                            slot,
                            ItemStack.EMPTY);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Throws if the API class or method is missing, and callers catch that. Curios for NeoForge
     * 1.21.1 returns a java.util.Optional; a null or any other result gives an empty Optional.
     */
    private static Optional<?> resolveCuriosHandler(ServerPlayer player) throws Exception {
        Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
        Method getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);

        // The method is static, so the target is null and the player goes in as the LivingEntity
        // argument.
        Object resolved = getCuriosInventory.invoke(null, player);

        if (resolved instanceof Optional<?> optional) {
            return optional;
        }

        return Optional.empty();
    }

    /**
     * getMethod finds only public methods, searched on the runtime class including inherited ones;
     * lookup and invocation errors propagate to the caller.
     */
    private static Object invokeNoArg(Object target, String methodName) throws Exception {
        return target.getClass().getMethod(methodName).invoke(target);
    }

    private static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) throws Exception {
        return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
    }
}
