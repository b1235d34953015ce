// Stand-in for DanmakuFlameMaster (master.flame.danmaku, a bullet-comment renderer; not served):
// a list of danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final ArrayList<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return mItems;
    }
}
