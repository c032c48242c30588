// Stand-in for the Pehkui mod's API (virtuoel.pehkui.api), reached by reflection; not the real mod.
package virtuoel.pehkui.api;

/** One entity's scale of one type. */
public class ScaleData {
    private float targetScale = 1.0F;

    public float getTargetScale() {
        return targetScale;
    }

    public void setTargetScale(float targetScale) {
        this.targetScale = targetScale;
    }
}
