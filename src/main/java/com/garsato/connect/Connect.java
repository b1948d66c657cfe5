/*
 * Keeps a socket session to a message server and moves messages through two worker threads and
 * shared static queues. Outgoing MessageHolders go into mSendQueue, and a semaphore wakes the send
 * thread, which frames each one in sendMessage and writes it through UtaoNetwork. Raw frames given
 * to processResp go into mReceiveQueue and wake the receive thread, which parses them with
 * toHolder and passes them to the static OnReceiveMessage listener. Every instance shares the
 * queues, semaphores and listener because they are static. setContext must come before
 * connectToServer, and initBs, when used, must run before the threads start.
 */
package com.garsato.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.HttpConfig;
import unnamed.ErrorLogger;

public class Connect {

    private static final String TAG = "ConnectToServer";
    /**
     * Fallback host and port, used when the preferences hold no onlineSvr or onlineSvrPort entry.
     */
    public static final String SERVER_IP = "203.0.113.10";
    public static final int SERVER_PORT = 20346;

    /**
     * Used by connectToServer for SharedPreferences and by the login step for the openid; it stays
     * null until setContext is called.
     */
    private Context context;

    private String ip;
    private int port;
    /**
     * when new message need to be sent to operator server then this message add to mSendQueue
     * when have received message from operator server then this message add to mReceiveQueue
     */
    public static Queue<Map<String, Object>> mSendQueue = new ConcurrentLinkedQueue<>();
    /**
     * Each entry is a map. A send entry holds the MessageHolder under "body"; a receive entry
     * holds the raw bytes under "body" and their length under "len".
     */
    public static Queue<Map<String, Object>> mReceiveQueue = new ConcurrentLinkedQueue<>();

    /**
     * when new message added to mSendQueue then this thread signal to work
     * when new message has received from operator server then another thread signal to work
     */
    private static BinarySemaphore sendBs = new BinarySemaphore(0);
    /**
     * Both start at 0, so each worker blocks in P until the first V. Because they are binary,
     * several V calls before a wakeup collapse into one, which loses nothing since each worker
     * drains its whole queue per wakeup.
     */
    private static BinarySemaphore recBs  = new BinarySemaphore(0);

    /**
     * Static, so the most recent setOnReceiveMessage call on any instance decides who gets parsed
     * messages.
     */
    private static OnReceiveMessage mOnReceiveMessage = null;

    /**
     * Per instance; null means the workers were never started or CloseConnect stopped them, and
     * the add methods use that to decide whether to start them.
     */
    private Thread sendThread;
    private Thread receiveThread;


    /*
     * when there comes a new message, operator server will callback this function
     */
    public interface OnReceiveMessage {
        void onReceive(MessageHolder holder);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Set during login from HttpConfig and reused as the sessionid of each Ping.
     */
    private String openid;

    /**
     * connect to operator server
     */
    public void connectToServer() {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("robot_talk",
                Context.MODE_PRIVATE);
        // Stored server overrides win; otherwise the constants apply.
        this.ip = preferences.getString("onlineSvr", SERVER_IP);
        this.port = preferences.getInt("onlineSvrPort", SERVER_PORT);
        Log.d(TAG,"ip = "+ip+" port = "+port);

        toConnectServer();

    }

    public void connectToServer(String ip) {
        this.ip = ip;
        // Keeps the port from an earlier connect unless none was set, in which case SERVER_PORT is
        // used.
        if (this.port == 0) {
            this.port = SERVER_PORT;
        }
        Log.d(TAG,"ip = "+ip);

        toConnectServer();

    }

    private void toConnectServer() {
        // Runs on its own thread because connect works over the network. A negative result means
        // failure, and nothing further happens.
        new Thread(() -> {
            if (connect(ip, port) < 0) {
                ErrorLogger.logError(TAG, "toConnectServer Connect to socket server error");
            } else {
                ErrorLogger.logInfo(TAG, "toConnectServer Connect to socket server success");

                // Starts the worker pair, if this instance has none yet, before Login is queued.
                if (sendThread == null) {
                    initThreads();
                }

                // Login is the first frame sent after connecting: serial 1, version 1 and flag 0,
                // with the openid and a fixed channelid as JSON.
                MessageHolder holder = new MessageHolder();
                holder.setCmd("Login");
                holder.setFlag(0);
                holder.setVer((short)1);
                holder.setSerial(1);

                JSONObject json = new JSONObject();
                this.openid = HttpConfig.getOpenid(context);
                try {

                    json.put("openid", this.openid);
                    json.put("channelid", 2001);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                holder.setJson(json.toString());

                addSendMsgToQueue(holder);

            }

        }).start();

    }

    public OnReceiveMessage getOnReceiveMessage() {
        return mOnReceiveMessage;
    }

    public void setOnReceiveMessage(OnReceiveMessage onReceiveMessage) {
        mOnReceiveMessage = onReceiveMessage;
    }

    /**
     * Replaces the shared semaphores with fresh zero-valued ones. A worker already blocked on an
     * old semaphore would never see V calls on the new one, so call this before the threads start
     * or after CloseConnect.
     */
    public void initBs() {
        sendBs = new BinarySemaphore(0);
        recBs = new BinarySemaphore(0);
    }
    /**
     * Closes the socket first, then interrupts both workers. An interrupt makes a thread blocked
     * in P throw InterruptedException, and its loop breaks. Nulling the fields lets the next add
     * call start new workers.
     */
    public void CloseConnect() {

        close();
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }

    }

