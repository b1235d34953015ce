/*
 * Holds one scheduled session with its times, product, room, stream and status code.
 */
package live.alice.red.info;

import live.alice.red.utils.CompLevel;

public class ScheduleInfo implements CompLevel
{
    public int headId;
    public String mStartTime;
    public String mEndTime;
    public int productId;
    public int roomId;
    public String mStreaming;
    public int isStatus; //0即将开始 1已开始 2已结束
    public int dealerId;

    /**
     * Returns a constant 0, so every instance reports the same sort value.
     */
    @Override
    public int getSort() {
        return 0;
    }

    @Override
    public void setSort(int sort) {

    }
}
