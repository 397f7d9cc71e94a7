/*
 * Main Cocos2d-x game activity that starts the platform layer and relays Android events to SDK and
 * native game code. onCreate sets up the customer-service SDK, a splash view, the token database,
 * a connectivity receiver, the photo result listener and a background service, then fires initSDK,
 * base-config loading and tracking events. Each lifecycle callback is forwarded by name through
 * JavascriptJavaBridge.invokeSDKLifeMethod. Network changes and photo results reach native code as
 * JSON strings through JniComm on the GL thread. The static thiz and mUIHandler are only set in
 * onCreate, so getThiz and removeLaunchImage depend on it having run.
 */
package com.jalveren.platform.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jni.JniComm;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;
import com.jalveren.platform.R;
import com.jalveren.platform.applog.AppFileManager;
import com.jalveren.platform.applog.TrackingDevice;
import com.jalveren.platform.applog.UploadCrashService;
import com.jalveren.platform.db.DBHelper;
import com.jalveren.platform.db.UserToken;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.proguard.NotProguard;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.fyplatform.CheckBackgroundService;
import com.jalveren.platform.util.CaptureUtils;
import com.jalveren.platform.util.ConfigUtils;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.PUHWDeviceUtils;
import com.jalveren.platform.util.PermissionUtil;
import com.jalveren.platform.util.PicassoImageLoader;
import com.jalveren.platform.util.PkgInstaller;
import com.jalveren.platform.util.Utils;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.soundcloud.android.crop.Crop;

