/*
 * Requests the schedule for one day and turns the reply into a list of ScheduleInfo entries.
 * getScheduleData() builds the query URL, stores the callback in a shared field and hands the
 * request to VolleyRequest, which reports back through scheduleHandler. The handler parses a
 * successful reply into lists and passes it to the stored callback.
 */
package live.alice.red.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import live.alice.red.callback.ScheduleCallback;
import live.alice.red.http.VolleyRequest;
import live.alice.red.info.ScheduleInfo;
import live.alice.red.utils.QGame;
import live.alice.red.utils.SortComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleModel {
	private static ScheduleModel _instance;
	List<ScheduleInfo> lists;

	/**
	 * Only one callback is held. If a second request starts before the first answers, both replies
	 * go to the newer callback.
	 */
	ScheduleCallback mCallback;

	public static ScheduleModel getInstance() {
		if (_instance == null) {
			_instance = new ScheduleModel();
		}

		return _instance;
	}

	/**
	 * When yy is 0, the today string is sent as the date as it stands. Otherwise the date is
	 * yy-mm-rr without zero padding, so month 3 and day 5 end in "-3-5".
	 */
	public void getScheduleData(final int yy, final int mm, final int rr,
			final String today, final ScheduleCallback callback) {
		QGame.getInstance();
		mCallback = callback;
		String url;
		if (yy == 0) {
			url = ConfigModel.getInstance().current.mAppPrefix
					+ "/lobby/schedule?date=" + today + "&sessionid="
					+ CustomerModel.getInstance().getOwner().mSessionId;
		} else {
			url = ConfigModel.getInstance().current.mAppPrefix
					+ "/lobby/schedule?date=" + yy + "-" + mm + "-" + rr
					+ "&sessionid="
					+ CustomerModel.getInstance().getOwner().mSessionId;
		}

		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.addRequest(scheduleHandler, url, 1, true);
	}

	@SuppressLint("HandlerLeak")
	Handler scheduleHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Expects the response body under the "return" key of the message's data bundle.
			String result = msg.getData().getString("return");
			try {
				// 解析成jsonObject
				JSONObject jsonObject = new JSONObject(result);
				int res = QGame.getJsonInt(jsonObject, "result");
				// Only a result of 1 replaces lists and calls back. Any other result keeps the
				// previous list and skips the callback.
				if (res == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("info");
					lists = new ArrayList<ScheduleInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						ScheduleInfo scheduleInfo = new ScheduleInfo();
						JSONObject json = jsonArray.getJSONObject(i);
						if (scheduleInfo != null) {
							scheduleInfo.dealerId = QGame.getJsonInt(json,
									"dealer_id");
							scheduleInfo.headId = QGame.getJsonInt(json, "id");
							scheduleInfo.isStatus = QGame.getJsonInt(json,
									"is_line");
							scheduleInfo.mEndTime = QGame.getJsonString(json,
									"end_time");
							scheduleInfo.mStartTime = QGame.getJsonString(json,
									"start_time");
							scheduleInfo.mStreaming = QGame.getJsonString(json,
									"streaming");
							scheduleInfo.productId = QGame.getJsonInt(json,
									"product_id");
							scheduleInfo.roomId = QGame.getJsonInt(json,
									"room_id");
							lists.add(scheduleInfo);
						}
					}

					mCallback.onData(lists);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Null until the first successful reply.
	 */
	public List<ScheduleInfo> getLists() {
		return lists;
	}

	/**
	 * 对列表进行排序
	 * 
	 * @param list
	 */
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private void sortList(ArrayList<ScheduleInfo> list) {
		// Replaces lists with the entries of list grouped by isStatus into 0, 1 and every other
		// value, each group sorted with SortComparator. Statuses 2, 0, 1, 0 come out as 0, 0, 1,
		// 2. Collections.sort is stable, so entries the comparator finds equal keep their input
		// order.
		lists = new ArrayList<ScheduleInfo>();
		ArrayList<ScheduleInfo> zeroList = new ArrayList<ScheduleInfo>();
		ArrayList<ScheduleInfo> oneList = new ArrayList<ScheduleInfo>();
		ArrayList<ScheduleInfo> twoList = new ArrayList<ScheduleInfo>();
		for (int i = 0; i < list.size(); i++) {
			ScheduleInfo scheduleInfo = list.get(i);
			if (scheduleInfo.isStatus == 0) {
				zeroList.add(scheduleInfo);
			} else if (scheduleInfo.isStatus == 1) {
				oneList.add(scheduleInfo);
			} else {
				twoList.add(scheduleInfo);
			}
		}
		Comparator comp  = new SortComparator();
		Collections.sort(zeroList, comp);
		Collections.sort(oneList, comp);
		Collections.sort(twoList, comp);
		lists.addAll(zeroList);
		lists.addAll(oneList);
		lists.addAll(twoList);
	}
}
