// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        return items;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    /** The stand-in has no client to send slot changes to. */
    public void broadcastChanges() {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * A pickup click: left takes or places the whole stack, right takes half or places one. A
     * double click (PICKUP_ALL) fills the carried stack from every slot holding the same item.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks outside the slots, such as -999, do nothing here; the game drops the carried
        // stack for them.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        if (clickType == ClickType.PICKUP_ALL) {
            for (Slot slot : slots) {
                ItemStack stack = slot.getItem();
                if (!carried.isEmpty() && ItemStack.isSameItemSameComponents(stack, carried) && canTakeItemForPickAll(carried, slot)) {
                    int take = Math.min(stack.getCount(), carried.getMaxStackSize() - carried.getCount());
                    carried.grow(take);
                    stack.shrink(take);
                    slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
                }
            }
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (inSlot.isEmpty()) {
                return;
            }
            int take = button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount();
            carried = inSlot.copyWithCount(take);
            inSlot.shrink(take);
            slot.set(inSlot.isEmpty() ? ItemStack.EMPTY : inSlot);
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            // No slot placement check or per-slot stack limit applies, unlike the game's
            // Slot.mayPlace and Slot.getMaxStackSize.
            int room = carried.getMaxStackSize() - inSlot.getCount();
            int put = Math.min(room, button == 1 ? 1 : carried.getCount());
            slot.set(carried.copyWithCount(inSlot.getCount() + put));
            carried.shrink(put);
            if (carried.isEmpty()) {
                carried = ItemStack.EMPTY;
            }
        } else {
            slot.set(carried);
            carried = inSlot;
        }
    }

    /** On close, the carried stack goes back to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) {
            player.drop(carried, false);
        }
        carried = ItemStack.EMPTY;
    }
}
