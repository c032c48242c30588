// Stand-in for the Curios mod's API (top.theillusivec4.curios.api), reached by reflection; not the real mod.
package top.theillusivec4.curios.api;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The slots of one curio type. */
public class CurioStacksHandler {
    private final Stacks stacks;

    public CurioStacksHandler(int slots) {
        this.stacks = new Stacks(slots);
    }

    public Stacks getStacks() {
        return stacks;
    }

    public static class Stacks {
        private final NonNullList<ItemStack> items;

        Stacks(int slots) {
            this.items = NonNullList.withSize(slots, ItemStack.EMPTY);
        }

        public int getSlots() {
            return items.size();
        }

        public ItemStack getStackInSlot(int slot) {
            return items.get(slot);
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            items.set(slot, stack);
        }
    }
}
