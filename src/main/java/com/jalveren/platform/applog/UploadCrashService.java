/*
 * Service whose start command triggers the crash-log upload through TrackingDevice with the
 * application context and logs the result message. onHandleIntent is empty, so all the work starts
 * in onStartCommand.
 */
package com.jalveren.platform.applog;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.FYSDK;

public class UploadCrashService extends IntentService {
    private static final String TAG = "pu_UploadCrashService";
    public UploadCrashService(String name) {
        super(name);
    }
    /**
     * The system needs this public no-argument constructor to create the service.
     */
    public UploadCrashService() {
        super("UploadCrashService");
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to it.
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG," onStartCommand crashreport");
        TrackingDevice.trackingCrashAPI(getApplicationContext(),new FYSDK.Callback(){

            @Override
            public void onResult(ResultBase result) {
                Log.i(TAG,"trackingCrashAPI result= "+result.getMsg());
            }
        });
        // The superclass queues the intent for the empty onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
