// Stand-in for the Curios mod's API (top.theillusivec4.curios.api), reached by reflection; not the real mod.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class CuriosApi {
    private static final Map<LivingEntity, CuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    /** The entity's curios, as Curios for NeoForge 1.21.1 returns them. */
    public static synchronized Optional<CuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new CuriosItemHandler()));
    }
}
