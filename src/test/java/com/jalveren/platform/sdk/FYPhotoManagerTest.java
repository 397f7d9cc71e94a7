/*
 * Tests FYPhotoManager.capture. Mode 0 starts the camera with a temporary file in the app's
 * pictures directory, and mode 1 starts the album picker. Either result leads to a crop screen,
 * whose output path reaches the script engine as imagePath. Mode 5 starts no activity and is
 * logged.
 */
package com.jalveren.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalveren.fyplatform.AppActivity;
import com.jalveren.testing.AppStart;
import com.jalveren.testing.Await;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FYPhotoManagerTest {

    /** The crop screen answers with its output file, and the script gets that file's path. */
    private static void cropAnswers(AppActivity activity, File expectedCrop) {
        // Takes the next activity started for result, which must be the crop request, and checks
        // that its output file is the expected one.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(expectedCrop.getPath(), output.getPath());

        // Answering RESULT_OK with that same output URI makes the manager report the path to the
        // engine in a capture answer.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertEquals("JniComm.callNativeMethodAyscResp(capture, {\"imagePath\":\"" + output.getPath() + "\"})",
                Await.engineCall("JniComm.callNativeMethodAyscResp(capture"));
    }

    @Test
    public void cameraAndAlbumPicturesAreCroppedAndReachTheScript() {
        AppActivity activity = AppStart.start().get();
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);

        FYPhotoManager.capture("capture", "{\"mode\":0}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(new File(dir, "egamecity_cap_temp.jpg").getPath(),
                ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A null data intent is enough, since the camera was given its output file; the crop
        // output is egamecity_cap_crop.jpg in the same directory.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAnswers(activity, new File(dir, "egamecity_cap_crop.jpg"));

        FYPhotoManager.capture("capture", "{\"mode\":1}");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, album.requestCode);
        // The picker answers with a content URI in its data, and cropping it uses the same crop
        // file as the camera path.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        cropAnswers(activity, new File(dir, "egamecity_cap_crop.jpg"));
    }

    @Test
    public void anInvalidModeIsLogged() {
        AppActivity activity = AppStart.start().get();
        FYPhotoManager.capture("capture", "{\"mode\":5}");

        // Mode 5 starts no activity and logs its message under FYPhotoManager.TAG.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowLog.getLogsForTag(FYPhotoManager.TAG).stream()
                .anyMatch(log -> log.msg.equals("Input an invalid mode, mode=5")));
    }
}
