// Stand-in for the Pehkui mod's API (virtuoel.pehkui.api), reached by reflection; not the real mod.
package virtuoel.pehkui.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public class ScaleType {
    private final Map<Entity, ScaleData> data = new WeakHashMap<>();

    public synchronized ScaleData getScaleData(Entity entity) {
        return data.computeIfAbsent(entity, e -> new ScaleData());
    }
}
