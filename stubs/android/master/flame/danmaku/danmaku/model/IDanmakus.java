// Stand-in for DanmakuFlameMaster (master.flame.danmaku, a bullet-comment renderer; not served):
// a set of danmakus, as a parser returns it.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    Collection<BaseDanmaku> getCollection();
}
