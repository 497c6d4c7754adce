/*
 * Drives CameraCaptureActivity under Robolectric through the camera permission, the preview
 * lifecycle, the countdown, the guide video and clip joining. It sets and reads
 * ManagerVideoAndAudio's static fields directly. Setup registers a back and a front camera in
 * ShadowCamera and clears the countdown, and the tests expect the activity to open id 1.
 * Robolectric runs no GL thread and draws no TextureView, so the tests hand the activity its
 * textures themselves, through the camera handler or the SurfaceTextureListener callback. Waits on
 * work off the main thread loop over sleeping and idling the main looper under a wall-clock limit,
 * and the joining test runs the ffmpeg and ffprobe executables.
 */
package com.video.newslideshow.UPDATE.FxMagic;

import static android.Manifest.permission.CAMERA;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;

import com.video.newslideshow.SaveActivityMediaEncoder;
import com.video.newslideshow.UPDATE.lib.AppUtil;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureActivityTest {

    /**
     * Registers camera info under the two CAMERA_FACING constants as ids. The countdown is reset
     * because it is a static field that some tests set to 4000.
     */
    @Before
    public void frontCamera() {
        // The new instance is thrown away; only its construction matters, and it comes before any
        // AppUtil path helper below is called.
        new AppUtil(RuntimeEnvironment.getApplication());   // as the launcher does
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);   // ids 0 back, 1 front
        }
        ManagerVideoAndAudio.timer_count_down = 0;
    }

    /**
     * setup() creates, starts and resumes the activity. Tests that later pause, stop or restart it
     * build their own controller so they keep it.
     */
    private static CameraCaptureActivity open() {
        return Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
    }

    @Test
    public void withoutPermissionAsksAndStartsThePreviewOnceGranted() {
        CameraCaptureActivity activity = open();
        // With CAMERA not granted, opening must request exactly that one permission and nothing
        // else.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // the GL thread hands over its camera texture before the answer comes
        Handler handler = ReflectionHelpers.getField(activity, "mCameraHandler");
        handler.sendMessage(handler.obtainMessage(0, new SurfaceTexture(0)));
        // sendMessage only enqueues the message; idle() runs it on the main looper.
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // The grant is recorded in the shadow application before the callback, so any permission
        // check the activity makes inside the callback sees CAMERA as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        // Id 1 is the front camera registered in setup.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Previewing shows that the texture delivered before the grant was kept and attached once
        // the camera opened.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void leavingTheAppLetsTheCameraGoAndComingBackStartsThePreviewAgain() {
        // Granting before setup lets the activity open the camera during setup itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        ActivityController<CameraCaptureActivity> controller = Robolectric.buildActivity(CameraCaptureActivity.class).setup();
        CameraCaptureActivity activity = controller.get();
        Handler handler = ReflectionHelpers.getField(activity, "mCameraHandler");
        handler.sendMessage(handler.obtainMessage(0, new SurfaceTexture(0)));   // the GL thread's camera texture
        shadowOf(getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        // The test requires the camera to be released by the time onStop has run.
        controller.pause().stop();   // home
        assertTrue(shadowOf(camera).isReleased());
        // mCamera is read again after restart and resume, because a released Camera cannot preview
        // and the test expects a camera that is previewing.
        controller.restart().resume();
        camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void recordingBeforeTheGuideVideoIsReadyStillPlaysIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // the guide video takes 10 s to prepare; a call in a wrong state throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The guide path is built from the current template parent, so the media info below is
        // registered under the data source the player will be given.
        String guide = AppUtil.getPath_source_video_exmaple(ManagerBitmapEffect.getCurrentParent());
        // MediaInfo(30000, 10000) gives a 30 s duration and a 10 s preparation delay, so an
        // asynchronous prepare completes only once the looper clock has moved 10 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(guide), new ShadowMediaPlayer.MediaInfo(30000, 10000));
        // A 4000 ms countdown makes recording start at 4 s, well before the guide finishes
        // preparing at 10 s.
        ManagerVideoAndAudio.timer_count_down = 4000;
        CameraCaptureActivity activity = open();
        TextureView guideView = ReflectionHelpers.getField(activity, "mSurfaceView");
        SurfaceTexture texture = new SurfaceTexture(0);
        guideView.setSurfaceTexture(texture);   // as the view's layer would (Robolectric draws no TextureView)
        // The listener method is called by hand because the callback never fires on its own
        // without drawing.
        activity.onSurfaceTextureAvailable(texture, 720, 1280);

        activity.layoutBottom.getChildAt(0).performClick();   // record, after the countdown
        // Advancing the looper 4 s runs the countdown out, so recording is requested while the
        // guide is still preparing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The start is handed through the GL thread, which runs in real time, so the loop sleeps
        // and idles until the guide view's alpha reaches 0.4. It gives up after 10 s of wall-clock
        // time so that the assertion below reports the failure instead of the test hanging.
        for (long end = System.currentTimeMillis() + 10000; guideView.getAlpha() != 0.4f && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);   // the GL thread hands the start back to this one
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0.4f, guideView.getAlpha(), 0);
        // 11 s more passes the 10 s preparation delay. The player must then be playing, which
        // means the start requested at 4 s took effect once the player was prepared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        assertTrue(player.isPlaying());
    }

    @Test
    public void deniedPermissionOpensTheSettingsAndCloses() {
        CameraCaptureActivity activity = open();
        // A denial must start the app-details Settings screen and finish the activity.
        // getNextStartedActivity pops that intent.
        activity.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withPermissionOpensTheFrontCameraWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        CameraCaptureActivity activity = open();
        // A null last request shows that no permission dialog was raised when CAMERA was already
        // held.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void countdownChoiceCountsDownBeforeRecordingAndCancelDiscardsTheClips() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        CameraCaptureActivity activity = open();
        ViewGroup panel = activity.layoutCount;   // 0 shade, 1 close, 2 confirm
        // con_15 is chosen and the panel is then closed; the countdown staying 0 shows that a
        // choice takes effect only on confirm.
        activity.con_15.performClick();
        panel.getChildAt(1).performClick();
        assertEquals(0, ManagerVideoAndAudio.timer_count_down);
        // con_3 confirmed stores 4000. The checks below show the text reading 3 at 1 s and hidden
        // by 4 s, when recording has begun.
        activity.con_3.performClick();
        panel.getChildAt(2).performClick();
        assertEquals(4000, ManagerVideoAndAudio.timer_count_down);

        // the guide video's view is ready (Robolectric draws no TextureView)
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The bottom bar is hidden while the countdown runs, as the checks after 1 s expect.
        activity.layoutBottom.getChildAt(0).performClick();   // record
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.countTimeText.getVisibility());
        assertEquals("3", activity.countTimeText.getText().toString());
        assertEquals(View.INVISIBLE, activity.layoutBottom.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, activity.countTimeText.getVisibility());
        assertEquals(View.VISIBLE, activity.delete_record.getVisibility());   // recording: it can be cancelled

        // A temp clip file is created and listed in manager_string_out, so the cancel has a real
        // file to delete.
        File clip = new File(AppUtil.getPath_Out_Video_Temp("out0.mp4"));
        assertTrue(clip.createNewFile());
        ManagerVideoAndAudio.manager_string_out.add(clip.getPath());
        // Cancelling while recording must delete the listed clip file and finish the activity.
        activity.delete_record.performClick();
        assertFalse(clip.exists());
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes infor.txt into the named template's effect folder, creating the folders first;
     * FileWriter replaces any earlier infor.txt there.
     */
    private static void writeTemplate(String name, String infor) throws Exception {
        File folder = new File(AppUtil.getPath_source_effect(name));
        folder.mkdirs();
        try (FileWriter writer = new FileWriter(new File(folder, "infor.txt"))) {
            writer.write(infor);
        }
    }

    /**
     * Runs an external command with stderr merged into stdout. All output is read before waitFor
     * so that a full pipe cannot stall the child. A non-zero exit fails the test with that output
     * as the message.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /**
     * Steps the static clip session of a three-clip template: 2000, 3000 and 1500 ms, with two
     * direction lines.
     */
    @Test
    public void sessionMovesThroughItsClipsAndAFailStartsItAgain() throws Exception {
        writeTemplate("cam", "clips=3\nclip1_duration=2000\nclip2_duration=3000\nclip3_duration=1500\n"
                + "direction1=Wave\ndirection2=Smile\n");
        // readTemplate makes cam the current parent and loads the clip durations and directions
        // from the keys just written.
        ManagerVideoAndAudio.readTemplate("cam");
        assertEquals("cam", ManagerBitmapEffect.getCurrentParent());
        assertEquals(Arrays.asList("Wave", "Smile"), ManagerVideoAndAudio.getDirection_string());
        // Before any clip has finished, the current clip is the first one, at 2000 ms.
        assertEquals(2000, ManagerVideoAndAudio.get_duration_item_clip());
        // One output path is listed so that setFinishFail has an entry to clear.
        ManagerVideoAndAudio.manager_string_out.add(AppUtil.getPath_Out_Video_Temp("out0.mp4"));

        // setFinishItemClip moves to the next clip and returns false while clips remain.
        assertFalse(ManagerVideoAndAudio.setFinishItemClip());   // next clip
        assertEquals(1, ManagerVideoAndAudio.getCurrentItemtClipSelectIndex());
        assertEquals(3000, ManagerVideoAndAudio.get_duration_item_clip());
        // With the current index at 1, 2000 + 3000 = 5000 ms.
        assertEquals(5000, ManagerVideoAndAudio.get_duration_item_clip(0));   // the guide's position at its end
        assertFalse(ManagerVideoAndAudio.setFinishItemClip());
        // The third call returns true, and the index stays at 2 rather than moving past the last
        // clip.
        assertTrue(ManagerVideoAndAudio.setFinishItemClip());    // the third was the last
        assertEquals(2, ManagerVideoAndAudio.getCurrentItemtClipSelectIndex());

        ManagerVideoAndAudio.setFinishFail();   // the next start records the first clip again
        // After a fail, the output list is empty and the index is back at 0.
        assertTrue(ManagerVideoAndAudio.manager_string_out.isEmpty());
        assertEquals(0, ManagerVideoAndAudio.getCurrentItemtClipSelectIndex());
    }

    @Test
    public void lastClipJoinsTheClipsUnderTheMusicAndShowsTheVideo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Two clips of 1000 ms make a 2 s video.
        writeTemplate("cam", "clips=2\nclip1_duration=1000\nclip2_duration=1000\n");
        ManagerVideoAndAudio.readTemplate("cam");
        CameraCaptureActivity activity = open();
        for (int i = 0; i < 2; i++) {   // what TextureMovieEncoder writes on a device
            String out = AppUtil.getPath_Out_Video_Temp("out" + i + ".mp4");
            // The lavfi color source gives 1 s of 64x112 red at 30 fps, encoded as mpeg4, at each
            // temp output path the session would use.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x112:r=30:d=1", "-c:v", "mpeg4", out);
            ManagerVideoAndAudio.manager_string_out.add(out);
        }
        // A 3 s sine tone becomes the template's music. Because it is longer than the clips, the
        // probe's 2.0 shows that the audio is cut to the 2 s of video.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=3", AppUtil.getPath_source_audio("cam"));

        // joinClips completes asynchronously here; the loop idles the looper until the activity
        // finishes, giving up after 30 s of wall-clock time.
        ManagerVideoAndAudio.joinClips(activity);
        for (long end = System.currentTimeMillis() + 30000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The joined video goes to SaveActivityMediaEncoder in the KEY_LINK_VIDEO extra, with a
        // path under the final output folder.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivityMediaEncoder.class.getName(), next.getComponent().getClassName());
        String video = next.getStringExtra("KEY_LINK_VIDEO");
        assertTrue(video, video.startsWith(AppUtil.getPath_Out_Video_final()));
        // ffprobe prints one CSV line per stream codec type and one for the format duration. The
        // check needs a video stream, an audio stream and a duration containing 2.0.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "csv=p=0", video);
        assertTrue(probe, probe.contains("video") && probe.contains("audio") && probe.contains("2.0"));
    }
}
