/*
 * Front end for a plain-socket connection whose I/O runs on a NetworkThread started by the
 * constructor. Connect and Disconnect only queue Message objects to that thread, and SendMessage
 * queues raw text on it. The thread reports back through the handler field, whose receive branch
 * feeds DispatchMessage. That method parses each JSON reply and either answers the connect notice
 * with a room-enter request or hands the listed commands to CmdManager.
 */
package live.alice.red.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import live.alice.red.model.CustomerModel;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSocket implements Network{
    public static String TAG = "NetworkSocket";

    /**
     * Outbound codes match the ones NetworkThread.handleMessage switches on, and the NT2MT set
     * below reuses the same numbers, so direction is told only by which side receives the message.
     */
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

    public static final int CMD_ONCONNECTED = 1;
    public static final int CMD_CUSTOMER_ENTER = 2;
    public static final int CMD_ACTION_CMDS = 3;

    public static final int DEFAULT_NETWORK_BUFFER_SIZE = 512;

    public static final int RESULT_FD2C_FEP_OK					= 0x0000;
    public static final int RESULT_FD2C_FEP_SERVER_BUSY			= 0x0001;
    public static final int RESULT_FD2C_FEP_FULL					= 0x0002;
    public static final int RESULT_FD2C_FEP_INVALID_USERDATA		= 0x0003;
    public static final int RESULT_FD2C_FEP_USERDATA_TIMEOUT		= 0x0004;
    public static final int RESULT_FD2C_FEP_WRONGVERSION			= 0x0005;

    public static final int RESULT_D2F2C_LOGIN_OK					= 0x0000;
    public static final int RESULT_D2F2C_LOGIN_SERVER_BUSY		= 0x0001;
    public static final int RESULT_D2F2C_LOGIN_FULL				= 0x0002;
    public static final int RESULT_D2F2C_LOGIN_INVALID_USERDATA	= 0x0003;
    public static final int RESULT_D2F2C_LOGIN_USERDATA_TIMEOUT	= 0x0004;
    public static final int RESULT_D2F2C_LOGIN_ACCOUNT_BANNED		= 0x0005;
    public static final int RESULT_D2F2C_LOGIN_WRONG_EXECUTION	= 0x0006;

    private NetworkThread _networkThread = null;

    Handler handlerTime = new Handler();

    public  NetworkSocket()
    {
        // Field initialisers run before this body, so handler already exists when passed; the
        // thread starts at once and outlives any single connection.
        _networkThread=new NetworkThread(handler);
        (new Thread(_networkThread)).start();
    }

    public void Connect(String address, int port) {
        {
            Message hmsg = new Message();
            hmsg.what= MT2NT_CONNECT;

            Bundle data=new Bundle();
            // Keys "Address" and "Port" must match what NetworkThread.handleMessage reads.
            data.putString("Address", address);
            data.putInt("Port",port);
            hmsg.setData(data);

            _networkThread.sendMessage(hmsg);
        }

        Log.i("Connect To Server --> ", address+" : "+port);
    }

    public void CloseSocket() {
    }

    public void OnConnect(String address, int port)
    {

    }

    public void Disconnect() {
        {
            Message hmsg = new Message();
            hmsg.what = MT2NT_DISCONNECT;
            // The thread's stored address and port are not cleared, so its retry branch still sees
            // a positive port.
            _networkThread.sendMessage(hmsg);
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that constructed this object.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message hmsg) {
            super.handleMessage(hmsg);
            if (hmsg.what == NT2MT_RECEIVE)
            {
                String msg=(String)hmsg.obj;
                try {
                    DispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (hmsg.what == NT2MT_CONNECT)
            {
                Bundle data=hmsg.getData();

                String address = data.getString("Address");
                int port = data.getInt("Port");

                OnConnect(address, port);

            } else if (hmsg.what == NT2MT_ERROR)
            {
                Bundle data=hmsg.getData();
                int error = data.getInt("ErrorCode", 0);
            }
        }
    };

    public void DispatchMessage(String msg) throws Exception {
        // Malformed text throws here; the handler prints it.
        JSONObject jsonObject=new JSONObject(msg);
        int cmd = QGame.getJsonInt(jsonObject, "cmd");
        if (cmd == CMD_ONCONNECTED) {
            CustomerModel.CustomerData customerData = CustomerModel.getInstance().getOwner();

            // For owner id 7, room 3, type 1 this sends {"cmd":2,"cid":7,"roomId":3,"roomType":1}.
            SendMessage("{\"cmd\":"
                    + String.valueOf(CMD_CUSTOMER_ENTER) +",\"cid\":"
                    + String.valueOf(customerData.mId) +",\"roomId\":"
                    + String.valueOf(customerData.mRoomId) + ",\"roomType\":"
                    + String.valueOf(customerData.mRoomType) +"}");
        } else {
            try {
                // Other commands count only with result 1; "cmds" holds a JSON array encoded as
                // text, and each element goes to CmdManager in order, with a bad element aborting
                // the rest through the catch.
                if (QGame.getJsonInt(jsonObject, "result")==1){
                    JSONArray jsonArray = new JSONArray(QGame.getJsonString(jsonObject, "cmds"));
                    Log.v("cmds==" ,QGame.getJsonString(jsonObject, "cmds"));
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = (JSONObject) jsonArray.opt(i);
                        CmdManager.parseCmd(json);
                    }
                    if (len > 0) {
                        Log.d(TAG, "MSG length:"+String.valueOf(len));
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.i("RECV:", msg);
    }

    public void SendMessage(String msg) throws Exception {
        // Only queues the text; the thread writes it on a later pass while connected, so text sent
        // earlier waits in the queue.
        _networkThread.sendNetMessage(msg);
    }
}
