package com.gallenix.oo.autoumpire;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Date;
import java.util.Iterator;

public class SendDataService extends Service implements
        DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "AUEvent";

    int mStartMode;       // indicates how to behave if the service is killed
    boolean mAllowRebind; // indicates whether onRebind should be used
    private final IBinder mBinder = new LocalBinder();
    PendingResult<DataItemBuffer> results;

    // Create an instance of GoogleAPIClient.
    private static GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        // The service is being created
        Log.d(TAG, "Service onCreate");

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        // The data listener is only registered once the connection succeeds, in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Service onConnectionFailed: " + connectionResult);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Service onConnected: " + connectionHint);
        // Now you can use the data layer API
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Service onConnectionSuspended: " + cause);
        // The listener is removed on suspension. It is added again only if onConnected fires once
        // more.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is starting, due to a call to startService()
        Log.d(TAG, "Service onStartCommand");
        // If the system kills the service, it is not restarted until started or bound again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is binding to the service with bindService()
        Log.d(TAG, "Service onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d("AUDebug", "Service onDestroy");
        // The static client is disconnected and cleared, so sendGameUpdate skips it until the
        // service is created again.
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "onDataChanged");
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                // Only items on the exact path "/autoUmpire" carry score progress.
                if (item.getUri().getPath().compareTo("/autoUmpire") == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();

                    boolean boolFromWear = dataMap.getBoolean("boolFromWear");
                    // Only items flagged as coming from the wearable are applied. This skips this
                    // side's own updates, which are written with the flag set to false on the same
                    // path.
                    if (boolFromWear) {
                        Log.d(TAG, "Data changed!");
                        int intRallies = dataMap.getInt("intRallies");
                        String strProgress = dataMap.getString("strProgress");
                        MainActivity.wearUpdate(strProgress, intRallies);
                    }

                }

                // The side-change path is checked separately from the score path. Only a true flag
                // triggers changeSides.
                if (item.getUri().getPath().compareTo("/autoUmpireSides") == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();

                    boolean boolChangeSides = dataMap.getBoolean("boolChangeSides");
                    if (boolChangeSides) {
                        Log.d(TAG, "Changing sides!");
                        MainActivity.changeSides(null);
                    }

                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // DataItem deleted
            }
        }
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        SendDataService getService() {
            // Return this instance of LocalService so clients can call public methods
            return SendDataService.this;
        }
    }

    /**
     * This writes to the same "/autoUmpire" path that the listener reads. boolFromWear is false so
     * the listener ignores the echo.
     */
    public static void sendGameUpdate(String strProg, int intRallies) {
        Log.d(TAG, "Sending game update at " + new Date().getTime());

        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/autoUmpire");
        putDataMapReq.getDataMap().putInt("intRallies", intRallies);
        putDataMapReq.getDataMap().putString("strProgress", strProg);
        putDataMapReq.getDataMap().putBoolean("boolFromWear", false);
        // The current time is included so each put differs from the last. The data layer may not
        // report an unchanged item as changed.
        putDataMapReq.getDataMap().putLong("longDate", new Date().getTime());

        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        // The request is marked urgent so the wearable receives it without the usual batching
        // delay.
        putDataReq.setUrgent();

        if (mGoogleApiClient != null) {
            Log.d(TAG, "Sending game update: " + Integer.toString(intRallies));
            Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq);
        }
    }

}
