/*
 * Background worker that owns a NetClient and loops forever. Other threads hand it control
 * messages and outgoing text through two queues guarded by one lock. Each pass handles at most one
 * control message, then, while connected, flushes outgoing text, posts every received message to
 * mainHandler and pings every two seconds. While disconnected it retries the last requested
 * address about once a second, reporting successes with the NT2MT codes.
 */
package live.alice.red.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NetworkThread implements Runnable   {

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

    private NetClient _client = null;

    public Queue<String> outputMessages = new LinkedList<String>();
    public Queue<String> inputMessages = new LinkedList<String>();

    public Handler mainHandler = null;

    public NetworkThread(Handler handler)
    {
        mainHandler=handler;
    }

    // messages exchanging
    public void sendNetMessage(String msg)
    {
        mLock.lock();
        // Uses the lock the loop holds while polling, so callers may be on any thread.
        outputMessages.add(msg);
        mLock.unlock();
    }

    public void sendMessage(Message message)
    {
        mLock.lock();
        mMessageQueue.add(message);
        mLock.unlock();
    }

    /**
     * Milliseconds; starting at zero makes the first connected pass ping at once.
     */
    public long mLastCheckConnected = 0;

    private String _address="";
    /**
     * Stays 0 until a connect request arrives, which keeps the retry branch idle.
     */
    private int _port=0;
    private boolean _reconnect=false;

    private Queue<Message> mMessageQueue = new LinkedList<>();
    private Lock mLock = new ReentrantLock();
    private Condition mCondition = mLock.newCondition();

    public void run()
    {
        // Created on the worker thread, so control messages queued earlier are handled only after
        // this.
        _client=new NetClient();

        {
            Message initmsg = new Message();
            initmsg.what= NT2MT_INIT;
            mainHandler.sendMessage(initmsg);
        }


        // Simple FSM
        while (true) {
            // poll messages
            mLock.lock();
            // One control message per pass, so a backlog drains at most one per roughly 30 ms.
            if (!mMessageQueue.isEmpty()) {
                Message message = mMessageQueue.poll();
                handleMessage(message);
            }
            mLock.unlock();


            if (_client.IsConnected()) {

                mLock.lock();

                // send messages
                while (!outputMessages.isEmpty()) {
                    // The lock stays held during the writes, so sendNetMessage callers wait for
                    // the whole flush.
                    String msg = outputMessages.poll();
                    _client.SendMsg(msg);
                }
                mLock.unlock();

                // Receive messages
                String msg = _client.RecvMsg();

                // Posts each ready message in arrival order until RecvMsg returns null.
                while (msg!=null) {
                    Message rmsg = new Message();
                    rmsg.what = NT2MT_RECEIVE;
                    rmsg.obj = msg;
                    mainHandler.sendMessage(rmsg);

                    msg = _client.RecvMsg();
                }

                long timestamp = System.currentTimeMillis();
                // With the last ping at 10000 and now 12001, the gap 2001 exceeds 2000, so a ping
                // goes out and 12001 becomes the reference.
                if (timestamp - mLastCheckConnected > 2000) {      // check every 2 seconds
                    _client.SendUrgentData(0xFF);                  //ping keepalive
                    mLastCheckConnected = timestamp;
                }
            }
            else {
                // not connected and retry
                Sleep(1000);

                // A positive port means a connect was requested; with the 1 s wait plus the 30 ms
                // below, attempts come about 1.03 s apart.
                if (_port > 0) {
                    if (_client.Connect(_address, _port)) {
                        Message rmsg = new Message();
                        rmsg.what = NT2MT_CONNECT;
                        Bundle rdata = new Bundle();
                        rdata.putString("Address", _address);
                        rdata.putInt("Port", _port);
                        rmsg.setData(rdata);
                        mainHandler.sendMessage(rmsg);
                    }
                }
            }

            Sleep(30);
        }
    }

    /**
     * Interrupts are printed and swallowed, so interrupting the thread does not end the loop.
     */
    public void Sleep(long time)
    {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }


    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MT2NT_INIT:
                break;
            case MT2NT_CONNECT: {
                Bundle data = msg.getData();

                // Stored before the attempt so a failed first try is retried by the loop; only
                // success is reported back.
                _address = data.getString("Address");
                _port = data.getInt("Port");

                if (_client.Connect(_address, _port)) {
                    Message rmsg = new Message();
                    rmsg.what = NT2MT_CONNECT;

                    Bundle rdata = new Bundle();
                    rdata.putString("Address", _address);
                    rdata.putInt("Port", _port);
                    rmsg.setData(rdata);
                    mainHandler.sendMessage(rmsg);
                }

                break;
            }
            case MT2NT_DISCONNECT:
                _client.Disconnect();
                break;
        }
    }
}
