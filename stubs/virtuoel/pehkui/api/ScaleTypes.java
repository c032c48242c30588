// Stand-in for the Pehkui mod's API (virtuoel.pehkui.api), reached by reflection; not the real mod.
package virtuoel.pehkui.api;

public final class ScaleTypes {
    public static final ScaleType BASE = new ScaleType();

    private ScaleTypes() {}
}
