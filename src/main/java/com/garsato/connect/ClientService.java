/*
 * Android service that owns one Connect, restarts it on each start command and relays each
 * received message as an in-app broadcast. A ClientReceiver, registered in onCreate and removed in
 * onDestroy, records the current page from UPDATE_PAGE intents and closes the connection on
 * CLOSE_CONNECT. Connect's receive thread calls onReceive, which picks the broadcast action from
 * that page number.
 */
package com.garsato.connect;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class ClientService extends Service implements Connect.OnReceiveMessage{
    private static final String TAG = "ClientService";

    private Connect mConnect;

    private ClientReceiver receiver;

    //标记当前在哪一个界面
    private int currentPage = 1;

    //更新当前page
    public static final String UPDATE_PAGE="update_page";

    //关闭连接
    public static final String CLOSE_CONNECT="close_connect";

    public class ClientReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(UPDATE_PAGE)) {
                // A missing page extra yields 0, which matches no case in onReceive, so later
                // broadcasts carry no action.
                currentPage = intent.getIntExtra("page",0);
            } else {
                // The filter only admits UPDATE_PAGE and CLOSE_CONNECT, so reaching here closes
                // the socket and stops the worker threads.
                mConnect.CloseConnect();
            }
        }
    }

    @Override
    public void onCreate() {
        receiver = new ClientReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_PAGE);
        filter.addAction(CLOSE_CONNECT);
        registerReceiver(receiver,filter);
    }

    /**
     * Any earlier connection is closed before a fresh Connect is built; initBs resets the shared
     * semaphores before the new threads start. START_STICKY asks the system to recreate the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mConnect != null) {
            mConnect.CloseConnect();
        }
        mConnect = new Connect();
        mConnect.setContext(getApplicationContext());
        mConnect.initBs();
        //set callback
        mConnect.setOnReceiveMessage(this);
        //connect to server
        mConnect.connectToServer();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy...");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (mConnect != null) {
            mConnect.CloseConnect();
        }
    }

    @Override
    public void onReceive(MessageHolder holder) {

        Intent intent = new Intent();

        // Example: page 5 gives social_op_msg. Pages 2, 3 and any other unmatched value hit
        // default and leave the action unset.
        switch (currentPage) {
            case 1:
                intent.setAction("wechart_message");
                break;

            case 7:
                intent.setAction("social_chat_message");
                break;
            case 5:
                intent.setAction("social_op_msg");
                break;

            case 6:
                intent.setAction("social_profile_msg");
                break;
            case 4:
                intent.setAction("social_list_msg");
                break;
            case 8:
                intent.setAction("schat_message");
                break;

            default:

                break;

        }
        Bundle bundle = new Bundle();
        // The holder travels as a Serializable inside a Bundle stored under the extra name
        // "holder".
        bundle.putSerializable("message", holder);
        intent.putExtra("holder", bundle);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only by start intents and
        // broadcasts.
        return null;
    }
}
