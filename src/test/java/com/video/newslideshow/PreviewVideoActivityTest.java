/*
 * Tests the template preview screen against the shared local content server. The screen plays the
 * template's example video and shows its name, download and like counts. Its "Use" action runs
 * DownloadActivity and then opens the screen that fits the template. open builds the preview from
 * the server's row with the extras the home screen sends. useAndDownload drives the download
 * screen until it finishes, then feeds its result back and returns whatever the preview starts
 * next. setUp points AppConst.URL_SEVER at the server before each test, and one test repoints it
 * at a closed port.
 */
package com.video.newslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import com.video.newslideshow.UPDATE.FxMagic.CameraCaptureActivity;
import com.video.newslideshow.UPDATE.FxMagic.ManagerBitmapEffect;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.MainActivity_MULTI_BODY;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        new AppUtil(RuntimeEnvironment.getApplication());   // as the launcher does
        // The server starts on the first url() call and every test reuses it, so like counts
        // changed by one test remain for later ones.
        AppConst.URL_SEVER = TestServer.url();
    }

    // as the home screen opens it, with the template's row
    private static PreviewVideoActivity open(String link) throws Exception {
        // Throws AssertionError when the server lists no row with this link.
        JSONObject row = TestServer.row(link);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra("download", row.getString("download_count")).putExtra("like", row.getString("like_photo"))
                .putExtra("source_link", link).putExtra("icon_link", row.getString("icon"))
                .putExtra("name", row.getString("text_name")).putExtra("music", row.getString("music"));
        // setup() runs create, start and resume, so work the activity begins on creation is
        // already under way when this returns.
        return Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
    }

    // "Use" on a template not on the device: the download runs and its result comes back
    private static Intent useAndDownload(PreviewVideoActivity preview) throws Exception {
        preview.textUse.performClick();
        // The first screen started by "Use" must be the download screen.
        Intent toDownload = shadowOf(preview).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), toDownload.getComponent().getClassName());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, toDownload).setup().get();
        // The download screen finishes itself once its work is done, whether it succeeded or
        // failed.
        TestServer.waitFor(download::isFinishing);
        shadowOf(preview).receiveResult(toDownload, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        // Null when the preview starts nothing after the download result, as happens when the
        // download failed.
        return shadowOf(preview).getNextStartedActivity();
    }

    private static void assertExtras(Intent editor, String link, String name, String music) {
        // icon_link must be the link plus ".png", for example "two_bodies.png", not the row's icon
        // field.
        assertEquals(Arrays.asList(link, name, link + ".png", music), Arrays.asList(editor.getStringExtra("source_link"),
                editor.getStringExtra("name"), editor.getStringExtra("icon_link"), editor.getStringExtra("music")));
    }

    @Test
    public void showsTheTemplateThenDownloadsItAndOpensItsEditor() throws Exception {
        PreviewVideoActivity preview = open("two_bodies");
        ShadowVideoView video = shadowOf(preview.videoView);
        // The video path appears only after the example has been downloaded in the background.
        TestServer.waitFor(() -> video.getVideoPath() != null);
        assertEquals(AppUtil.getPath_source_effect_video_example("two_bodies") + "/video.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A length above zero shows the example video was actually written, not just created.
        assertTrue(new File(AppUtil.getPath_source_effect_video_example("two_bodies") + "/video.mp4").length() > 0);
        assertTrue(new File(AppUtil.getPath_source_effect_video_example("two_bodies") + "/infor.txt").exists());
        JSONObject row = TestServer.row("two_bodies");
        // The counts gain a prefix: "↓ " before downloads and "♡ " before likes while the template
        // is not liked. A download_count of "12" shows as "↓ 12".
        assertEquals(Arrays.asList("Two Bodies", "\u2193 " + row.getString("download_count"), "\u2661 " + row.getString("like_photo")),
                Arrays.asList(preview.textName.getText().toString(), preview.textDownload.getText().toString(), preview.textLike.getText().toString()));
        TestServer.waitFor(() -> preview.iconView.getDrawable() != null);

        Intent editor = useAndDownload(preview);
        assertEquals(MainActivity_MULTI_BODY.class.getName(), editor.getComponent().getClassName());
        assertExtras(editor, "two_bodies", "Two Bodies", row.getString("music"));
        // now on the device: no second download
        preview.textUse.performClick();
        // The second tap starts the editor directly, with no DownloadActivity in between.
        assertEquals(MainActivity_MULTI_BODY.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        PreviewVideoActivity faces = open("face_swap");
        editor = useAndDownload(faces);
        assertEquals(MainActivity_MULTI_BODY.class.getName(), editor.getComponent().getClassName());
        assertExtras(editor, "face_swap", "Face Swap", TestServer.row("face_swap").getString("music"));
    }

    @Test
    public void aCameraTemplateOpensTheCameraOnIt() throws Exception {
        Intent camera = useAndDownload(open("camera_pose"));
        assertEquals(CameraCaptureActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen works on the template that was just downloaded.
        assertEquals("camera_pose", ManagerBitmapEffect.getCurrentParent());
    }

    @Test
    public void likeAndUnlikeGoThroughTheServer() throws Exception {
        int before = TestServer.row("echo_trail").getInt("like_photo");
        PreviewVideoActivity preview = open("echo_trail");
        preview.textLike.performClick();
        // The filled heart and the raised count show at once, before the server has answered.
        assertEquals("\u2665 " + (before + 1), preview.textLike.getText().toString());
        // The server's count catches up in the background.
        TestServer.waitFor(() -> TestServer.row("echo_trail").getInt("like_photo") == before + 1);

        // remembered when the preview opens again; unlike, like, unlike while other background work holds
        // the queue: each post goes to its own counter script
        preview = open("echo_trail");
        assertEquals("\u2665", preview.textLike.getText().toString().substring(0, 1));
        CountDownLatch busy = new CountDownLatch(1), posted = new CountDownLatch(1);
        // This task holds the serial executor until busy is released, so anything the three taps
        // queue on it waits behind the task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        preview.textLike.performClick();
        preview.textLike.performClick();
        preview.textLike.performClick();
        busy.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(posted::countDown);   // runs after the three posts
        TestServer.waitFor(() -> posted.getCount() == 0);
        // The taps unlike, like and unlike, starting from the liked state at before + 1, so the
        // net is one unlike. With before = 5 the count goes 6, 5, 6, 5.
        assertEquals(before, TestServer.row("echo_trail").getInt("like_photo"));
        assertEquals("\u2661 " + before, preview.textLike.getText().toString());
    }

    @Test
    public void withoutTheServerThePreviewSaysSoAndKeepsNothing() throws Exception {
        // Nothing listens on this port, so every request fails.
        AppConst.URL_SEVER = TestServer.stoppedUrl();
        PreviewVideoActivity preview = open("cut_middle");
        TestServer.waitFor(() -> preview.textStatus.getText().toString().startsWith("Can't load the example"));
        // The failed example load leaves no example folder behind.
        assertFalse(new File(AppUtil.getPath_source_effect_video_example("cut_middle")).exists());

        assertNull(useAndDownload(preview));
        assertEquals("Download failed", preview.textStatus.getText().toString());
        // The failed download leaves no template folder either.
        assertFalse(new File(AppUtil.getPath_source_effect("cut_middle")).exists());
    }
}