    /**
     * Only codes strictly between -4000 and -3000 trigger a reconnect: -3500 does, while -3000 and
     * -4000 do not. The reconnect runs on a new thread and does not resend Login.
     */
    public void processError(int isuccess) {
        if (isuccess < -3000 && isuccess > -4000) {
            new Thread(() -> {
                if (connect(ip, port) < 0) {
                    ErrorLogger.logInfo(TAG, "processError Connect to socket server error");
                } else {
                    ErrorLogger.logError(TAG,"processError Connect to socket server success");
                }

            }).start();
        }
    }

    /**
     * Only queues the raw frame, so parsing and listener calls happen on the receive thread.
     */
    public void processResp(byte[] recData, int Length) {
        addReceiveMsgToQueue(recData, Length);
    }

    /**
     * frame the message and write it to the socket
     */
    public void sendMessage(MessageHolder holder){
        try {
            MessageHolder holderTemp = new MessageHolder();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);


            String strCmd = holder.getCmd();
            int serial = holder.getSerial();
            Log.e("MessageMoudle", "serial sendGift : " + serial);

            String strRequest = null;
            // A Ping ignores the holder's JSON and sends {"sessionid": openid} instead; other
            // commands send their own JSON unchanged.
            if (strCmd.equals("Ping")) {
                strCmd = "Ping";
                JSONObject jsonlist = new JSONObject();
                try {
                    jsonlist.put("sessionid", this.openid);
                    Log.i("MessageMoudle", "sessionid set");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                strRequest = jsonlist.toString();
            } else {
                strRequest = holder.getJson();
                strCmd = holder.getCmd();
            }



            // A holder without JSON is dropped without writing anything, and the send loop still
            // removes it from the queue.
            if (strRequest == null) {
                return;
            }

            byte[] jsonBytes = strRequest.getBytes(Charset.forName("utf-8"));
            int jsonLen = jsonBytes.length;
            int cmdLen = strCmd.length();
            // Frame layout: 4-byte total length, 2-byte version, 4-byte flag, 4-byte serial,
            // 1-byte command length, command bytes, JSON bytes and one zero byte. The fixed parts
            // sum to 16, so iLen is the whole frame including its own length field. Example:
            // "Ping" with 20 JSON bytes gives 20 + 4 + 16 = 40.
            int iLen = jsonLen + cmdLen + 16;


            holderTemp.setCmd(strCmd);
            holderTemp.setSerial(serial);

            dos.writeInt(iLen);

            // The wire version is always 1 and the flag always 0, whatever the holder carries.
            dos.writeShort(1);
            dos.writeInt(0);
            dos.writeInt(serial);
            // writeBytes emits one byte per char, so cmdLen counted in chars equals the bytes
            // written for single-byte command names. writeByte keeps only the low 8 bits of
            // cmdLen.
            dos.writeByte(cmdLen);
            dos.writeBytes(strCmd);

            dos.write(jsonBytes);
            dos.writeByte(0);

            // Callers treat a negative result as failure. Here it is only logged, and the message
            // is not retried.
            int isuccess = send(baos.toByteArray(), iLen);
            if(isuccess < 0){
                Log.e("ClientService","sendGift return " +isuccess);
                if(holderTemp.getCmd().equals("Message")){

                }else if(holderTemp.getCmd().equals("AddLoveRec")){

                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //exec addHolder would release waiting thread
    public void addSendMsgToQueue(MessageHolder holder) {

        // Lazily starts both workers on first use, or again after CloseConnect has cleared them.
        if (sendThread == null) {
            Log.e("MessageMoudle","init sendGift Threads");
            initThreads();
        }
        Log.e("MessageMoudle","add holder to queue");
        Map<String, Object> temp = new HashMap<>();
        temp.put("body", holder);

        mSendQueue.add(temp);
        // Wakes the send thread; if a wakeup is already pending, the binary cap keeps the count at
        // 1.
        sendBs.V();
    }

    //exec addHolder would release waiting thread
    public void addReceiveMsgToQueue(byte[] holder, int len) {

        // Same lazy start as the send side; both fields are set together in initThreads.
        if (receiveThread == null) {
            Log.e("MessageMoudle","init receive Threads");
            initThreads();
        }
        Log.i(TAG,"addReceiveMessageToQueue 11111111");
        Map<String, Object> temp = new HashMap<>();
        Log.i(TAG,"addReceiveMessageToQueue 22222222");
        temp.put("body", holder);
        Log.i(TAG,"addReceiveMessageToQueue 33333333");
        temp.put("len", len);
        Log.i(TAG,"addReceiveMessageToQueue 44444444");

        mReceiveQueue.add(temp);
        Log.i(TAG,"addReceiveMessageToQueue 55555555");
        recBs.V();
        Log.i(TAG,"addReceiveMessageToQueue 66666666");
    }

    /**
     * Creates and starts both workers. Each loops until interrupted, blocking in P and then
     * draining its queue.
     */
    private void initThreads() {
        receiveThread = new Thread() {
            @Override
            public void run() {
                super.run();

                while (!isInterrupted()) {
                    Log.d(TAG,"receive thread show");
                    try {
                        Log.i(TAG,"receiveThread after show");
                        recBs.P();
                    } catch (InterruptedException e) {
                        Log.i(TAG,"receiveThread after excetpion");
                        e.printStackTrace();
                        break;
                    }
                    Log.i(TAG,"receiveThread after notify");
                    // Peeks before delivering and polls only after the listener returns, so an
                    // entry stays queued until a listener has taken it.
                    while (mReceiveQueue.size() > 0) {
                        Map<String, Object> temp = mReceiveQueue.peek();
                        Log.i(TAG,"receiveThread after peek");
                        byte[] body = (byte[]) temp.get("body");
                        Log.i(TAG,"receiveThread after byte[]");
                        int len  =  (int)temp.get("len");
                        Log.i(TAG,"receiveThread after len");
                        MessageHolder message = toHolder(body, len);
                        Log.i(TAG,"receiveThread after cast to holder");
                        if (mOnReceiveMessage != null) {
                            mOnReceiveMessage.onReceive(message);
                            Log.i(TAG,"receiveThread after interface");
                            mReceiveQueue.poll();
                            Log.i(TAG,"receiveThread after poll");
                        }
                    }

                }
            }

        };
        receiveThread.start();

        sendThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!isInterrupted()) {
                    Log.d(TAG,"sendGift thread show");
                    try {
                        sendBs.P();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    Log.e(TAG,"begin to read queue");
                    Map<String, Object> temp;
                    // Each message is removed only after sendMessage returns, whether or not the
                    // write succeeded, so a failed send is not retried.
                    while ((temp = mSendQueue.peek()) != null) {
                        MessageHolder holder = (MessageHolder) temp.get("body");
                        sendMessage(holder);
                        //remove the processed message
                        mSendQueue.poll();
                    }

                }

            }
        };
        sendThread.start();
    }
    /**
     * translate byte[] to MessageHolder
     */
    public MessageHolder toHolder(byte[] recData, int recDataLength) {
        // Parses the layout sendMessage writes. Fields are set on the holder only after the whole
        // frame reads cleanly, so any IOException, including the length check below, returns
        // defaults: null cmd and json, serial 0, version 1 and flag 0.
        MessageHolder holder = new MessageHolder();

        String strCmd = null;
        short cmdLen = 0;
        int iLength = 0;
        int dataLength = 0;
        String jsonData = null;
        byte[] body = recData;
        ByteArrayInputStream bais = new ByteArrayInputStream(body);
        DataInputStream dis = new DataInputStream(bais);
        int version = 1;
        int flag = 0;
        int serial = 0;
        try {
            iLength = dis.readInt();
            version = dis.readShort();
            flag = dis.readInt();
            serial = dis.readInt();
            // Read as unsigned, so command lengths from 128 to 255 stay positive.
            cmdLen = (short) dis.readUnsignedByte();
            byte[] cmdByte = new byte[cmdLen];
            dis.read(cmdByte);
            strCmd = new String(cmdByte, Charset.forName("utf-8"));

            // The JSON length comes from the caller's byte count, not from the frame's length
            // field. Example: 40 bytes with a 4-byte command leaves 40 - 16 - 4 = 20, and 21 bytes
            // remain, so the trailing byte fits. A negative value or one larger than the bytes
            // left aborts parsing.
            dataLength = recDataLength - 16 - cmdLen;
            if (dataLength < 0 || dataLength > dis.available()) {
                throw new IOException("invalid frame length " + recDataLength);
            }

            byte[] jsonDataByte = new byte[dataLength];
            dis.read(jsonDataByte);
            jsonData = new String(jsonDataByte, Charset.forName("utf-8"));
            // Consumes the trailing zero byte; if it is missing this throws, and the holder keeps
            // its defaults.
            dis.readByte();

            holder.setVer((short)version);
            holder.setFlag(flag);
            holder.setSerial(serial);
            holder.setCmd(strCmd);
            holder.setJson(jsonData);
            Log.i("resp", "cmd=" + strCmd + " jsondata=" + jsonData);

            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("devy", "processResp  end  iLength is " + iLength);

        return holder;
    }

    /**
     * Thin delegates to UtaoNetwork that pass this instance; callers treat negative return values
     * as errors.
     */
    public int connect(String host, int port) { return UtaoNetwork.connect(this, host, port); }
    public int send(byte[] buf, int bytes) { return UtaoNetwork.send(this, buf, bytes); }
    public int close() { return UtaoNetwork.close(this); }
}
