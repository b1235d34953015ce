// Stand-in for DanmakuFlameMaster (master.flame.danmaku, a bullet-comment renderer; not served):
// the renderer's clock, a parameter of DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
