// Stand-in for the Curios mod's API (top.theillusivec4.curios.api), reached by reflection; not the real mod.
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** An entity's curio slots by slot type. */
public class CuriosItemHandler {
    private final Map<String, CurioStacksHandler> curios = new LinkedHashMap<>();

    /**
     * Every entity here gets this fixed set of slot types and counts, while real Curios takes them
     * from slot registrations and data packs.
     */
    public CuriosItemHandler() {
        curios.put("back", new CurioStacksHandler(1));
        curios.put("belt", new CurioStacksHandler(1));
        curios.put("body", new CurioStacksHandler(1));
        curios.put("bracelet", new CurioStacksHandler(1));
        curios.put("charm", new CurioStacksHandler(1));
        curios.put("hands", new CurioStacksHandler(1));
        curios.put("head", new CurioStacksHandler(1));
        curios.put("necklace", new CurioStacksHandler(1));
        curios.put("ring", new CurioStacksHandler(2));
    }

    public Map<String, CurioStacksHandler> getCurios() {
        return curios;
    }

    /** The worn curios as a list of items tagged with their slot type and index, kept with the player's data. */
    public ListTag save(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        curios.forEach((type, handler) -> {
            for (int slot = 0; slot < handler.getStacks().getSlots(); slot++) {
                ItemStack stack = handler.getStacks().getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    CompoundTag tag = new CompoundTag();
                    tag.putString("Type", type);
                    tag.putInt("Slot", slot);
                    list.add(stack.save(registries, tag));
                }
            }
        });
        return list;
    }

    public void load(HolderLookup.Provider registries, ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            CurioStacksHandler handler = curios.get(tag.getString("Type"));
            int slot = tag.getInt("Slot");
            if (handler != null && slot >= 0 && slot < handler.getStacks().getSlots()) {
                handler.getStacks().setStackInSlot(slot, ItemStack.parseOptional(registries, tag));
            }
        }
    }
}
