/*
 * Pairs a TextView with a long time value.
 */
package live.alice.red.info;

import android.widget.TextView;

public class CartListTimeInfo {
    public TextView tvTime;
    public long time;
}
