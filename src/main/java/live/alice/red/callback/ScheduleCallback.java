/*
 * Listener whose only hook receives a list of schedule entries.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.ScheduleInfo;

public interface ScheduleCallback {
	public void onData(List<ScheduleInfo> list);
}
