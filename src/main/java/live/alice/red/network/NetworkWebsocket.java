package live.alice.red.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import live.alice.red.AGApplication;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.model.CustomerModel;
import live.alice.red.ui.activity.PokerActivity;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkWebsocket implements Network {
    public static String TAG = "NetworkWebsocket";

    public static final int MT2NT = 0x01;
    public static final int MT2NT_INIT = 0x01;
    public static final int MT2NT_CONNECT = 0x02;
    public static final int MT2NT_DISCONNECT = 0x03;
    public static final int MT2NT_RECEIVE = 0x04;
    public static final int MT2NT_SEND = 0x05;
    public static final int MT2NT_ERROR = 0x06;

    public static final int NT2MT = 0x02;
    public static final int NT2MT_INIT = 0x01;
    public static final int NT2MT_CONNECT = 0x02;
    public static final int NT2MT_DISCONNECT = 0x03;
    public static final int NT2MT_RECEIVE = 0x04;
    public static final int NT2MT_SEND = 0x05;
    public static final int NT2MT_ERROR = 0x06;

    /**
     * Values of the incoming and outgoing "cmd" field; the gift and bet values double as
     * Message.what codes for the poker screen.
     */
    public static final int CMD_ONCONNECTED = 1;
    public static final int CMD_CUSTOMER_ENTER = 2;
    public static final int CMD_ACTION_CMDS = 3;
    public static final int CMD_CHAT_SAY  = 4;
    public static final int CMD_GIFT_SEND  = 5;
    public static final int CMD_POKERRB_BET  = 6;
    public static final int CMD_LIKE_ZAN = 7;
    public static final int CMD_CUSTOMER_LEAVE = 9;

    public static final int DEFAULT_NETWORK_BUFFER_SIZE = 512;

    public static final int RESULT_FD2C_FEP_OK = 0x0000;
    public static final int RESULT_FD2C_FEP_SERVER_BUSY = 0x0001;
    public static final int RESULT_FD2C_FEP_FULL = 0x0002;
    public static final int RESULT_FD2C_FEP_INVALID_USERDATA = 0x0003;
    public static final int RESULT_FD2C_FEP_USERDATA_TIMEOUT = 0x0004;
    public static final int RESULT_FD2C_FEP_WRONGVERSION = 0x0005;

    public static final int RESULT_D2F2C_LOGIN_OK = 0x0000;
    public static final int RESULT_D2F2C_LOGIN_SERVER_BUSY = 0x0001;
    public static final int RESULT_D2F2C_LOGIN_FULL = 0x0002;
    public static final int RESULT_D2F2C_LOGIN_INVALID_USERDATA = 0x0003;
    public static final int RESULT_D2F2C_LOGIN_USERDATA_TIMEOUT = 0x0004;
    public static final int RESULT_D2F2C_LOGIN_ACCOUNT_BANNED = 0x0005;
    public static final int RESULT_D2F2C_LOGIN_WRONG_EXECUTION = 0x0006;

    /**
     * Replaced on every Connect and set to null by CloseSocket.
     */
    private WebSocketClient mWebSocketClient;

    /**
     * Overwritten by Connect before the client is built from it.
     */
    private String mAddress = "ws://192.168.0.134:8889";

    public NetworkWebsocket() {}

    /**
     * Connects immediately; a malformed address throws URISyntaxException from here.
     */
    public NetworkWebsocket(String address, int port) throws URISyntaxException {
        Connect(address, port);
    }

    public void Connect(String address, int port) throws URISyntaxException {

        // CloseSocket nulls the field even when close throws, so the null check below always
        // passes and a fresh client is built.
        if (mWebSocketClient != null) {
            CloseSocket();
        }
        // Cancels a reconnect broadcast still pending from an earlier close, since a new
        // connection is starting now.
        handlerSocket.removeCallbacks(socketRunnable);
        mAddress = "ws://" + address + ":" + port;
        if (mWebSocketClient == null) {
            mWebSocketClient = new WebSocketClient(new URI(mAddress)) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.v("webSocketClient", "open= opened connection");
                    // Only the first open after a flagged close announces itself; clearing the
                    // flag also stops socketRunnable from broadcasting.
                    if (QPlayer.getInstance().isFirstClose) {
                        Intent intent = new Intent(BroadcastInfo.OPEN_SOCKET);
                        AGApplication.getAppContext().sendBroadcast(intent);
                        QPlayer.getInstance().isFirstClose = false;
                        handlerSocket.removeCallbacks(socketRunnable);
                    }
                }

                @Override
                public void onMessage(String message) {
                    Log.v("webSocketClient ", "onMessage= " + message);
                    try {
                        // Text arriving while the socket is not open is ignored; parse errors are
                        // printed, not rethrown.
                        if (mWebSocketClient.isOpen()) {
                            DispatchMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Posted to handlerSocket, which runs on the thread that created this object,
                    // not the client's thread.
                    handlerSocket.postDelayed(socketRunnable, 5000);

                }

                @Override
                public void onError(Exception e) {
                    // If onClose also posts, socketRunnable removes the queued duplicate when it
                    // first runs.
                    handlerSocket.postDelayed(socketRunnable, 5000);

                    if (mWebSocketClient != null) mWebSocketClient.close();
                    Log.v("webSocketClient", "err= " + e.getMessage());
                }
            };
        }

        (new Thread(){
            // Started on a separate thread so Connect returns at once; exceptions there are only
            // logged and never reach the caller.
            @Override
            public void run() {
                if (mWebSocketClient != null) {
                    try {
                        mWebSocketClient.connect();
                    } catch (Exception e) {
                        Log.v("webSocketClient", "webSocketClient exception=" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void OnConnect(String address, int port) {}

    /**
     * The field is cleared in finally even when close throws, so a later Connect always starts
     * from no client.
     */
    public void CloseSocket() {
        try {
            if (mWebSocketClient != null)
                mWebSocketClient.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            mWebSocketClient = null;
        }
    }

    boolean isFirstClose = false;
    Handler handlerSocket = new Handler();

    // broadcasts a reconnect request if the socket has not reopened in time
    Runnable socketRunnable=new Runnable() {

        @Override
        public void run() {
            // Drops any other queued copy, so a close followed by an error yields one broadcast
            // per run.
            handlerSocket.removeCallbacks(this);

            // Broadcasts only while the shared flag is set; onOpen clears it, so a reopened socket
            // suppresses the request.
            if (QPlayer.getInstance().isFirstClose) {
                Intent intent = new Intent(BroadcastInfo.CONNECT_SOCKET);
                AGApplication.getAppContext().sendBroadcast(intent);
            }
        }
    };

    /**
     * Same routing as NetworkSocket's handler, keyed on this class's NT2MT codes and bound to the
     * constructing thread's Looper.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message hmsg) {
            super.handleMessage(hmsg);
            if (hmsg.what == NetworkWebsocket.NT2MT_RECEIVE) {
                String msg = (String) hmsg.obj;
                try {
                    DispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (hmsg.what == NetworkWebsocket.NT2MT_CONNECT) {
                Bundle data = hmsg.getData();

                String address = data.getString("Address");
                int port = data.getInt("Port");

                OnConnect(address, port);

            } else if (hmsg.what == NetworkWebsocket.NT2MT_ERROR) {
                Bundle data = hmsg.getData();
                int error = data.getInt("ErrorCode", 0);
            }
        }
    };

    public void DispatchMessage(String msg) throws Exception {
        // Malformed text throws to the caller; onMessage prints it.
        JSONObject jsonObject=new JSONObject(msg);
        int cmd = QGame.getJsonInt(jsonObject, "cmd");
        if (cmd == CMD_ONCONNECTED) {
            CustomerModel.CustomerData customerData = CustomerModel.getInstance().getOwner();

            // The room-enter reply adds language and session: for id 7, room 3, type 1, language 2
            // and session abc it sends
            // {"cmd":2,"cid":7,"roomId":3,"roomType":1,"language":2,"sessionId":"abc"}, with only
            // the session quoted.
            SendMessage("{\"cmd\":"
                    + String.valueOf(CMD_CUSTOMER_ENTER) +",\"cid\":"
                    + String.valueOf(customerData.mId) +",\"roomId\":"
                    + String.valueOf(customerData.mRoomId) + ",\"roomType\":"
                    + String.valueOf(customerData.mRoomType)
                    + ",\"language\":"+String.valueOf(QGame.getInstance().mLangId)
                    + ",\"sessionId\":\"" + customerData.mSessionId +"\"}");
        }else if(cmd==CMD_CUSTOMER_LEAVE){
            // Leave notices are broadcast app-wide and skip the result and cmds handling below.
            Intent intent = new Intent(BroadcastInfo.CMD_CUSTOMER_LEAVE);
            AGApplication.getAppContext().sendBroadcast(intent);
        }
        else {
            // Gift and bet results reach the poker screen only if its instance exists;
            // Message.what reuses the command number so that handler can tell them apart.
            if (cmd == CMD_GIFT_SEND) {// gift result
                int result = QGame.getJsonInt(jsonObject, "result");
                int balance = QGame.getJsonInt(jsonObject, "balance");
                if (PokerActivity.getInstance() != null) {
                    Message message = new Message();
                    message.what = CMD_GIFT_SEND;
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", result);
                    bundle.putInt("balance", balance);
                    message.setData(bundle);
                    PokerActivity.getInstance().mReshDataHandler.sendMessage(message);
                }
            } else if (cmd == CMD_POKERRB_BET) {// bet result
                int result = QGame.getJsonInt(jsonObject, "result");
                int balance = QGame.getJsonInt(jsonObject, "balance");
                String fee = QGame.getJsonString(jsonObject, "fee");
                String message = QGame.getJsonString(jsonObject, "message");
                if (PokerActivity.getInstance() != null) {
                    Message hmsg = new Message();
                    hmsg.what = CMD_POKERRB_BET;
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", result);
                    bundle.putInt("balance", balance);
                    bundle.putString("fee", fee);
                    bundle.putString("message", message);
                    hmsg.setData(bundle);
                    PokerActivity.getInstance().mReshDataHandler.sendMessage(hmsg);
                }
            }
            // Runs for every command except 1 and 9, including gift and bet replies, so a reply
            // with result 1 and a cmds list is handled both ways.
            try {
                if (QGame.getJsonInt(jsonObject, "result") == 1) {

                    String strCmds = QGame.getJsonString(jsonObject, "cmds");
                    // An empty cmds string is skipped because the JSONArray constructor would
                    // throw on it.
                    if (!strCmds.equals("")) {

                        JSONArray jsonArray = new JSONArray(strCmds);

                        Log.v("cmds==", QGame.getJsonString(jsonObject, "cmds"));
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = (JSONObject) jsonArray.opt(i);
                            CmdManager.parseCmd(json);
                        }
                        if (len > 0) {
                            Log.d(TAG, "MSG length:" + String.valueOf(len));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("RECV:", msg);
    }

    public void SendMessage(String msg) throws Exception {
        // Text is sent only while open; otherwise it is discarded without error.
        if (mWebSocketClient.isOpen()) {
            mWebSocketClient.send(msg);
        }
    }

}