import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class FYActivity extends Cocos2dxActivity implements NotProguard {

    private static final String TAG = "pu_FYActivity";
    /**
     * Set to the newest instance in onCreate and never cleared, so getThiz returns null only
     * before the first onCreate.
     */
    static FYActivity thiz = null;
    private ConnectionChangeReceiver connectionChangeReceiver;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    /**
     * Last seen ConnectivityManager connection type, or -1 when there is no connection. The
     * receiver compares against it so that a repeated broadcast for the same type doesn't notify
     * native code again. Being static, it outlives a single activity instance.
     */
    private static int prevConnType = -1;
    /**
     * Created in onCreate on the main thread, so the runnables posted to it run on the UI thread;
     * removeLaunchImage and the crash check both depend on it.
     */
    protected static Handler mUIHandler = null;
    /**
     * Case label in listener's switch, so it must differ from Crop.REQUEST_CROP and
     * Crop.REQUEST_PICK.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 1;
    /**
     * Splash view placed over the game surface in onCreate; removeLaunchImage hides it but leaves
     * it attached.
     */
    View view;


    public static FYActivity getThiz() {
        return thiz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PUHWDeviceUtils.hideSystemBar(this);
        // Must be assigned before Unicorn.init and the later steps that read the activity through
        // thiz or getThiz.
        thiz = this;
        // The customer-service app key comes from Utils.getMetaData under QU_KF_APP_KEY, and
        // options() supplies the avatar customization.
        Unicorn.init(this, Utils.getMetaData(thiz, "QU_KF_APP_KEY"), options(),
                new PicassoImageLoader(this));

        // 设置屏幕长亮
        setKeepScreenOn(true);
        mUIHandler =  new Handler();

        //展示闪屏
        view = View.inflate(thiz,R.layout.welcome,null);
        // addContentView layers the splash over the view the superclass already set, instead of
        // replacing it.
        addContentView(view,new WindowManager.LayoutParams(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN));
        //初始化sqlite数据库
        initUserTokenDB(thiz);

        // 注册网络变化监听
        connectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; both must stay together or the registration
        // outlives the activity.
        registerReceiver(connectionChangeReceiver, filter);

        //默认实现网络切换的回调
        handleConnection();

        //拍照 回调返回
        Cocos2dxHelper.addOnActivityResultListener(listener);

        // 启动后台检测服务
        Intent intent = new Intent(this, CheckBackgroundService.class);
        // Stopped in onDestroy with an Intent for the same service class.
        startService(intent);

        // initSDK goes through invokeSDKMethod, while onCreate and the later callbacks go through
        // invokeSDKLifeMethod; both get an empty argument string here.
        JavascriptJavaBridge.invokeSDKMethod("initSDK", "");
        JavascriptJavaBridge.invokeSDKLifeMethod("onCreate", "");


        // 上报流水 ，发起内容：launch the app 【启动app】
        TrackingDevice.trackingDeviceAPI(thiz, "app-boot", "", "", new FYSDK.Callback() {
            // Tracking results are not used; the empty callbacks only fill the required parameter.
            @Override
            public void onResult(ResultBase rb) {

            }
        });

        // 上报流水 ， 发起内容: baseConfig API calling
        TrackingDevice.trackingDeviceAPI(getThiz(), "baseConfigBefore", "", "", new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase rb) {

            }
        });
        
        //初始化游戏baseconfig配置信息
        JavascriptJavaBridge.baseConfigAPI(getThiz(), new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase rb) {
                Log.e(TAG,"rb.getCode()= "+rb.getCode());
                // Code 0 sends baseConfigAfterSuccess and any other code sends
                // baseConfigAfterFail, so each config request is paired with the baseConfigBefore
                // event sent just before it.
                if(rb.getCode()==0) {
                    // 上报流水 ， 发起内容:API call succeeded. 【baseConfig API请求成功】
                    TrackingDevice.trackingDeviceAPI(FYActivity.getThiz(), "baseConfigAfterSuccess", "", "", new FYSDK.Callback() {
                        @Override
                        public void onResult(ResultBase rb) {

                        }
                    });

                }else {
                    // 上报流水 ， 发起内容:API with a failed attempt
                    TrackingDevice.trackingDeviceAPI(FYActivity.getThiz(), "baseConfigAfterFail", "", "", new FYSDK.Callback() {
                        @Override
                        public void onResult(ResultBase rb) {

                        }
                    });
                }
            }
        });

        // 存在崩溃日志时启动上报服务
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3000 ms after onCreate, and the upload service starts only when
                // AppFileManager reports a saved crash text file.
                if (AppFileManager.isTxtExist(thiz)){
                    Log.w(TAG,  "onCreate crashreport");
                    startService(new Intent(thiz, UploadCrashService.class));
                }
            }
        }, 3000);


        Log.w(TAG, "onCreate");
    }



    /**
     * Hides the splash 2000 ms after the call by setting it to GONE. The null check covers a
     * missing view, but mUIHandler must already exist from onCreate.
     */
    public void removeLaunchImage(){
        mUIHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(View.GONE);  //通过定时器 要执行的代码写在run函数里
                    }
                }
            }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only codes 20008 and 60000 go to PermissionUtil, but every result, matched or not, still
        // runs the ID check and the SDK forwarding below.
        if (requestCode == 20008 || requestCode == 60000){
            PermissionUtil.onRequestPermissionsResult(this, requestCode,permissions,grantResults);
        }


        // 权限请求完成后，检查一下
        if (DeviceUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            String writtenIMEI = DeviceUtil.readIMEIFromExternalDir(this);
            //读取手机机身ID到SD卡缓存，解决卸载重装后手机标识号不一样的问题
            boolean isMatch = Pattern.matches("^\\d{15}$", writtenIMEI);
            // The stored ID is rewritten only when the cached value is not exactly 15 digits, and
            // only with READ_PHONE_STATE granted. For example, a cached 15-digit string is kept,
            // while a 14-digit or empty one is replaced.
            if ( !isMatch ){
                if ( DeviceUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE) ){
                    DeviceUtil.writeIMEIToExternalDir(this, DeviceUtil.getImeiOrMeid(this));
                }
            }
        }
        // The try/catch makes an exception from the SDK side only print a stack trace, so it
        // doesn't escape this callback.
        try {
            JavascriptJavaBridge.invokeSDKLifeMethod("onRequestPermissionsResult", requestCode,permissions,grantResults);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        JavascriptJavaBridge.invokeSDKLifeMethod("onRestart", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JavascriptJavaBridge.invokeSDKLifeMethod("onResume", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JavascriptJavaBridge.invokeSDKLifeMethod("onPause", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JavascriptJavaBridge.invokeSDKLifeMethod("onStop", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionChangeReceiver);
        JavascriptJavaBridge.invokeSDKLifeMethod("onDestroy", "");

        Intent intent = new Intent(this, CheckBackgroundService.class);
        stopService(intent);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        JavascriptJavaBridge.invokeSDKLifeMethod("onAttachedToWindow", "");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new Intent as a third argument, matching the JalverenSDK.onNewIntent
        // signature.
        JavascriptJavaBridge.invokeSDKLifeMethod("onNewIntent", "", intent);
    }

    /**
     * The permission set that PermissionUtil checks again when a result with request code 20008
     * comes back to onActivityResult.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* SDK权限 */
        if ( requestCode == 20008){
            PermissionUtil.checkPermission(this, permissions, requestCode);
        }else if (requestCode == 60000){//apk安装权限打开结果码
            // canRequestPackageInstalls exists only from API 26 (O). On older versions a 60000
            // result does nothing in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                // With permission granted it installs the APK held in PkgInstaller.data; without
                // it, only a short toast is shown.
                if (hasInstallPermission) {
                    //安装应用
                    PkgInstaller.installApk(PkgInstaller.data);
                } else {
                    Toast.makeText(this, "安装包打开失败，无安装权限", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // 每次都检查一下
        if (DeviceUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            String writtenIMEI = DeviceUtil.readIMEIFromExternalDir(this);
            //读取手机机身ID到SD卡缓存，解决卸载重装后手机标识号不一样的问题
            boolean isMatch = Pattern.matches("^\\d{15}$", writtenIMEI);
            // Same 15-digit ID check as in onRequestPermissionsResult, here run after every
            // activity result whatever its request code.
            if ( !isMatch ){
                if ( DeviceUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE) ){
                    DeviceUtil.writeIMEIToExternalDir(this, DeviceUtil.getImeiOrMeid(this));
                }
            }
        }

        try {
            // Both codes are packed into one JSON string because the forwarded hook takes a string
            // plus the Intent. For example, requestCode 20008 with RESULT_OK becomes an object
            // with requestCode 20008 and resultCode -1.
            JSONObject action = new JSONObject();
            action.put("requestCode", requestCode);
            action.put("resultCode",resultCode);
            String actionStr = action.toJSONString();
            JavascriptJavaBridge.invokeSDKLifeMethod("onActivityResult", actionStr, data);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    protected void onInitConfig(Activity activity) {
        // Game config loading is handed to ConfigUtils.initGameConfig for the given activity.
        ConfigUtils.initGameConfig(activity);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 8 bits each for red, green, blue and alpha, a 24-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 24, 8);
        return glSurfaceView;

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 全屏沉浸
        if (hasFocus) {
            // Reapplied on every focus gain, because onCreate hides the bars only once.
            PUHWDeviceUtils.hideSystemBar(this);

        }
    }

    /**
     * 处理网络状态信息
     */
    private void handleConnection() {
        // Seeds prevConnType from the connection at startup, so the receiver's first broadcast
        // counts as a change only if the type differs. Native code hears about it here only when
        // there is no connection: an offline start sends type 0 at once, while a Wi-Fi start sends
        // nothing. If the service is null, connectivityManager stays null and the receiver ignores
        // every later broadcast.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            prevConnType = networkInfo.getType();
        } else {
            // 无网
            prevConnType = -1;
            onConnectionChange(-1);
        }
    }


    /**
     * 网络定义： 0 无网络，1 wifi，2 移动网络，3其余有网络
     * @param connType
     */
    protected void onConnectionChange(int connType) {
        // Maps Android types to native codes: -1 gives 0, TYPE_MOBILE gives 2, TYPE_WIFI gives 1,
        // and any other connected type, such as ethernet, gives 3. For example, Wi-Fi is sent as
        // {"type":"1"}, with the code as a string.
        int netType = 3;

        switch (connType) {
            case -1:
                netType = 0;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                netType = 2;
                break;
            case ConnectivityManager.TYPE_WIFI:
                netType = 1;
                break;
            default:
                netType = 3;
        }
        JSONObject action = new JSONObject();
        action.put("type", "" + netType);
        final String actionStr = JSON.toJSONString(action);
        // runOnGLThread makes native code receive the call on the Cocos2d-x GL thread instead of
        // the UI thread that delivers broadcasts.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JniComm.callNativeMethodAyscResp("networkType", actionStr);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        JavascriptJavaBridge.invokeSDKLifeMethod("onStart", "");
    }

    /**
     * Depends on connectivityManager having been set by handleConnection in onCreate.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (connectivityManager == null) {
                    return;
                }
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // A lost connection is reported on every such broadcast, even when prevConnType is
                // already -1. A connected type is reported only when it changes: Wi-Fi then Wi-Fi
                // sends nothing, while Wi-Fi then mobile sends type 2.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    onConnectionChange(-1);
                    prevConnType = -1;
                    return;
                }
                int type = networkInfo.getType();
                if (prevConnType != type) {
                    Log.i(TAG, "Network state has been changed: connType=" + type);
                    onConnectionChange(type);
                    prevConnType = type;
                }
            }
        }
    }

    /**
     * 初始化数据库操作
     */
    public void initUserTokenDB(Context context) {
        // Opens usertoken.db at schema version 1 with UserToken as its only entity class, passing
        // the application context rather than the activity.
        DBHelper.initHelper("usertoken.db", 1, new Class[]{UserToken.class}, context.getApplicationContext());
    }

    // 拍照相关
    PreferenceManager.OnActivityResultListener listener = new PreferenceManager.OnActivityResultListener() {
        // Registered with Cocos2dxHelper in onCreate. Returning true marks the request code as
        // handled, and false is returned whenever a branch's conditions fail.
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        // Cropping starts only when CaptureUtils returns both the temp capture
                        // file and the crop target file; the captured image is cropped into
                        // egamecity_cap_crop.jpg.
                        if (CaptureUtils.getCaptureImage("egamecity_cap_temp.jpg") != null &&
                                CaptureUtils.getCaptureImage("egamecity_cap_crop.jpg") != null) {
                            CaptureUtils.cropImage(Cocos2dxHelper.getActivity(),Uri.fromFile(CaptureUtils.getCaptureImage("egamecity_cap_temp.jpg")), Uri.fromFile(CaptureUtils.getCaptureImage("egamecity_cap_crop.jpg")));
                            return true;
                        }
                    }
                    break;
                case Crop.REQUEST_CROP:
                    if (resultCode == Activity.RESULT_OK) {
                        // The cropped file's path goes to native code as {"imagePath": path} under
                        // the "capture" method, on the GL thread.
                        Uri uri = Crop.getOutput(data);
                        String capImagePath = uri.getPath();
                        Log.i(TAG,"capImagePath=" + capImagePath);
                        JSONObject objCapture = new JSONObject();
                        objCapture.put("imagePath", capImagePath);
                        final String capCallback = JSON.toJSONString(objCapture);
                        FYActivity.this.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                JniComm.callNativeMethodAyscResp("capture", capCallback);
                            }
                        });
                        return true;
                    }
                    break;
                case Crop.REQUEST_PICK:
                    if (resultCode == Activity.RESULT_OK) {
                        // A picked image's URI is cropped into the same crop target file used for
                        // camera shots.
                        if (data.getData() != null && CaptureUtils.getCaptureImage("egamecity_cap_crop.jpg") != null) {
                            CaptureUtils.cropImage(FYActivity.this, data.getData(), Uri.fromFile(CaptureUtils.getCaptureImage("egamecity_cap_crop.jpg")));
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    };
    /**
     *
     * 以下为七鱼客服配置
     */


    private YSFOptions options() {
        // Builds the customer-service options: a default status bar notification config, and a
        // left avatar given as an android.resource URI made of the package name and the qiyukefu
        // drawable id.
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        UICustomization uiCustomization = new UICustomization();
        uiCustomization.leftAvatar= "android.resource://" + this.getPackageName() + "/" +R.drawable.qiyukefu;//设置客服头像
        options.uiCustomization = uiCustomization;

        return options;
    }

}
