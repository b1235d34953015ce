package live.alice.red.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.http.VolleyRequest;
import live.alice.red.info.ChatUserInfo;
import live.alice.red.utils.FileUtil;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QTableName;
import live.alice.red.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天室用户信息
 */
public class ChatUserModel {
	 private static ChatUserModel _instance;
	 List<ChatUserInfo> lists = new ArrayList<ChatUserInfo>();
	public static ChatUserModel instance() {
		if (_instance == null) {
			_instance = new ChatUserModel();
		}
		return _instance;
	}

	/**
	 * Caches the raw response, in the file of the id it was asked for (the request's attachment),
	 * only when it is JSON and no cache file exists yet. It is parsed either way.
	 */
	Handler chatUserDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("return");
			if (StringUtils.isJson(result)) {
				String fileName = (String) msg.getData().getSerializable("attachment");
				boolean exists = FileUtil.instance().existsFile(fileName);
				if (!exists) {
					FileUtil.instance().writeFile(fileName ,result);
				}
			}
			parseData(result);
		}
	};
	public void getData(int cid) {
		// One cache file per id. Once it exists, no request is made for that id, so this code
		// never refreshes the cached user data.
		String fileName = QTableName.CHAT_PLAYER_TABLE_NAME + cid;
		boolean exists = FileUtil.instance().existsFile(fileName);
		if (exists) {
			String string = FileUtil.instance().readFile(fileName);
			parseData(string);
		} else {
			String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/get-customer?cid="+ cid +"&sessionid="+ CustomerModel.getInstance().getOwner().mSessionId;
			VolleyRequest volleyRequest = new VolleyRequest(fileName);
			volleyRequest.addRequest(chatUserDataHandler, url, 1, true);
		}
	}

	public List<ChatUserInfo> getLists() {
		return lists;
	}

	/**
	 * Replaces lists with the users of this reply. A reply that is not an array leaves lists as it
	 * was; a parse error in an entry stops the loop, keeps the entries before it, and is swallowed.
	 */
	void parseData(String result) {
		try {
            JSONArray jsonArray=new JSONArray(result);
			lists.clear();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = (JSONObject) jsonArray.opt(i);
				ChatUserInfo info = new ChatUserInfo();
				info.cid = QGame.getJsonInt(json,"id");
				info.mName = QGame.getJsonString(json,"nickname");
				info.mCoins = QGame.getJsonInt(json,"coin");
				info.mAuctions = QGame.getJsonInt(json,"auctions");
				info.mWon = QGame.getJsonInt(json,"won");
				info.mGems = QGame.getJsonInt(json,"gems");
				info.headerUrl = QGame.getJsonString(json,"portrait");
				lists.add(info);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Linear search by cid. Returns "" when the user is not found.
	 */
	public String getUserData(int cid) {
		if ((lists != null) && (lists.size() > 0)) {
			for (int i = 0; i < lists.size(); i++) {
				ChatUserInfo chatUserInfo = lists.get(i);
				if (cid == lists.get(i).cid) {
					return chatUserInfo.headerUrl;
				}
			}
		}
		return "";
	}
}
