// Stand-in for the Curios mod's API (top.theillusivec4.curios.api), reached by reflection; not the real mod.
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** An entity's curio slots by slot type. */
public class CuriosItemHandler {
    private final Map<String, CurioStacksHandler> curios = new LinkedHashMap<>();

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
}
