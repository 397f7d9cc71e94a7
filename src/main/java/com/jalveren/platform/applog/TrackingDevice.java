/*
 * Sends tracking events and crash reports as form posts to the tracking URL from UrlConfig, with
 * channel and app IDs read from manifest metadata and device details. trackingDeviceAPI sends each
 * tag at most once per process and keeps sent tags in the static tagArr. trackingCrashAPI reads
 * the stored crash log, caps it at 4096 characters, and deletes the local copy only after the
 * server answers with code 0. Both pass the server reply to the caller's FYSDK.Callback: code 0
 * carries the parsed JSON, and any other code carries an object holding errorMsg.
 */
package com.jalveren.platform.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.platform.config.UrlConfig;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.HttpUtil;
import com.jalveren.platform.util.PUHWDeviceUtils;
import com.jalveren.platform.util.PkgUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackingDevice {
    public static final String TAG = "pu_TrackingDevice";
    /**
     * Tags already sent in this process; entries are only ever added, so a tag is never sent twice
     * while the class stays loaded.
     */
    private static List<String> tagArr = new ArrayList<>();
    public static final String baseConfigBefore = "baseConfigBefore";
    public static final String baseConfigAfterSuccess = "baseConfigAfterSuccess";
    public static final String baseConfigAfterFail = "baseConfigAfterFail";
    public static final String loginBefore = "loginBefore";
    public static final String loginAfterSuccess = "loginAfterSuccess";
    public static final String weixinLoginSuccess = "weixinLoginSuccess";
    public static String weixinLoginFailCode = "";
    public static String loginAfterFailCode = "";
    /**
     * These concatenations run once, during class initialization, and use whatever the code fields
     * hold at that moment; assigning weixinLoginFailCode or loginAfterFailCode later does not
     * change these strings. qqLoginFail also takes weixinLoginFailCode.
     */
    public static String weixinLoginFail = "weixinLoginFail" + weixinLoginFailCode; // 拼接错误码
    public static String qqLoginFail = "qqLoginFail" + weixinLoginFailCode;
    public static String loginAfterFail = "loginAfterFail" + loginAfterFailCode;
    public static String loginThirdInit="loginThirdInit";
    public static String loginThirdAfterFail="loginThirdAfter";
    public static String loginThirdAfterCancle="loginThirdAfterCancle";
    public static String loginThirdAfterCrash="loginThirdAfterCrash";



    public static void trackingDeviceAPI(Activity activity, String tag, String userID, String channelID,FYSDK.Callback callback) {
        String url = UrlConfig.getTrackingUrl(activity);
        // A repeated tag returns silently, and the callback is never called for it.
        if (isRepeatStatistic(tag)) return;
        // The tag is recorded before the upload, so a failed upload is not retried for the same
        // tag.
        tagArr.add(tag);
        Log.w("pu_BaseWXEntryActivity","trackingDeviceAPI  tag===" + tag);
        uploadTracking(activity,tag,userID,channelID,callback,url);
    }

    /**
     *  打点
     */
    private static void uploadTracking( Activity activity,String tag,String userID, String channelID, FYSDK.Callback callback,String url){
        try {
            // The integer metadata value is sent as text, for example 12 becomes "12".
            String sourceId = String.valueOf(PkgUtils.getAppMetaDataInt(activity,
                    "JALVEREN_CHANNEL_SRC_KEY"));
            String fyAppId = PUHWDeviceUtils.getMetaData(activity, "JALVEREN_PHONEUAPPID_KEY");

            HashMap<String, String> params = new HashMap<>();
            params.put("service", "tracking");
            params.put("categroy", "device");
            params.put("gameId", "1");
            params.put("sourceId", sourceId);
            params.put("channelId", channelID);
            params.put("jalverenAppId", fyAppId);
            params.put("tag", tag);
            params.put("userId", userID);
            params.put("data", android.os.Build.BRAND + " " + android.os.Build.MODEL);
            params.put("imei", DeviceUtil.getDeviceId(activity));
            // Milliseconds since the epoch at the moment the request is built.
            params.put("mobileTime", String.valueOf(System.currentTimeMillis()));
            params.put("gameVersion", PUHWDeviceUtils.getVersionName(activity.getApplicationContext()));

            HttpUtil.post(url, params, new HttpUtil.Callback() {
                @Override
                public void onResult(int code, String msg) {
                    if (code == 0) {
                        // On success the whole reply body is parsed as one JSON object and
                        // returned with status 0.
                        JSONObject data = JSONObject.parseObject(msg);
                        callback.onResult(new ResultBase(0, data));
                    } else {
                        Log.w(TAG,"服务器获取数据失败---->"+msg);
                        // On failure the raw message is wrapped under errorMsg with status 1.
                        JSONObject error = new JSONObject();
                        error.put("errorMsg",msg);
                        callback.onResult(new ResultBase(1, error));
                    }
                }
            });
        }catch (Exception e){
            // An exception thrown while building the parameters or starting the post is only
            // printed, and the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * Unlike trackingDeviceAPI, there is no duplicate check, so each call reads and posts the
     * current crash file.
     */
    public static void trackingCrashAPI(Context context,FYSDK.Callback callback) {
        Log.i(TAG,"trackingCrashAPI start");
        String url = UrlConfig.getTrackingUrl(context);
        try {
            String sourceId = String.valueOf(PkgUtils.getAppMetaDataInt(context,
                    "JALVEREN_CHANNEL_SRC_KEY"));
            String fyAppId = PUHWDeviceUtils.getMetaData(context, "JALVEREN_PHONEUAPPID_KEY");
            String crashInfo =  AppFileManager.readFromSDCardFile(context);
            // A null log is sent as a null value. A 10000-character log keeps only characters 0
            // through 4095.
            if (crashInfo!=null && crashInfo.length()>4096){
                Log.d(TAG,"trackingCrashAPI carshInfo.length()= "+crashInfo.length());
                crashInfo = crashInfo.substring(0, 4096);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("service", "tracking");
            params.put("categroy", "crash");
            params.put("gameId", "1");
            params.put("sourceId", sourceId);
            // The channel is fixed at "0" here, while device tracking passes it in from the
            // caller.
            params.put("channelId", "0");
            params.put("jalverenAppId", fyAppId);
            params.put("imei", DeviceUtil.getDeviceId(context));
            params.put("type", "crash");
            params.put("mobileBrand", android.os.Build.MANUFACTURER);
            params.put("mobileMode", android.os.Build.MODEL);
            params.put("systemVersion", Build.VERSION.RELEASE);
            params.put("apkVersion", PUHWDeviceUtils.getVersionName(context));
            // sdkVersion and apkVersion come from the same getVersionName call, so both fields
            // carry the same value.
            params.put("sdkVersion", PUHWDeviceUtils.getVersionName(context));
            params.put("abis",PUHWDeviceUtils.getCPUAbis());
            params.put("carshInfo",crashInfo);
            Log.i(TAG,"trackingCrashAPI params= "+params.toString());
            HttpUtil.post(url, params, new HttpUtil.Callback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.w(TAG, "trackingCrashAPI onResult: code->"+code+",msg->"+msg);
                    if (code == 0) {
                        // deleteFile is called only on code 0, inside this log call, so
                        // removing the log line would also drop that call.
                        Log.w(TAG,"本地日志删除---->"+AppFileManager.deleteFile(context));
                        JSONObject data = JSONObject.parseObject(msg);
                        callback.onResult(new ResultBase(0, data));
                    } else {
                        Log.w(TAG,"服务器获取数据失败---->"+msg);
                        JSONObject error = new JSONObject();
                        error.put("errorMsg",msg);
                        callback.onResult(new ResultBase(1, error));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Linear scan using equals against each stored tag, so its cost grows with the number of
     * distinct tags sent.
     */
    private static  boolean  isRepeatStatistic(String tag){
        for (int i = 0; i < tagArr.size(); i++){
            if(tagArr.get(i).equals(tag)){
               return true;
            }
        }
        return false;
    }
}
