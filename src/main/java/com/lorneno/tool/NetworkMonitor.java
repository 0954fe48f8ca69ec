/*
 * Tracks whether the device has a usable network and reports each connectivity broadcast to a
 * listener. register records an initial state and subscribes an inner receiver to connectivity
 * changes. On each broadcast the receiver recomputes the state and notifies the shared listener.
 * unregister detaches that same receiver.
 */
package com.lorneno.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    private IntentFilter filter;
    private NetworkChangeReceiver receiver;
    /**
     * Null until register runs; afterwards true when there is no active connected network.
     */
    private Boolean offline;
    /**
     * Static, so every instance shares one listener and the last setListener call wins.
     */
    private static NetworkChangeListener listener;
    public  void register(Context c){
        filter= new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver =new NetworkChangeReceiver();
        c.registerReceiver(receiver,filter);
        ConnectivityManager cm=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =cm.getActiveNetworkInfo();
        if(networkInfo!=null&&networkInfo.isConnected()){
            offline=false;
        }else{
            offline=true;
        }
    }
    public  void setListener(NetworkChangeListener _listener){
        listener=_listener;
    }
    class  NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo =cm.getActiveNetworkInfo();
            // The check here uses isAvailable, while register uses isConnected.
            if(networkInfo!=null&&networkInfo.isAvailable()){
                offline=false;
            }else{
                offline=true;
            }
            // setListener must run before the first broadcast arrives, since the listener is
            // called directly here.
            listener.onConnectivityChanged(offline);
        }
    }
    public  void unregister(Context c){
            // Removes the receiver created by register, so register must be called first with the
            // same Context.
            c.unregisterReceiver(receiver);
    }
}
