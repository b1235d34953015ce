// Stand-in for DanmakuFlameMaster (master.flame.danmaku, a bullet-comment renderer; not served):
// one bullet comment.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public Duration duration = new Duration();

    private final int mType;
    private long mTime;

    /**
     * The stub stores the type it is given; the library's BaseDanmaku is abstract, and each
     * subclass reports its own type.
     */
    public BaseDanmaku(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
