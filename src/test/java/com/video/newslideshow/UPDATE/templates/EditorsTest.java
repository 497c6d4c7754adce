/*
 * Exercises four template editors, for multi-body, transform, cut-out and echo templates, each on
 * a sample template copied from stubs/server-data. install() lays a template out on disk and
 * appends override keys. start, loaded and preview create an editor, hand it the shared
 * SurfaceTexture and wait for ffmpeg's preview mp4. The remaining helpers answer for the gallery,
 * cropper and music screens by filling MANAGER_DATA and delivering results, and make() follows the
 * making button into SaveActivityMediaEncoder. State passes between steps through static
 * MANAGER_DATA fields and the controller field. The ffmpeg and ffprobe tools must be runnable, and
 * the tests must run from the folder that holds stubs/server-data.
 */
package com.video.newslideshow.UPDATE.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.video.newslideshow.GalleryActivity;
import com.video.newslideshow.Media;
import com.video.newslideshow.PhotoPickHost;
import com.video.newslideshow.SaveActivityMediaEncoder;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.GalleryActivity_MULTI_BODY;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.MainActivity_MULTI_BODY;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.GalleryActivity_CutOut_Keep_Bg;
import com.video.newslideshow.UPDATE.templates.cut_out_body.GalleryActivity_CutOut;
import com.video.newslideshow.UPDATE.templates.cut_out_body.MainActivity_CutOut_Midle;
import com.video.newslideshow.UPDATE.templates.echo_body.GalleryActivity_ECHO_BODY;
import com.video.newslideshow.UPDATE.templates.echo_body.MainActivity_Echo_Body;
import com.video.newslideshow.UPDATE.templates.magic_new_transform_effect.MainActivity_New_Transform;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The four template editors, started as the preview screen starts them, on the content server's sample
 * templates (copied where a download unpacks them). The test is the host: it hands over the preview surface
 * and the frames, and answers for the gallery, cropper and music screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {
    /**
     * The path is relative, so it resolves against the JVM's working directory.
     */
    static final Path SAMPLES = Path.of("stubs/server-data");
    /**
     * Lines for install() to append: a video width of 320, a ratio of 1 and a duration of 1000 ms.
     */
    static final String SQUARE = "size_video_x=320", SQUARE_CARD = "ratio=1", SHORT = "duration=1000";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * One texture serves every hand-over, update and destroy in a test instance.
     */
    final SurfaceTexture texture = new SurfaceTexture(0);
    /**
     * Set by start(); make() destroys the editor through it while the maker is running.
     */
    ActivityController<Activity> controller;

    @Before
    public void host() {
        new AppUtil(context);
        // Every media source reports 2000 ms with no preparation delay, so players prepare at once
        // whatever file they are given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void multiBody() throws Exception {
        MANAGER_DATA.name_effect = "cut_middle"; // left by the template opened before
        // install() returns the name, so the editor opens the freshly copied two_bodies template.
        Activity editor = preview(MainActivity_MULTI_BODY.class, install("two_bodies", "two_bodies", SHORT, SQUARE, SQUARE_CARD));
        // lastBody 1 checks bodies 0 and 1.
        assertBodyPlaced(editor, 1);
        pickPhotos(editor, GalleryActivity_MULTI_BODY.class, true);
        recrop(editor);
        musicRoundTrip(editor);
        make(editor);
    }

    @Test
    public void transform() throws Exception {
        MANAGER_DATA.name_effect = "cut_middle";
        Activity editor = preview(MainActivity_New_Transform.class,
                install("spin_3d", "spin_3d", SHORT, SQUARE, SQUARE_CARD, "image2_x=120", "image2_y=90"));
        // default photos are the sample pictures, each at its own slot's size
        assertEquals(AppUtil.getPath_source_image_ex() + "/d2.jpg", MANAGER_DATA.list_photo_link.get(1));
        // The extra keys make slot 2 120 x 90, and its default bitmap comes out 90 high.
        assertEquals(90, MANAGER_DATA.list_bitmap_photo_link.get(0).getWidth());
        assertEquals(90, MANAGER_DATA.list_bitmap_photo_link.get(1).getHeight());
        assertBodyPlaced(editor, 0);
        pickPhotos(editor, GalleryActivity.class, true);
        recrop(editor);
        musicRoundTrip(editor);
        make(editor);
    }

    @Test
    public void cutOut() throws Exception {
        // Only the duration is overridden, and pickPhotos expects no intro hint for this editor.
        Activity editor = preview(MainActivity_CutOut_Midle.class, install("cut_middle", "cut_middle", SHORT));
        assertBodyPlaced(editor, 0);
        pickPhotos(editor, GalleryActivity_CutOut.class, false);
        musicRoundTrip(editor);
        make(editor);
    }

    @Test
    public void echo() throws Exception {
        MANAGER_DATA.name_effect = "cut_middle";
        Activity editor = preview(MainActivity_Echo_Body.class, install("echo_trail", "echo_trail", SHORT, SQUARE, SQUARE_CARD));
        // lastBody 2 checks three bodies, from data1.txt to data3.txt.
        assertBodyPlaced(editor, 2);
        pickPhotos(editor, GalleryActivity_ECHO_BODY.class, true);
        // the one body photo is echoed by every body
        assertSame(MANAGER_DATA.list_bitmap_photo_link.get(0), bitmapOf(((List<ImageView>) field(editor, "listImageAnimation")).get(2)));
        musicRoundTrip(editor);
        make(editor);
    }

    @Test
    public void cutOutOfATemplateKeepingItsBackgroundOpensTheKeepBackgroundGallery() throws Exception {
        // The same cut-out editor class, given cut_keep_bg, must start the keep-background gallery
        // limited to one photo.
        Activity editor = loaded(MainActivity_CutOut_Midle.class, install("cut_keep_bg", "cut_keep_bg"));
        ((FrameLayout) field(editor, "layout_picture")).getChildAt(0).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryActivity_CutOut_Keep_Bg.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("limit_number", 0));
    }

    @Test
    public void errorPaths() throws Exception {
        // The editors and samples arrays pair up by index.
        Class<?>[] editors = {MainActivity_MULTI_BODY.class, MainActivity_New_Transform.class, MainActivity_CutOut_Midle.class, MainActivity_Echo_Body.class};
        String[] samples = {"two_bodies", "spin_3d", "cut_middle", "echo_trail"};
        for (int i = 0; i < editors.length; i++) {
            // a template that is not on the device is downloaded first; the download cancelled, the editor closes
            Activity missing = start(editors[i], "not_downloaded");
            Intent download = shadowOf(missing).getNextStartedActivity();
            // The download request carries the missing template's name in source_link.
            assertEquals("not_downloaded", download.getStringExtra("source_link"));
            shadowOf(missing).receiveResult(download, Activity.RESULT_CANCELED, null);
            assertTrue(missing.isFinishing());
            // ffmpeg cannot read the background: the editor says so and closes
            String name = install(samples[i], "broken" + i);
            // Three bytes replace the background video, so ffmpeg cannot read it.
            Files.write(Path.of(AppUtil.getPath_source_effect_Video_BACKGROUND(name)), new byte[]{1, 2, 3});
            Activity editor = preview(editors[i], name);
            // The class's simple name labels any failure.
            assertTrue(editors[i].getSimpleName(), editor.isFinishing());
            assertEquals("Fail create video", ShadowToast.getTextOfLatestToast());
        }

        // a template without default photos: making asks for photos first
        String name = install("cut_middle", "no_photo");
        Files.delete(Path.of(AppUtil.getPath_source_effect(name), "body1.png"));
        Activity editor = loaded(MainActivity_CutOut_Midle.class, name);
        ((FrameLayout) field(editor, "layoutBottom")).getChildAt(0).performClick();
        // The toast, together with no activity being started, shows that making was refused.
        assertEquals("Please select photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // the music screen answers before the surface is there, with a track that is gone: the template's music plays
        editor = loaded(MainActivity_CutOut_Midle.class, install("cut_middle", "cut_middle"));
        ((FrameLayout) field(editor, "layoutMusic")).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("new_music", AppUtil.getPath_Out_Music_trim_Temp("gone.aac")).putExtra("name_music", "gone"));
        // The rebuilt preview still takes the new_audio.mp4 name, but LINK_MUSIC falls back to the
        // template's own audio.
        surface(editor, "new_audio.mp4");
        assertFalse(editor.isFinishing());
        assertEquals(AppUtil.getPath_source_audio("cut_middle"), MANAGER_DATA.LINK_MUSIC);
    }

    @Test
    public void theIntroHintIsRememberedOnceTapped() {
        // Tapping the root must close the hint and set "intro" in the preferences file named after
        // the package.
        Activity intro = Robolectric.buildActivity(ShowIntroActivity.class).setup().get();
        intro.findViewById(com.video.newslideshow.R.id.layout_root).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("intro", false));
    }

    @Test
    public void aTemplateWhoseNameHasASpaceIsPreviewedWithItsMusicAndANewOne() throws Exception {
        // The names contain spaces, and both editors must still build their previews and take new
        // music.
        Activity editor = preview(MainActivity_MULTI_BODY.class, install("two_bodies", "two bodies", SHORT, SQUARE, SQUARE_CARD));
        assertFalse(editor.isFinishing());
        musicRoundTrip(editor);
        editor = preview(MainActivity_New_Transform.class, install("spin_3d", "spin 3d", SHORT, SQUARE, SQUARE_CARD));
        assertFalse(editor.isFinishing());
        musicRoundTrip(editor);
    }

    /** Copies a sample template where its download unpacks, and its infor.txt where the preview screen keeps the example's; keys override. */
    public static String install(String sample, String name, String... keys) throws Exception {
        // Files.walk visits each folder before its contents, so every directory exists before
        // files are copied into it.
        Path from = SAMPLES.resolve("templates/" + sample), to = Path.of(AppUtil.getPath_source_effect(name));
        try (var files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(copy);
                else Files.copy(f, copy, REPLACE_EXISTING);
            }
        }
        // The keys are appended one per line, after a leading newline so that the first key cannot
        // join the last line of the sample's file.
        Files.write(to.resolve("infor.txt"), ("\n" + String.join("\n", keys) + "\n").getBytes(), StandardOpenOption.APPEND);
        Path example = Path.of(AppUtil.getPath_source_effect_video_example(name));
        Files.createDirectories(example);
        // The example folder gets the finished infor.txt, override keys included.
        Files.copy(to.resolve("infor.txt"), example.resolve("infor.txt"), REPLACE_EXISTING);
        return name;
    }

    /**
     * Builds the editor with the extras the preview screen sends, runs it through resume, and
     * keeps its controller for make().
     */
    Activity start(Class<?> editor, String name) {
        Intent intent = new Intent(context, editor).putExtra("source_link", name).putExtra("music", "Sunny day")
                .putExtra("icon_link", name + ".png").putExtra("name", name);
        controller = Robolectric.buildActivity((Class<Activity>) editor, intent).setup();
        return controller.get();
    }

    /** Starts the editor and waits until the template is read and the preview view is up. */
    Activity loaded(Class<?> editor, String name) throws Exception {
        Activity activity = start(editor, name);
        // Media.waitFor polls until the textureView field is set.
        Media.waitFor(() -> field(activity, "textureView") != null);
        return activity;
    }

    /** Delivers the preview surface and waits for ffmpeg's preview mp4 (or the editor closing). */
    public Activity preview(Class<?> editor, String name) throws Exception {
        Activity activity = loaded(editor, name);
        surface(activity, "add_audio.mp4");
        // An editor that closed on an error is returned at once, and the caller checks it.
        if (activity.isFinishing()) return activity;
        // the template's background, trimmed to the template's 1 s, with its music, playing in a loop
        String video = MANAGER_DATA.LINK_VIDEO;
        // add_audio.mp4 is the preview with the template's own music; musicRoundTrip switches to
        // new_audio.mp4 and back.
        assertEquals(AppUtil.getPath_Out_Video_Temp("add_audio.mp4"), video);
        // The limit of 1.5 s checks the trim to the 1000 ms duration key, with some slack for
        // encoding.
        assertTrue(Media.probe(video, "stream=duration"), Float.parseFloat(Media.probe(video, "stream=duration")) < 1.5f);
        // The ffprobe list of codec types must include audio, which shows the music was muxed in.
        assertTrue(new String(Media.run("ffprobe", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video)).contains("audio"));
        MediaPlayer player = field(activity, "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        return activity;
    }

    /**
     * Calls the editor's listener directly, because Robolectric never makes a TextureView surface
     * available. It then waits until LINK_VIDEO ends with the expected preview name and the player
     * is playing; either wait ends early if the editor closes.
     */
    void surface(Activity editor, String preview) throws Exception {
        ((TextureView.SurfaceTextureListener) editor).onSurfaceTextureAvailable(texture, 320, 480);
        Media.waitFor(() -> editor.isFinishing() || MANAGER_DATA.LINK_VIDEO.endsWith(preview));
        Media.waitFor(() -> editor.isFinishing() || ((MediaPlayer) field(editor, "mediaPlayer")).isPlaying());
    }

    /** Plays 0.5 s on and checks each body against its data file's line for the frame shown, on the preview card. */
    void assertBodyPlaced(Activity editor, int lastBody) throws Exception {
        // Advancing the fake clock 500 ms puts the looping player half a second in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((TextureView.SurfaceTextureListener) editor).onSurfaceTextureUpdated(texture);
        // At 30 frames a second, 500 ms gives 500 * 30 / 1000 = 15, the line read from each data
        // file.
        int frame = ((MediaPlayer) field(editor, "mediaPlayer")).getCurrentPosition() * 30 / 1000;
        assertEquals(15, frame);
        // The walk climbs from textureView to the first ancestor with a positive layout width;
        // that card maps video coordinates to screen pixels.
        View card = field(editor, "textureView");
        while (card.getLayoutParams().width <= 0) card = (View) card.getParent();
        // For example, a card 640 px wide over a 320 px video gives a scale of 2.
        float scale = card.getLayoutParams().width / (float) MANAGER_DATA.video_size_X;
        String infor = AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt";
        for (int i = 0; i <= lastBody; i++) {
            // Split on spaces, field 1 of a line is the centre x, field 2 the centre y, field 3
            // the rotation and field 4 the size percent, all in video units.
            String[] key = Files.readAllLines(Path.of(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect), "data" + (i + 1) + ".txt")).get(frame).split(" ");
            View body = ((List<ImageView>) field(editor, "listImageAnimation")).get(i);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) body.getLayoutParams();
            String where = "body " + i + " at frame " + frame;
            // A body's centre is its margin plus half its size, within 2 px.
            assertEquals(where, Float.parseFloat(key[1]) * scale, at.leftMargin + at.width / 2f, 2);
            assertEquals(where, Float.parseFloat(key[2]) * card.getLayoutParams().height / MANAGER_DATA.video_size_Y, at.topMargin + at.height / 2f, 2);
            // The expected width is the slot's infor width scaled to the card, times the percent;
            // for example 90 * 2 * 50 / 100 = 90.
            assertEquals(where, ReadInfor.readRatioImageX(i + 1, infor) * scale * Float.parseFloat(key[4]) / 100, at.width, 2);
            assertEquals(where, Float.parseFloat(key[3]), body.getRotation(), 0.01);
        }
    }

    /** Taps the picture icon and answers as the gallery does: the cut-out photos in MANAGER_DATA, RESULT_OK. */
    void pickPhotos(Activity editor, Class<?> gallery, boolean intro) throws Exception {
        ((FrameLayout) field(editor, "layout_picture")).getChildAt(0).performClick();
        // The started gallery must be the expected class and be limited to the template's image
        // count.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(gallery.getName(), started.getComponent().getClassName());
        assertEquals(MANAGER_DATA.number_image, started.getIntExtra("limit_number", 0));
        MANAGER_DATA.list_photo_link.clear();
        MANAGER_DATA.list_bitmap_photo_link.clear();
        for (int i = 0; i < MANAGER_DATA.number_image; i++) {
            Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // Photo 0 is red and the others green, so the bodies can be told apart.
            photo.eraseColor(i == 0 ? Color.RED : Color.GREEN);
            MANAGER_DATA.list_bitmap_photo_link.add(photo);
            // The path returned by savePhotoBitmap is recorded as the photo link.
            MANAGER_DATA.list_photo_link.add(Util.savePhotoBitmap(photo, AppUtil.getPath_Out_Temp(), "temp" + i + ".png"));
        }
        // An empty result intent is enough here, because the photos are already in MANAGER_DATA.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, new Intent());
        // One thumbnail per image must appear in layoutBoder_Ani.
        assertEquals(MANAGER_DATA.number_image, ((ViewGroup) field(editor, "layoutBoder_Ani")).getChildCount());
        ((TextureView.SurfaceTextureListener) editor).onSurfaceTextureUpdated(texture);
        // After a frame update, body 0 must show the very bitmap that was picked, the same
        // instance.
        assertSame(MANAGER_DATA.list_bitmap_photo_link.get(0), bitmapOf(((List<ImageView>) field(editor, "listImageAnimation")).get(0)));
        // the first time, the hint over the picture row follows
        Intent hint = shadowOf(editor).getNextStartedActivity();
        // With intro false, no activity may follow at all.
        assertEquals(intro ? ShowIntroActivity.class.getName() : null, hint == null ? null : hint.getComponent().getClassName());
    }

    /** Taps the second thumbnail: the cropper opens at that slot's ratio and its picture replaces the photo. */
    void recrop(Activity editor) throws Exception {
        ((ViewGroup) ((ViewGroup) field(editor, "layoutBoder_Ani")).getChildAt(1)).getChildAt(0).performClick();
        // The thumbnail's intent starts the cropper, which is built from it.
        Intent crop = shadowOf(editor).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The old bitmap is kept so the test can wait for its replacement, which is loaded
        // asynchronously.
        Bitmap before = MANAGER_DATA.list_bitmap_photo_link.get(1);
        shadowOf(editor).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The photo link becomes the cropper's output file path.
        assertEquals(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath(), MANAGER_DATA.list_photo_link.get(1));
        Media.waitFor(() -> MANAGER_DATA.list_bitmap_photo_link.get(1) != before);
        Bitmap cropped = MANAGER_DATA.list_bitmap_photo_link.get(1);
        String infor = AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt";
        // The crop's aspect must match slot 2's infor width over height within 0.02; for example
        // 120 / 90 gives about 1.33.
        assertEquals(ReadInfor.readRatioImageX(2, infor) / (float) ReadInfor.readRatioImageY(2, infor), cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
    }

    /** "Replace music": the music screen hands back a trimmed track, the preview is rebuilt with it; the delete icon goes back. */
    void musicRoundTrip(Activity editor) throws Exception {
        ViewGroup preview = field(editor, "videoLayout");
        // The child count is kept to show that rebuilding the preview does not add its layers a
        // second time.
        int layers = preview.getChildCount();
        ((FrameLayout) field(editor, "layoutMusic")).performClick();
        Intent music = shadowOf(editor).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), music.getComponent().getClassName());
        // The trim folder may not exist before the track is written into it.
        AppUtil.createAllFolderIfNotExit();
        String track = AppUtil.getPath_Out_Music_trim_Temp("new_trim_audio.aac");
        // ffmpeg cuts the sample to 2 s of AAC, as the music screen hands back a trimmed track.
        Media.run("ffmpeg", "-y", "-i", SAMPLES.resolve("music/calm_blue.m4a").toString(), "-t", "2", "-c:a", "aac", track);
        shadowOf(editor).receiveResult(music, Activity.RESULT_OK, new Intent().putExtra("new_music", track).putExtra("name_music", "calm_blue"));
        // A LINK_VIDEO ending in new_audio.mp4 marks the preview rebuilt with the picked music.
        Media.waitFor(() -> editor.isFinishing() || MANAGER_DATA.LINK_VIDEO.endsWith("new_audio.mp4"));
        assertFalse(editor.isFinishing());
        assertEquals(track, MANAGER_DATA.LINK_MUSIC);
        assertEquals("the layers are not added again", layers, preview.getChildCount());
        ImageView delete = field(editor, "icon_delete_music");
        // Deleting the music rebuilds the preview as add_audio.mp4 with the template's audio and
        // hides the icon.
        delete.performClick();
        Media.waitFor(() -> editor.isFinishing() || MANAGER_DATA.LINK_VIDEO.endsWith("add_audio.mp4"));
        assertFalse(editor.isFinishing());
        assertEquals(AppUtil.getPath_source_audio(MANAGER_DATA.name_effect), MANAGER_DATA.LINK_MUSIC);
        assertEquals(View.GONE, delete.getVisibility());
    }

    /**
     * The making button hands the preview to the video maker and closes the editor, which Android destroys while
     * the maker runs ffmpeg (its onDestroy cancels every run); the video is made all the same. Returns its path.
     */
    public String make(Activity editor) throws Exception {
        ((FrameLayout) field(editor, "layoutBottom")).getChildAt(0).performClick();
        // The maker must get the preview path in KEY_LINK_VIDEO with encode set to true, and the
        // editor must be finishing.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivityMediaEncoder.class.getName(), intent.getComponent().getClassName());
        assertEquals(MANAGER_DATA.LINK_VIDEO, intent.getStringExtra("KEY_LINK_VIDEO"));
        assertTrue(intent.getBooleanExtra("encode", false));
        assertTrue(editor.isFinishing());
        Activity maker = Robolectric.buildActivity(SaveActivityMediaEncoder.class, intent).setup().get();
        VideoView video = maker.findViewById(com.video.newslideshow.R.id.video_view);
        // Waits until ffmpeg runs as a child process of the JVM, or until the maker has already
        // shown its video or closed.
        Media.waitFor(() -> ProcessHandle.current().children().findAny().isPresent() || video.getVisibility() == View.VISIBLE || maker.isFinishing());
        // The editor is destroyed while ffmpeg runs, and the maker must still produce the video.
        controller.pause().stop().destroy();
        Media.waitFor(() -> video.getVisibility() == View.VISIBLE || maker.isFinishing());
        // If the maker closed, the latest toast is shown as the failure message.
        assertFalse(ShadowToast.getTextOfLatestToast(), maker.isFinishing());
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());
        return shadowOf(video).getVideoPath();
    }

    /**
     * Expects a BitmapDrawable; any other drawable throws ClassCastException.
     */
    static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // The music picked (before the preview surface is there) has a space in its path; when the surface comes
    // again the preview is made with that music.
    @Test
    public void musicWithASpaceInItsPathIsKeptWhenThePreviewSurfaceComesAgain() throws Exception {
        Class<?>[] editors = {MainActivity_CutOut_Midle.class, MainActivity_Echo_Body.class};
        String[] samples = {"cut_middle", "echo_trail"};
        for (int i = 0; i < editors.length; i++) {
            Activity editor = loaded(editors[i], install(samples[i], samples[i]));
            ((FrameLayout) field(editor, "layoutMusic")).performClick();
            AppUtil.createAllFolderIfNotExit();
            // The copied track's file name contains a space.
            Path track = Files.copy(SAMPLES.resolve("music/calm_blue.m4a"), Path.of(AppUtil.getPath_Out_Music_trim_Temp("calm blue.m4a")), REPLACE_EXISTING);
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("new_music", track.toString()).putExtra("name_music", "calm blue"));
            // The first surface builds new_audio.mp4 with the track. After the surface is
            // destroyed and offered again, the preview is rebuilt as add_audio.mp4, and LINK_MUSIC
            // must still be the track.
            surface(editor, "new_audio.mp4");
            ((TextureView.SurfaceTextureListener) editor).onSurfaceTextureDestroyed(texture);
            surface(editor, "add_audio.mp4");
            assertFalse(editors[i].getSimpleName(), editor.isFinishing());
            assertEquals(track.toString(), MANAGER_DATA.LINK_MUSIC);
        }
    }

    // A photo lands in MediaStore while the gallery shows: the album list and the grid get the reloaded lists
    // only with their notify, on the UI thread (until then each view and its adapter agree on the count).
    @Test
    public void aPhotoAddedWhileTheGalleryShowsReachesTheListsWithTheirNotify() throws Exception {
        Class<?>[] editors = {MainActivity_CutOut_Midle.class, MainActivity_Echo_Body.class};
        String[] samples = {"cut_middle", "echo_trail"};
        for (int i = 0; i < editors.length; i++) {
            Activity gallery = gallery(editors[i], samples[i]);
            GridView grid = PhotoPickHost.openAlbum(gallery);
            ListView albums = PhotoPickHost.views(PhotoPickHost.root(gallery), ListView.class).get(0);
            // The current loader threads are kept so the test can tell when the change starts new
            // ones.
            Thread albumLoader = field(gallery, "threadAblum"), imageLoader = field(gallery, "thread_image");
            // a second folder named Camera: one more album, one more photo in the grid
            File file = new File(context.getExternalFilesDir("Pictures"), "new.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues row = new ContentValues();
            row.put("_display_name", file.getName());
            row.put("_data", file.getPath());
            row.put("bucket_id", 8);
            row.put("bucket_display_name", "Camera");
            row.put("date_added", 200);
            // The row puts the new file under the name Camera with a bucket id of its own.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            // Main-looper tasks run one at a time, up to 100, and the loop stops as soon as both
            // loader fields hold new threads.
            for (int n = 0; n < 100 && (field(gallery, "threadAblum") == albumLoader || field(gallery, "thread_image") == imageLoader); n++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ((Thread) field(gallery, "threadAblum")).join();
            ((Thread) field(gallery, "thread_image")).join();
            // Right after the loaders end, each view's count must still equal its adapter's.
            assertEquals(albums.getCount(), albums.getAdapter().getCount());
            assertEquals(grid.getCount(), grid.getAdapter().getCount());
            // Then, after the notify, there must be two albums and two photos.
            PhotoPickHost.until(() -> albums.getCount() == 2 && grid.getCount() == 2);
        }
    }

    // The cropped photo cannot be read (gone from the cache): the loading dialog closes with "Can't pick phot".
    @Test
    public void aCroppedPhotoThatCannotBeReadClosesTheLoadingDialog() throws Exception {
        Class<?>[] editors = {MainActivity_CutOut_Midle.class, MainActivity_Echo_Body.class};
        String[] samples = {"cut_middle", "echo_trail"};
        for (int i = 0; i < editors.length; i++) {
            Activity gallery = gallery(editors[i], samples[i]);
            // The array holds limit_number zeros, which is the list of positions to pick.
            PhotoPickHost.pick(gallery, new int[gallery.getIntent().getIntExtra("limit_number", 0)]);
            PhotoPickHost.next(gallery);
            ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
            Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            // The cropper's first button finishes it with a crop result.
            PhotoPickHost.views(PhotoPickHost.root(cropper), Button.class).get(0).performClick();
            Intent cropped = shadowOf(cropper).getResultIntent();
            // Deleting the cropped file makes the result unreadable.
            assertTrue(new File(CropImage.getActivityResult(cropped).getUri().getPath()).delete());
            shadowOf(gallery).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
            // The loading dialog is a static field of DialogLoading.
            android.app.Dialog loading = DialogLoading.progressStatus_have_percent;
            PhotoPickHost.until(() -> !loading.isShowing());
            assertEquals("Can't pick phot", ShadowToast.getTextOfLatestToast());
            assertFalse(gallery.isFinishing());
        }
    }

    /** The gallery the editor's picture icon starts, album "Camera" holding one red photo. */
    Activity gallery(Class<?> editor, String sample) throws Exception {
        PhotoPickHost.setUp(sample, 120, 120, Color.RED);
        // The gallery lays out by the home screen's static sizes, which are set here from the
        // display metrics.
        com.video.newslideshow.ListDesignSlideshowActivity.witdhScreen = context.getResources().getDisplayMetrics().widthPixels;
        com.video.newslideshow.ListDesignSlideshowActivity.heightScreen = context.getResources().getDisplayMetrics().heightPixels;
        Activity activity = loaded(editor, install(sample, sample));
        ((FrameLayout) field(activity, "layout_picture")).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The gallery class is taken from the editor's intent, so each editor's own gallery is the
        // one built.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
