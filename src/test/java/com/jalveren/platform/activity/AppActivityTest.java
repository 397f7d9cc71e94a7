/*
 * Robolectric tests for the game-host activity: a full start, network-type reports to the script
 * engine, the flow after the permission request with code 20008, and APK install with and without
 * the install right. Each test starts the activity through AppStart and reads the engine's calls
 * back through Await.engineCall. Tests that need the backend run a PlatformServer on
 * Await.platformPort() and stop it in finally. Activity state is read through Robolectric shadows,
 * whose getNextStarted* calls take the started activities and services off their queues in order.
 */
package com.jalveren.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jalveren.fyplatform.AppActivity;
import com.jalveren.fyplatform.CheckBackgroundService;
import com.jalveren.host.PlatformServer;
import com.jalveren.platform.application.AppExceptionHandler;
import com.jalveren.platform.applog.AppFileManager;
import com.jalveren.platform.applog.UploadCrashService;
import com.jalveren.platform.sdk.AppManager;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.PkgInstaller;
import com.jalveren.testing.AppStart;
import com.jalveren.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Robolectric's application context, used here for system services, database paths and
     * broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startRunsEveryStepAndTheSplashHides() throws Exception {
        // Seeds a crash log that starts with the header AppExceptionHandler writes, standing for a
        // log left by an earlier run.
        AppFileManager.saveLog2Sdcard("fybuyuAppCrashLog=\nearlier crash");
        PlatformServer server = PlatformServer.start(Await.platformPort());
        try {
            // After this one start, the default crash handler, the fullscreen flag, the token
            // database, the visible splash view, the background-check service and an initSDK
            // answer with code 0 must all be in place.
            FYActivity activity = AppStart.start().get();

            assertSame(AppExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
            assertTrue(app.getDatabasePath("usertoken.db").exists());
            assertEquals(View.VISIBLE, activity.view.getVisibility());
            // getNextStartedService takes CheckBackgroundService off the shadow's queue, so the
            // check at the three-second mark sees the service started after it.
            assertEquals(CheckBackgroundService.class.getName(),
                    shadowOf(activity).getNextStartedService().getComponent().getClassName());
            assertTrue(Await.engineCall("JniComm.callNativeMethodAyscResp(initSDK").contains("\"code\":0"));

            // Tracking posts reach the server asynchronously, so the test waits for the last tag
            // before comparing the whole list, which must hold exactly these three tags in this
            // order.
            Await.until(() -> tags(server).contains("baseConfigAfterSuccess"));
            assertEquals(List.of("app-boot", "baseConfigBefore", "baseConfigAfterSuccess"), tags(server));
            assertNotNull(AppManager.getApp().get("baseConfig"));

            // Moves the main looper's clock on by three seconds, which runs work posted with a
            // delay of up to three seconds; by then UploadCrashService must be the next started
            // service.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(UploadCrashService.class.getName(),
                    shadowOf(activity).getNextStartedService().getComponent().getClassName());

            // The splash must hide between 1900 and 2000 ms after removeLaunchImage: at 1900 ms it
            // is still visible, and the further 100 ms, reaching 2000 ms, makes it GONE.
            activity.removeLaunchImage();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            assertEquals(View.VISIBLE, activity.view.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(View.GONE, activity.view.getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Collects the tag field of each form the server has recorded, in arrival order. It walks a
     * copy of server.tracked(), so forms the server appends while the loop runs do not change the
     * list being walked.
     */
    private static List<String> tags(PlatformServer server) {
        List<String> tags = new ArrayList<>();
        for (Map<String, String> form : new ArrayList<>(server.tracked())) {
            tags.add(form.get("tag"));
        }
        return tags;
    }

    @Test
    public void offlineStartReportsTypeZeroAndWifiReportsOne() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the start must report type "0" to the engine.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppStart.start();
        assertEquals("JniComm.callNativeMethodAyscResp(networkType, {\"type\":\"0\"})",
                Await.engineCall("JniComm.callNativeMethodAyscResp(networkType"));

        // A connected Wi-Fi network plus the connectivity broadcast makes the activity report
        // again, now with type "1".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("JniComm.callNativeMethodAyscResp(networkType, {\"type\":\"1\"})",
                Await.engineCall("JniComm.callNativeMethodAyscResp(networkType"));
    }

    @Test
    public void refusedPermissionLeadsToSettingsAndItsReturnAsksAgain() {
        AppActivity activity = AppStart.start().get();
        String[] permissions = activity.permissions;

        // One refused permission is enough, even with the other granted, to open the app's details
        // page in Settings for result.
        activity.onRequestPermissionsResult(20008, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Coming back from Settings, even with RESULT_CANCELED, makes the activity request the
        // same permissions again under code 20008.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(20008, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(permissions), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void cachedDeviceIdOfFifteenDigitsIsKeptAndAnotherIsReplaced() {
        AppActivity activity = AppStart.start().get();
        // Both permissions are granted so that the grant result below reads the device id, and the
        // telephony IMEI is set as the value that replaces a rejected cached id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        // A cached id of fifteen digits comes through the grant result unchanged.
        DeviceUtil.writeIMEIToExternalDir(activity, "355000000000001");
        activity.onRequestPermissionsResult(20008, activity.permissions, granted);
        assertEquals("355000000000001", DeviceUtil.readIMEIFromExternalDir(activity));

        // A cached id that is not fifteen digits is overwritten with the telephony IMEI
        // 861234567890123.
        DeviceUtil.writeIMEIToExternalDir(activity, "not-an-imei");
        activity.onRequestPermissionsResult(20008, activity.permissions, granted);
        assertEquals("861234567890123", DeviceUtil.readIMEIFromExternalDir(activity));
    }

    @Test
    public void apkInstallsAtOnceOrAfterTheInstallPermission() {
        AppActivity activity = AppStart.start().get();
        String apk = Environment.getExternalStorageDirectory() + "/update.apk";

        // When the app may request package installs, installApk opens the APK at once with
        // ACTION_VIEW and the package-archive MIME type.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        PkgInstaller.installApk(apk);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, install.getData().getPath());

        // Without that right, installApk first opens the unknown-sources settings screen for
        // result, with a non-null data URI.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        PkgInstaller.installApk(apk);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertNotEquals(null, ask.getData());

        // The right is granted before the result comes back, so the returning result leads to the
        // install view for the same APK path.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(apk, shadowOf(activity).getNextStartedActivity().getData().getPath());
    }
}
