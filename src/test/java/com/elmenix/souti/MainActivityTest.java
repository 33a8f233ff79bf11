/*
 * Drives MainActivity under Robolectric through the launch screen, scene backgrounds, camera and
 * album photo intake, read-aloud, the new-session reset and the Settings dialog. The static
 * helpers launch, text, pickPhoto, photoFile and settings are also used by ChatTest to prepare
 * chat runs. Each test acts through clicks and simulated activity or permission results, then
 * checks views, toasts, shared preferences and the TextToSpeech shadow. Drawables are compared by
 * the resource id Robolectric recorded when creating them, not by pixels.
 */
package com.elmenix.souti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the photo files written by photoFile; JUnit deletes them after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the activity that the manifest registers for the launcher, as the home screen does. */
    static MainActivity launch() throws Exception {
        // Resolving through the package manager makes the test fail if the manifest stops
        // registering a launcher activity, not only if MainActivity itself breaks.
        Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.elmenix.souti");
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
        assertNotNull("no launcher activity in the manifest", ri);
        Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the lifecycle through resume and makes the activity visible, so views are
        // laid out and shown; the cast fails if the launcher activity is not MainActivity.
        return (MainActivity) Robolectric.buildActivity(cls, it).setup().get();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static int drawableRes(Drawable d) { return shadowOf(d).getCreatedFromResId(); }

    /** A JPEG of the given size, as a photo app leaves it. */
    static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compresses a blank ARGB bitmap at quality 80, and only the pixel size matters to the
        // tests.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    /** Picks a photo from the album as the picker app hands it back; returns the chooser intent. */
    static Intent pickPhoto(MainActivity a, File photo) {
        a.findViewById(R.id.btnAlbum).performClick();
        // The album button starts a chooser for a result, and that same intent is answered with
        // RESULT_OK and a file URI, as a picker would hand back.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return chooser.intent;
    }

    static File photoFile(TemporaryFolder tmp, int w, int h) throws Exception {
        File f = tmp.newFile();
        // The stream is closed before returning, so the file is complete when the app decodes it.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(jpeg(w, h)); }
        return f;
    }

    @Test public void launchShowsTheStageAndControls() throws Exception {
        MainActivity a = launch();
        assertEquals(R.drawable.bg_home, drawableRes(a.stageBg.getDrawable()));
        assertEquals(R.drawable.avatar, drawableRes(a.avatar.getDrawable()));
        assertNotNull("avatar floats", a.avatar.getAnimation());
        assertEquals("把不会的题拍给我，我陪你一起搞定它～", text(a, R.id.bubble));
        assertEquals("就绪", text(a, R.id.statusText));
        assertEquals("昔涟的讲解会在这里显示～", text(a, R.id.answerView));
        assertEquals(R.drawable.preview_bg, drawableRes(a.preview.getDrawable()));
        for (int id : new int[]{R.id.btnCamera, R.id.btnAlbum, R.id.btnSettings, R.id.btnAnswer, R.id.btnTutor,
                R.id.btnCorrect, R.id.btnFollow, R.id.btnSpeak, R.id.btnStopSpeak, R.id.btnClear, R.id.followInput}) {
            View v = a.findViewById(id);
            // Every control must be shown and enabled at launch, so the mode buttons are clickable
            // before any photo is picked.
            assertTrue(v.isShown() && v.isEnabled());
        }
    }

    @Test public void sceneChoiceChangesBackgroundAndIsRestored() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.sceneOffice).performClick();
        assertEquals(R.drawable.bg_office, drawableRes(a.stageBg.getDrawable()));
        a.findViewById(R.id.sceneClassroom).performClick();
        assertEquals(R.drawable.bg_classroom, drawableRes(a.stageBg.getDrawable()));
        a.findViewById(R.id.sceneHome).performClick();
        a.findViewById(R.id.sceneOffice).performClick();
        // The fresh launch shows office, the last scene chosen after home, yet its radio group has
        // nothing checked (-1).
        MainActivity again = launch();
        assertEquals(R.drawable.bg_office, drawableRes(again.stageBg.getDrawable()));
        assertEquals(-1, ((RadioGroup) again.findViewById(R.id.sceneGroup)).getCheckedRadioButtonId());
    }

    @Test public void cameraAsksPermissionThenTakesAPhoto() throws Exception {
        // Built directly instead of with launch() so the controller can push a configuration
        // change later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQ_CAM_PERM, req.requestCode);
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0]);
        // Robolectric records the permission dialog as a started activity, and taking it here
        // leaves the camera intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // A denial only shows a toast and starts no camera intent.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机权限才能拍照哦", ShadowToast.getTextOfLatestToast());

        // Granting on the application first makes the recorded permission state agree with the
        // GRANTED result passed in.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The capture intent names an output URI, and the app reads the photo back from it, so a
        // stream is registered for that URI.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(out);
        byte[] photo = jpeg(1200, 1600);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(photo));
        // A page is often shot with the phone turned; the pending photo must survive that.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        // The same activity instance survives the rotation instead of being recreated, so the
        // pending output URI is still held when the result arrives.
        assertSame(a, c.get());
        // Result data is null, as camera apps may return when EXTRA_OUTPUT is set, so the photo
        // must come from the URI.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);

        // A 1200×1600 photo keeps its 1200 width, and the 110-wide thumbnail keeps the ratio:
        // 1600×110/1200 ≈ 146.7, asserted as 146.
        assertEquals(1200, a.questionBmp.getWidth());
        Bitmap th = ((BitmapDrawable) a.preview.getDrawable()).getBitmap();
        assertEquals(110, th.getWidth());
        assertEquals(146, th.getHeight());
        assertEquals("题目收到啦，选择一种方式让我帮你～", text(a, R.id.bubble));
        // The capture target is deleted once the photo has been read.
        assertTrue(shadowOf(a.getContentResolver()).getDeletedUris().contains(out));
    }

    @Test public void albumPhotoIsScaledAndPreviewed() throws Exception {
        MainActivity a = launch();
        Intent chooser = pickPhoto(a, photoFile(tmp, 3000, 2000));
        // The album opens a chooser that wraps a GET_CONTENT intent for any image type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // 3000×2000 comes down to 1600×1067 (2000×1600/3000 ≈ 1066.7), and the thumbnail to 110×73
        // (2000×110/3000 ≈ 73.3).
        assertEquals(1600, a.questionBmp.getWidth());
        assertEquals(1067, a.questionBmp.getHeight());
        Bitmap th = ((BitmapDrawable) a.preview.getDrawable()).getBitmap();
        assertEquals(110, th.getWidth());
        assertEquals(73, th.getHeight());
        assertEquals("题目收到啦，选择一种方式让我帮你～", text(a, R.id.bubble));
    }

    @Test public void readAloudDropsMarkdownAndStops() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.btnSpeak).performClick();
        // With an empty answer, read-aloud shows a toast and passes nothing to TextToSpeech.
        assertEquals("还没有可朗读的内容", ShadowToast.getTextOfLatestToast());
        TextToSpeech tts = a.tts;
        assertNull(shadowOf(tts).getLastSpokenText());

        a.appendText("## **答案**：`x_1` = 3 见 https://example.org/a");
        a.findViewById(R.id.btnSpeak).performClick();
        // Heading marks, bold stars, backticks, underscores and the URL are removed, which leaves
        // spaces where the heading prefix and the link stood.
        assertEquals(" 答案：x1 = 3 见  ", shadowOf(tts).getLastSpokenText());
        assertEquals("正在为你朗读讲解～", text(a, R.id.bubble));
        a.findViewById(R.id.btnStopSpeak).performClick();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test public void newSessionResetsEverything() throws Exception {
        MainActivity a = launch();
        pickPhoto(a, photoFile(tmp, 400, 300));
        // History is filled by hand so the reset can be seen clearing it.
        a.history = new org.json.JSONArray().put("turn");
        a.appendText("answer");
        a.findViewById(R.id.btnClear).performClick();
        // A new session nulls the history and the photo, empties answerBuf and restores the
        // placeholder text and preview drawable.
        assertNull(a.history);
        assertNull(a.questionBmp);
        assertEquals("", a.answerBuf.toString());
        assertEquals("昔涟的讲解会在这里显示～", text(a, R.id.answerView));
        assertEquals(R.drawable.preview_bg, drawableRes(a.preview.getDrawable()));
        a.findViewById(R.id.btnAnswer).performClick();
        // With no photo, a mode click is refused with a toast.
        assertEquals("请先拍照或从相册选择题目图片", ShadowToast.getTextOfLatestToast());
    }

    /** Opens Settings, types the four fields and presses the given button. */
    static void settings(MainActivity a, int button, String... values) {
        a.findViewById(R.id.btnSettings).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = {R.id.setKey, R.id.setBase, R.id.setVision, R.id.setTextModel};
        // Fills only as many fields as values are given, in the order key, base URL, vision model,
        // text model.
        for (int i = 0; i < values.length; i++) ((EditText) d.findViewById(ids[i])).setText(values[i]);
        d.getButton(button).performClick();
        // Idles the main looper so the dialog's button handling has finished before callers read
        // prefs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void settingsSaveTrimmedAndCancelKeeps() throws Exception {
        MainActivity a = launch();
        // Each of the four fields is saved trimmed under its own preference key.
        settings(a, DialogInterface.BUTTON_POSITIVE, " k1 ", " http://127.0.0.1:9/ ", " v1", "t1 ");
        assertEquals("k1", a.prefs.getString("api_key", null));
        assertEquals("http://127.0.0.1:9/", a.prefs.getString("base_url", null));
        assertEquals("v1", a.prefs.getString("vision_model", null));
        assertEquals("t1", a.prefs.getString("text_model", null));

        // Cancel leaves all four saved values as they were.
        settings(a, DialogInterface.BUTTON_NEGATIVE, "k2", "b2", "v2", "t2");
        assertEquals("k1", a.prefs.getString("api_key", null));
        assertEquals("t1", a.prefs.getString("text_model", null));
        // Reopening the dialog shows the saved values, not the ones typed before cancelling.
        a.findViewById(R.id.btnSettings).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("v1", ((EditText) d.findViewById(R.id.setVision)).getText().toString());
    }
}
