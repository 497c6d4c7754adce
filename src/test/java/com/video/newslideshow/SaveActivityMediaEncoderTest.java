/*
 * Tests the screen that renders the final video. With "encode" it renders a video from the preview
 * video and the picked photos, placed by their bodies' keyframes, plus the template's overlay
 * frames, and then plays the result. Without "encode" it plays a saved video and can share it.
 * setUp writes a small template and a blue preview with audio using ffmpeg, and fills
 * MANAGER_DATA's shared fields. The tests check the output by reading single pixels back with
 * pixel. Native graphics mode gives the Bitmaps real pixels.
 */
package com.video.newslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.video.newslideshow.UPDATE.templates.FaceData;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.DATA_POS_EFFECT;
import com.video.newslideshow.lib.AppUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityMediaEncoderTest {
    String preview;

    /**
     * A 120x160, 1 s template "t" with two 40x40 photo slots and a yellow overlay band at the bottom of frame 20,
     * and its editor's preview (blue, with a tone).
     */
    @Before
    public void setUp() throws Exception {
        new AppUtil(RuntimeEnvironment.getApplication());
        AppUtil.createAllFolderIfNotExit();
        File template = new File(AppUtil.getPath_source_effect("t"));
        template.mkdirs();
        // Two slots of 40x40 each, the same size as the two photos added below.
        Files.write(new File(template, "infor.txt").toPath(), "image1_x=40\nimage1_y=40\nimage2_x=40\nimage2_y=40\n".getBytes());
        new File(template, "data").mkdirs();
        // A 120x20 yellow strip padded into a 120x160 frame at y 140 with transparent black, so
        // rows 140 to 159 are yellow and the rest is transparent.
        Media.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=yellow:s=120x20,format=rgba,pad=120:160:0:140:color=black@0",
                "-frames:v", "1", new File(template, "data/d20.png").getPath());
        preview = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
        // One second of blue at 30 fps with a sine tone encoded as AAC; -shortest keeps the output
        // to the shorter stream.
        Media.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=120x160:r=30:d=1", "-f", "lavfi", "-i", "sine=d=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", preview);
        MANAGER_DATA.init();
        MANAGER_DATA.name_effect = "t";
        MANAGER_DATA.video_size_X = 120;
        MANAGER_DATA.video_size_Y = 160;
        // 30 keyframes, one per frame of the 1 s, 30 fps preview.
        MANAGER_DATA.NUMBER_KEY_FRAME = 30;
        MANAGER_DATA.IS_3D = false;
        ArrayList<FaceData> still = new ArrayList<>(), moving = new ArrayList<>();
        for (int f = 0; f < 30; f++) {
            still.add(new FaceData(30, 40, 0, 100));
            // The first body stays at (30, 40). The second starts at x 40 and moves 2 per frame,
            // so at frame 20 it is at x 40 + 2·20 = 80, y 120.
            moving.add(new FaceData(40 + 2 * f, 120, 0, 100));
        }
        MANAGER_DATA.arrayObject.add(still);
        MANAGER_DATA.arrayObject.add(moving);
        // Photos are added in body order: red goes with the still body, green with the moving one.
        for (int color : new int[]{Color.RED, Color.GREEN}) {
            Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            MANAGER_DATA.list_bitmap_photo_link.add(photo);
        }
    }

    Activity start(String link, boolean encode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivityMediaEncoder.class);
        intent.putExtra("KEY_LINK_VIDEO", link);
        // The "encode" extra is put only when encode is true; false starts the screen without it.
        if (encode) intent.putExtra("encode", true);
        return Robolectric.buildActivity(SaveActivityMediaEncoder.class, intent).setup().get();
    }

    /** RGB of pixel (x, y) of frame n. */
    public static int[] pixel(String video, int n, int x, int y) throws Exception {
        // The escaped comma keeps select's expression intact inside the filter graph. The frame is
        // cropped to the single pixel at (x, y) and written to standard output as raw rgb24, so
        // the first three bytes are R, G and B.
        byte[] rgb = Media.run("ffmpeg", "-i", video, "-vf", "select=eq(n\\," + n + "),format=rgb24,crop=1:1:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // Masking with 255 turns the signed bytes into 0 to 255.
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    @Test
    public void makesTheVideoWithEachBodyWhereItsKeyframePutsIt() throws Exception {
        Activity activity = start(preview, true);
        View video = activity.findViewById(R.id.video_view);
        // Finishing also ends the wait, so a failed render fails the assertions below instead of
        // timing out.
        Media.waitFor(() -> video.getVisibility() == View.VISIBLE || activity.isFinishing());
        File[] made = new File(AppUtil.getPath_Out_Video_final()).listFiles((d, name) -> name.endsWith(".mp4"));
        assertEquals(1, made.length);
        String out = made[0].getPath();
        assertEquals(out, shadowOf((VideoView) video).getVideoPath());
        assertEquals("120,160", Media.probe(out, "stream=width,height"));
        // A duration of 1 s, give or take 0.1.
        assertEquals(1.0, Double.parseDouble(new String(Media.run("ffprobe", "-show_entries", "format=duration",
                "-of", "csv=p=0", out)).trim()), 0.1);
        assertEquals("audio", new String(Media.run("ffprobe", "-select_streams", "a:0", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", out)).trim());
        // In frame 20, the red and green points are the two bodies' keyframe positions. (45, 120)
        // lies between them, where the blue preview shows through.
        int[] red = pixel(out, 20, 30, 40), green = pixel(out, 20, 80, 120), blue = pixel(out, 20, 45, 120);
        // y 150 falls inside the yellow band's rows 140 to 159.
        int[] yellow = pixel(out, 20, 80, 150);
        // The bounds leave room for colour drift from lossy encoding.
        assertTrue(red[0] > 200 && red[1] < 80 && red[2] < 80);
        assertTrue(green[1] > 200 && green[0] < 80 && green[2] < 80);
        assertTrue(blue[2] > 200 && blue[0] < 80 && blue[1] < 80);
        assertTrue(yellow[0] > 200 && yellow[1] > 200 && yellow[2] < 80);
    }

    /**
     * The sample keep-background template (180x320, its body an orange box; under_fix: a navy band at the
     * bottom, top_fix: a white band at the top), its layers moved by a quarter of the frame and halved in size.
     */
    @Test
    public void makesAKeepBackgroundTemplateWithItsLayersWhereTheZoomScreenPutThem() throws Exception {
        // No colours are passed, so no photos are made; only the template is copied and its counts
        // read.
        PhotoPickHost.setUp("cut_keep_bg", 1, 1);
        String template = AppUtil.getPath_source_effect("cut_keep_bg");
        MANAGER_DATA.video_size_X = 180;
        MANAGER_DATA.video_size_Y = 320;
        MANAGER_DATA.NUMBER_KEY_FRAME = 60;
        ArrayList<FaceData> keys = new ArrayList<>();
        // Every one of the 60 keyframes is at (90, 160), the centre of the 180x320 frame.
        for (int f = 0; f < 60; f++) keys.add(new FaceData(90, 160, 0, 100));
        MANAGER_DATA.arrayObject.add(keys);
        MANAGER_DATA.list_bitmap_photo_link.add(BitmapFactory.decodeFile(template + "/body1.png"));
        // The expected spans fit halving about the frame centre and then shifting by a quarter of
        // the frame. For x that is 90 + (x − 90)·0.5 + 45, so the full width 0 to 180 becomes 90
        // to 180.
        DATA_POS_EFFECT.posX = DATA_POS_EFFECT.posy = 0.25f;
        DATA_POS_EFFECT.scale = 0.5f;
        Activity activity = start(template + "/video_background.mp4", true);
        VideoView video = activity.findViewById(R.id.video_view);
        Media.waitFor(() -> video.getVisibility() == View.VISIBLE || activity.isFinishing());
        String out = shadowOf(video).getVideoPath();
        // The bands now span x 90..180 at y 160..175 (white, over the body) and y 290..320 (navy); none is at the top.
        int[] white = pixel(out, 30, 110, 167), navy = pixel(out, 30, 160, 305), top = pixel(out, 30, 20, 15);
        assertTrue(white[0] > 200 && white[1] > 200 && white[2] > 200);
        assertTrue(navy[2] > 90 && navy[0] < 50 && navy[1] < 50);
        assertTrue(top[0] < 180);
    }

    @Test
    public void saysSoWithoutPreviewOrPhotosOrWhenFfmpegFails() throws Exception {
        // With no link, the screen finishes during setup and shows a toast.
        Activity activity = start(null, true);
        assertTrue(activity.isFinishing());
        assertEquals("The preview video is not ready yet", ShadowToast.getTextOfLatestToast());

        File notVideo = new File(AppUtil.getPath_Out_Video_Temp("broken.mp4"));
        Files.write(notVideo.toPath(), "not a video".getBytes());
        // ffmpeg cannot read a text file as video, so the render fails and the screen finishes.
        Activity failing = start(notVideo.getPath(), true);
        Media.waitFor(failing::isFinishing);
        assertEquals("Fail create video", ShadowToast.getTextOfLatestToast());

        // Only the photos are now missing; the preview is valid again.
        MANAGER_DATA.list_bitmap_photo_link.clear();
        assertTrue(start(preview, true).isFinishing());
        assertEquals("Please select photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchModePlaysTheGivenVideoAndSharesIt() throws Exception {
        File saved = new File(AppUtil.getPath_Out_Video_final(), "1.mp4");
        // A copy in the final folder, named 1.mp4, is played without "encode".
        Files.copy(new File(preview).toPath(), saved.toPath());
        Activity activity = start(saved.getPath(), false);
        assertEquals(saved.getPath(), shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoPath());
        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share action comes wrapped in a chooser, with the send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared through a content URI whose last segment is the file name.
        assertEquals("content", stream.getScheme());
        assertEquals("1.mp4", stream.getLastPathSegment());
    }
}
