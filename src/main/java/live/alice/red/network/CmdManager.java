/*
 * Dispatches one pushed server command, chosen by the integer in its "id" field. In most branches
 * the "content" field is JSON text held inside a string, so it is parsed a second time. The chosen
 * fields are copied into a Bundle on a Message whose what equals the command id. Each message goes
 * to PokerActivity's mReshDataHandler and is dropped when PokerActivity.getInstance() returns
 * null. The event branch forwards the content string unparsed, and the auction branch reads its
 * fields without sending anything. The handler must read each Bundle with the key names and types
 * used for that what.
 */
package live.alice.red.network;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

import live.alice.red.ui.activity.PokerActivity;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdManager {
	public static String TAG = "CmdManager";
	/**
	 * Command ids matched against the "id" field of an incoming command; each is also the what of
	 * the Message it produces. CMD_ROOM_NEW has no branch in parseCmd, so a command with id 13 is
	 * ignored.
	 */
	public static int CMD_EVENT		= 1;
	public static int CMD_CHAT		= 11;
	public static int CMD_GIFT		= 12;
	public static int CMD_AUCTION	= 21;
	public static int CMD_POKER_RB	= 22;
	public static int CMD_ROOM_NEW	= 13;
	public static int CMD_LIKE_ZAN	= 15;
	
	/**
	 * Sub-command ids for card, product and betting updates, each handled in its own branch of
	 * parseCmd.
	 */
	public static int CMD_POKER_RB_CARD			= 221;
	public static int CMD_POKER_RB_PRODUCT		= 222;
	public static int CMD_POKER_RB_BETTING		= 223;
	
	/**
	 * These event codes share the numbers 11, 12 and 13 with CMD_CHAT, CMD_GIFT and CMD_ROOM_NEW,
	 * so code comparing them must know which kind of value it holds.
	 */
	public static int EVENT_POKER_RB_WIN		= 11;
	public static int EVENT_POKER_RB_LOSE		= 12;

	public static int EVENT_AUCTION_WIN			= 13;

	
	boolean isFirst = true;
	
	/**
	 * The chat, gift and like branches have no try block. A malformed content string or an
	 * unparseable time there is thrown to the caller, and messages already sent for earlier array
	 * elements stay sent. The other parsing branches print the exception and send nothing, and an
	 * id that matches no branch does nothing.
	 */
	public static void parseCmd(JSONObject json) throws Exception{
		int cmdid = QGame.getJsonInt(json, "id");
		if(cmdid == CMD_EVENT){
			// The event content is passed on as one raw string under "events"; it is not parsed
			// here.
			String cmdContent = QGame.getJsonString(json, "content");
			
			Message message = new Message();
			message.what = CMD_EVENT;
			Bundle bundle = new Bundle();
			bundle.putString("events", cmdContent);
			message.setData(bundle);
			// With no PokerActivity instance the message is not sent; every branch below makes the
			// same check.
			if (null != PokerActivity.getInstance()) {
				PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
			}
			
		}else if(cmdid == CMD_CHAT){
			String cmdContent = QGame.getJsonString(json, "content");
			
			// Content is a JSON array in string form. One Message is sent per element, in array
			// order, so a batch of three chat lines produces three messages.
			JSONArray jsonArray	= new JSONArray(cmdContent);
			int len				= jsonArray.length();
			for(int i = 0; i < len; ++i){
				JSONObject jsonMessage	= (JSONObject)jsonArray.opt(i);
				int cid					= QGame.getJsonInt(jsonMessage, "customerid");
				int type				= QGame.getJsonInt(jsonMessage, "type");
				String name				= QGame.getJsonString(jsonMessage, "name");
				String content			= QGame.getJsonString(jsonMessage, "content");
				String time				= QGame.getJsonString(jsonMessage, "time");
				// The time is parsed only for this log line and is forwarded as the original
				// string. "#.0000" keeps four decimals and drops a zero integer part, so 12.5 logs
				// as 12.5000 and 0.5 as .5000.
				DecimalFormat df = new DecimalFormat("#.0000");
				Log.d(TAG, df.format(Float.parseFloat(time))+":["+name+"]"+content);
				
				Message message = new Message();
				message.what = CMD_CHAT;
				Bundle bundle = new Bundle();
				bundle.putInt("cid", cid);
				bundle.putInt("type", type);
				bundle.putString("name", name);
				bundle.putString("content", content);
				bundle.putString("time", time);
				message.setData(bundle);
				if (null != PokerActivity.getInstance()) {
					PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
				}
			}
		}
        else if (cmdid == CMD_GIFT) {
            String cmdContent = QGame.getJsonString(json, "content");
            
            JSONArray jsonArray = new JSONArray(cmdContent);
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                // Each element is cast to JSONObject, so an element that is not an object throws
                // and ends the loop.
                JSONObject jsonMessage = (JSONObject) jsonArray.opt(i);
                int gift                = QGame.getJsonInt(jsonMessage, "gift");
                int num                 = QGame.getJsonInt(jsonMessage, "num");
                int fromId              = QGame.getJsonInt(jsonMessage, "fid");
                int toId                = QGame.getJsonInt(jsonMessage, "tid");
                int flag                = QGame.getJsonInt(jsonMessage, "flag");
                int result              = QGame.getJsonInt(jsonMessage, "result");
                String fromName         = QGame.getJsonString(jsonMessage, "fromName");
                String toName           = QGame.getJsonString(jsonMessage, "toName");
                String time             = QGame.getJsonString(jsonMessage, "time");

                DecimalFormat df = new DecimalFormat("#.0000");
                // toName appears only in this log line; the bundle carries fromName plus the
                // numeric ids.
                Log.d(TAG, df.format(Float.parseFloat(time)) + ":[" + fromName + "] 送给 [" + toName + "] 礼物");
                
                Message message = new Message();
                message.what = CMD_GIFT;
                Bundle bundle = new Bundle();
                bundle.putInt("fromId", fromId);
                bundle.putInt("toId", toId);
                bundle.putInt("gift", gift);
                bundle.putInt("num", num);
                bundle.putInt("flag", flag);
                bundle.putInt("result", result);
                bundle.putString("fromName", fromName);
                bundle.putString("time", time);

                message.setData(bundle);

                if (null != PokerActivity.getInstance()) {
                    PokerActivity.getInstance().mReshDataHandler
                            .sendMessage(message);
                }
            }
        }else if(cmdid == CMD_AUCTION){
			String cmdContent = QGame.getJsonString(json, "content");
			
			try{
				JSONObject jsonObject			= new JSONObject(cmdContent);
				int resultCmd					= QGame.getJsonInt(jsonObject, "result");
				// Only result 1 is read. The auction fields are parsed into locals, and no Message
				// is built for this command.
				if(resultCmd == 1){
					int roomId							= QGame.getJsonInt(jsonObject, "roomId");
					int version							= QGame.getJsonInt(jsonObject, "version");
					int state							= QGame.getJsonInt(jsonObject, "state");
					String streaming					= QGame.getJsonString(jsonObject, "streaming");
					String hand_streaming				= QGame.getJsonString(jsonObject, "hand_streaming");
					int winnerId						= QGame.getJsonInt(jsonObject, "winner_id");
					int recommendBid					= QGame.getJsonInt(jsonObject, "recommend_bid");
					int highestBid						= QGame.getJsonInt(jsonObject, "highest_bid");
					int countdown						= QGame.getJsonInt(jsonObject, "countdown");
					JSONObject productJsonObject			= QGame.getJsonObject(jsonObject, "product");
					// The null check skips the product fields when getJsonObject returns null for
					// "product".
					if(productJsonObject != null){
						int productId							= QGame.getJsonInt(productJsonObject, "id");
						int gems								= QGame.getJsonInt(productJsonObject, "gems");
						int originalPrice						= QGame.getJsonInt(productJsonObject, "original_price");
						int price								= QGame.getJsonInt(productJsonObject, "price");
						
					}
				}
			}catch (Exception j){
				j.printStackTrace();
			}
        } else if (cmdid == CMD_POKER_RB) {
            String cmdContent = QGame.getJsonString(json, "content");
            
            try {
                JSONObject jsonObject               = new JSONObject(cmdContent);
                int resultCmd                       = QGame.getJsonInt(jsonObject, "result");
                // A result other than 1 sends nothing for this update.
                if (resultCmd == 1) {
                    int roomId                          = QGame.getJsonInt(jsonObject, "roomId");
                    int version                         = QGame.getJsonInt(jsonObject, "version");
                    int state                           = QGame.getJsonInt(jsonObject, "state");
                    String prompt                       = QGame.getJsonString(jsonObject, "prompt");
                    // win is always 0 in this message; a win value from the server arrives only
                    // with CMD_POKER_RB_BETTING.
                    int win                             = 0;
                    int coolDown                        = QGame.getJsonInt(jsonObject, "coolDown");
                    int online                          = QGame.getJsonInt(jsonObject, "online");
                    int running                         = QGame.getJsonInt(jsonObject, "running");
                    int round                           = QGame.getJsonInt(jsonObject, "round");
                    // bets and fee are forwarded as strings and minBet and maxBet as ints, while
                    // CMD_POKER_RB_PRODUCT uses the same two bet key names with doubles.
                    String bets                         = QGame.getJsonString(jsonObject, "bets");
                    String fee                          = QGame.getJsonString(jsonObject, "fee");
                    String streaming                    = QGame.getJsonString(jsonObject, "streaming");
                    String handStreaming                = QGame.getJsonString(jsonObject, "hand_streaming");
                    int minBet                          = QGame.getJsonInt(jsonObject, "min_bet");
                    int maxBet                          = QGame.getJsonInt(jsonObject, "max_bet");
                    
                    if (null != PokerActivity.getInstance()) {
                        Message message = new Message();
                        message.what = CMD_POKER_RB;
                        Bundle bundle = new Bundle();
                        bundle.putInt("roomId", roomId);
                        bundle.putInt("version", version);
                        bundle.putInt("state", state);
                        bundle.putInt("coolDown", coolDown);
                        bundle.putInt("win", win);
                        bundle.putInt("round", round);
                        bundle.putString("bets", bets);
                        bundle.putInt("online", online);
                        bundle.putInt("running", running);
                        bundle.putInt("maxBet", maxBet);
                        bundle.putInt("minBet", minBet);
                        bundle.putString("fee", fee);
                        bundle.putString("prompt", prompt);
                        bundle.putString("streaming", streaming);
                        bundle.putString("handStreaming", handStreaming);
                        
                        message.setData(bundle);
                        PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
                    }
                }
            } catch (Exception j) {
                j.printStackTrace();
            }

        }

		else if(cmdid == CMD_POKER_RB_CARD){
			String cmdContent = QGame.getJsonString(json, "content");
			
			try{
				JSONObject jsonobject	= new JSONObject(cmdContent);
				ArrayList<Integer> arrayListCard	= new ArrayList<Integer>();
				// optInt turns any element that is not a number into 0, so the list gets exactly
				// one entry per array element.
				JSONArray jsonArray		= QGame.getJsonArray(jsonobject, "cards");
				int len					= jsonArray.length();
				for(int i = 0; i < len; i++){
					arrayListCard.add(jsonArray.optInt(i));
				}
				
				if (null != PokerActivity.getInstance()) {
					Message message = new Message();
					message.what = CMD_POKER_RB_CARD;
					Bundle bundle = new Bundle();
					bundle.putIntegerArrayList("cards", arrayListCard);
					message.setData(bundle);
					PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
				}
			}catch (Exception j){
				j.printStackTrace();
			}
		}
		else if(cmdid == CMD_POKER_RB_PRODUCT){
			String cmdContent = QGame.getJsonString(json, "content");
			
			try{
				JSONObject jsonObject				= new JSONObject(cmdContent);
				// Bets are read as doubles and stored with putDouble under minBet and maxBet, so
				// the receiver must read those keys as doubles for this what.
				double min_bet						= QGame.getJsonDouble(jsonObject, "base_min_bet");
				double base_max_bet					= QGame.getJsonDouble(jsonObject, "base_max_bet");
				int version							= QGame.getJsonInt(jsonObject, "version");
				int productId						= 0;
				int productPrice					= 0;
				int productOriginalPrice			= 0;
				String productName					= "";
				// getJSONArray throws when "current" is missing, and the catch below prints that.
				// Each element overwrites the product fields, so only the last one is sent: with
				// two entries the second wins, and an empty array sends id 0, price 0 and an empty
				// name.
				JSONArray jsonArrayCurrent			= jsonObject.getJSONArray("current");
                for (int i = 0; i < jsonArrayCurrent.length(); i++) {
                    JSONObject jsonj = (JSONObject) jsonArrayCurrent.get(i);
                    if(jsonj != null){
                        productId							= QGame.getJsonInt(jsonj, "id");
                        productName							= QGame.getJsonString(jsonj, "name");
                        productPrice						= QGame.getJsonInt(jsonj, "price");
                        productOriginalPrice				= QGame.getJsonInt(jsonj, "original_price");
                    }
                }
				
				
				if (null != PokerActivity.getInstance()) {
					Message message = new Message();
					message.what = CMD_POKER_RB_PRODUCT;
					Bundle bundle = new Bundle();
					bundle.putDouble("minBet", min_bet);
					bundle.putDouble("maxBet", base_max_bet);
					bundle.putInt("productId", productId);
					bundle.putInt("productPrice", productPrice);
					bundle.putInt("originalPrice", productOriginalPrice);
					bundle.putInt("version", version);
					bundle.putString("productName", productName);
					message.setData(bundle);
					PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
				}
			}catch (Exception j){
				j.printStackTrace();
			}
		}else if(cmdid == CMD_POKER_RB_BETTING){
			String cmdContent = QGame.getJsonString(json, "content");
			
			try{
				JSONObject jsonObject			= new JSONObject(cmdContent);
				int cid							= QGame.getJsonInt(jsonObject, "cid");
				int time						= QGame.getJsonInt(jsonObject, "time");
				int win							= QGame.getJsonInt(jsonObject, "win");
				int betting						= QGame.getJsonInt(jsonObject, "bet");
				// color is read only when bet is positive, and -1 marks no bet; for example, bet 0
				// sends color -1 whatever the server put in that field.
				int selfColor					= -1;
				if (betting>0) {
					selfColor	= QGame.getJsonInt(jsonObject, "color");
				}
				int balance						= QGame.getJsonInt(jsonObject, "balance");
				int version						= QGame.getJsonInt(jsonObject, "version");
				
				if (null != PokerActivity.getInstance()) {
					Message message = new Message();
					message.what = CMD_POKER_RB_BETTING;
					Bundle bundle = new Bundle();
					bundle.putInt("cid", cid);
					bundle.putInt("time", time);
					bundle.putInt("color", selfColor);
					bundle.putInt("win", win);
					bundle.putInt("bet", betting);
					bundle.putInt("balance", balance);
					bundle.putInt("version", version);
					message.setData(bundle);
					PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
				}
			}catch (Exception j){
				j.printStackTrace();
			}
		}
		else if(cmdid == CMD_LIKE_ZAN){
			String cmdContent = QGame.getJsonString(json, "content");
			// Only count is forwarded. Unparseable content here is thrown to the caller.
			JSONObject jsonObject			= new JSONObject(cmdContent);
			int count						= QGame.getJsonInt(jsonObject, "count");

			if (null != PokerActivity.getInstance()) {
				Message message = new Message();
				message.what = CMD_LIKE_ZAN;
				Bundle bundle = new Bundle();
				bundle.putInt("count", count);
				message.setData(bundle);
				PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
			}

		}
	}
}
