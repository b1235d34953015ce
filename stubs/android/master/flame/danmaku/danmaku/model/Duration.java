// Stand-in for DanmakuFlameMaster (master.flame.danmaku, a bullet-comment renderer; not served):
// how long a danmaku stays on screen. The plain stand-in renderer does not scroll, so only the factor is kept.
package master.flame.danmaku.danmaku.model;

public class Duration {
    private float mFactor = 1.0f;

    public void setFactor(float factor) {
        mFactor = factor;
    }
}
