/*
 * Robolectric tests that drive the music screen and its trim sheet, using a local content server
 * started from the stubs folder and media-store rows supplied by MusicFixtures. setUp starts the
 * server and points the app's base URL at it. It also sets the static screen size and video
 * length, grants audio access, and makes each shadow media player report 5000 ms and add itself to
 * the players list. Helpers open the screen from a plain host activity, find a row's view holder
 * by track name, reach its private "use" icon, and download a featured track. The tests cover
 * playing, the too-short check, local listing, browsing, trimming to the video length, failures,
 * fast tab switching and denied access.
 */
package com.video.newslideshow.UPDATE.templates;

import static com.video.newslideshow.MusicFixtures.audio;
import static com.video.newslideshow.MusicFixtures.find;
import static com.video.newslideshow.MusicFixtures.probeMs;
import static com.video.newslideshow.MusicFixtures.tag;
import static com.video.newslideshow.Media.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.MusicFixtures.MediaStoreRows;
import com.video.newslideshow.UPDATE.lib.AppConst;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.templates.adapter.InforMusic;
import com.video.newslideshow.UPDATE.templates.adapter.RecyleViewAdapterMusic;
import com.video.newslideshow.stubserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The music screen and its trim sheet as the editors use them (request 0x130, MANAGER_DATA.duration_video set). */
@RunWith(RobolectricTestRunner.class)
public class ListMusicActivityTest {
    /**
     * Gives each test a fresh folder for its generated audio files; it is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started anew for each test and stopped in tearDown.
     */
    private ContentServer server;
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener;
     * download() reads the size before a tap so the new player is the one at that old size.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppUtil(app);
        // Port 0 lets the system pick a free port, so the base URL can only be read after start
        // returns.
        server = ContentServer.start(0, new File("stubs/server-data"));
        // Rewrites the static base URL so the featured list and track downloads go to the local
        // server.
        AppConst.URL_SEVER = server.baseUrl();
        // what the home screen measured and the editor read from its template
        ListDesignSlideshowActivity.witdhScreen = 320;
        ListDesignSlideshowActivity.heightScreen = 470;
        // A 3000 ms video: the 1000 ms beep falls below it and is refused, and the trim window is
        // held at 3 s.
        MANAGER_DATA.duration_video = 3000;
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Every data source reports 5000 ms with no preparation delay, so a started player is
        // playing as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Tests add rows to MediaStoreRows.rows before open(), so the local tab and the picker see
        // them.
        MediaStoreRows.install();
    }

    @After
    public void tearDown() {
        // Only the server is stopped; the static fields set in setUp are overwritten by the next
        // setUp rather than reset.
        server.stop();
    }

    /** The music screen as an editor opens it, once its featured list (three tracks) shows. */
    private ListMusicActivity open() throws Exception {
        // The screen is started for a result from a host activity, and the intent that shadow
        // recorded is used to build the screen, so it runs with the same intent the host started.
        Activity editor = Robolectric.setupActivity(Activity.class);
        editor.startActivityForResult(new Intent(editor, ListMusicActivity.class), 0x130);
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        // Three children means the featured list fetched from the server has been bound and laid
        // out.
        waitFor(() -> music.recyclerView.getChildCount() == 3);
        return music;
    }

    /**
     * Scans the static adapter data for the name, then asks the recycler for the holder at that
     * same index; an absent name runs off the list and throws, and a row not laid out gives null.
     */
    private static RecyleViewAdapterMusic.MyViewHolder row(ListMusicActivity music, String name) {
        int position = 0;
        while (!ListMusicActivity.dataAdapter.get(position).name.equals(name)) position++;
        return (RecyleViewAdapterMusic.MyViewHolder) music.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static View use(RecyleViewAdapterMusic.MyViewHolder row) throws Exception {
        // The icon field is not visible to the test, so it is read by reflection; getDeclaredField
        // sees only fields declared on MyViewHolder itself.
        java.lang.reflect.Field field = RecyleViewAdapterMusic.MyViewHolder.class.getDeclaredField("icon_use");
        field.setAccessible(true);
        return (View) field.get(row);
    }

    /** Taps a featured row: the track downloads behind a progress dialog, then plays; answers the file. */
    private File download(ListMusicActivity music, String name, String link) throws Exception {
        int before = players.size();
        row(music, name).layoutRot.performClick();
        // The latest dialog is the one the tap just showed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The expected local copy is derived from the link by the same AppUtil helper the screen
        // uses.
        File track = new File(AppUtil.get_Path_DATA_Music_ONline(link));
        // Waits until the dialog is gone and the player created after the tap has started.
        waitFor(() -> !progress.isShowing() && players.size() > before && players.get(before).isPlaying());
        assertEquals(DataSource.toDataSource(track.getPath()), shadowOf(players.get(before)).getDataSource());
        tag(track);
        return track;
    }

    @Test
    public void featuredTrackIsDownloadedAndPlayedAndTooShortOrTrimmed() throws Exception {
        // Beep: 1000 ms is below the 3000 ms video, so "use" only shows a toast and no sheet is
        // started. Bright Day passes the check and opens the sheet with its downloaded path and
        // name.
        ListMusicActivity music = open();
        File beep = download(music, "Short Beep", "short_beep.m4a");
        assertEquals(1000, probeMs(beep));
        use(row(music, "Short Beep")).performClick();
        assertEquals("Music too short", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(music).getNextStartedActivityForResult());

        File bright = download(music, "Bright Day", "bright_day.m4a");
        use(row(music, "Bright Day")).performClick();
        ShadowActivity.IntentForResult sheet = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(ListMusicActivity.TRIM_MUSIC, sheet.requestCode);
        assertEquals(TrimMusicActicity.class.getName(), sheet.intent.getComponent().getClassName());
        assertEquals(bright.getPath(), sheet.intent.getStringExtra("link_music"));
        assertEquals("Bright Day", sheet.intent.getStringExtra("name_music"));
    }

    @Test
    public void localAudioIsListedAndPlays() throws Exception {
        // A 4-second file, which the row shows as "0:04".
        File song = audio(tmp.getRoot(), "song.m4a", 4);
        tag(song);
        MediaStoreRows.rows.add(new String[]{"song.m4a", song.getPath()});
        ListMusicActivity music = open();
        ((View) find(music.layoutRoot, TextView.class, "Local").getParent()).performClick();
        // One row only: the three featured rows must have been replaced by the single local row.
        waitFor(() -> ListMusicActivity.dataAdapter.size() == 1 && music.recyclerView.getChildCount() == 1);
        InforMusic local = ListMusicActivity.dataAdapter.get(0);
        assertEquals("song.m4a / " + song.getPath() + " / 0:04", local.name + " / " + local.full_name + " / " + local.duration);

        row(music, "song.m4a").layoutRot.performClick();
        waitFor(() -> players.size() == 1 && players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void browsedFileGoesToTheTrimSheetWithItsName() throws Exception {
        File song = audio(tmp.getRoot(), "picked.m4a", 4);
        tag(song);
        MediaStoreRows.rows.add(new String[]{"picked.m4a", song.getPath()});
        ListMusicActivity music = open();
        music.layout_brower_local.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(music.RQS_OPEN_AUDIO_MP3, picker.requestCode);
        // The picked content URI is turned back into the registered row's path and name, as the
        // sheet extras below check.
        shadowOf(music).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)));

        ShadowActivity.IntentForResult sheet = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(ListMusicActivity.TRIM_MUSIC, sheet.requestCode);
        assertEquals(song.getPath(), sheet.intent.getStringExtra("link_music"));
        assertEquals("picked.m4a", sheet.intent.getStringExtra("name_music"));
        // With both a link and a name the sheet stays open, unlike the nameless case in the next
        // test.
        assertFalse(Robolectric.buildActivity(TrimMusicActicity.class, sheet.intent).setup().get().isFinishing());
    }

    @Test
    public void trimSheetKeepsTheVideoLengthAndTheCutTrackIsReturned() throws Exception {
        File song = audio(tmp.getRoot(), "song.m4a", 5);
        tag(song);
        ListMusicActivity music = open();
        // the sheet as a row's "use" opens it
        Intent sheetIntent = new Intent(music, TrimMusicActicity.class).putExtra("link_music", song.getPath()).putExtra("name_music", "Song");
        music.startActivityForResult(sheetIntent, ListMusicActivity.TRIM_MUSIC);
        // Robolectric does not launch started activities, so the sheet is built directly from the
        // same intent.
        TrimMusicActicity sheet = Robolectric.buildActivity(TrimMusicActicity.class, sheetIntent).setup().get();
        CrystalRangeSeekbar bar = find(sheet.layoutRoot, CrystalRangeSeekbar.class, null);
        // The bar must be laid out before touch coordinates map to positions on it.
        waitFor(() -> bar.getWidth() > 0);
        // dragged past the end, the window stops where it still holds the video's 3 s
        long now = SystemClock.uptimeMillis();
        // Press on the last pixel of the bar, then move to twice its width, far past the end.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * 2, bar.getHeight() / 2f, 0));
        sheet.icon_ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        Intent picked = shadowOf(sheet).getResultIntent();
        // The window ends at the track's end and holds 3000 ms, so it starts 3000 ms before the
        // end: a 5000 ms track gives start_trim 2000.
        assertEquals(probeMs(song) - 3000, picked.getIntExtra("start_trim", -1));

        // Hands the sheet's result back under the request the sheet was started with, as the
        // platform would.
        shadowOf(music).receiveResult(sheetIntent, Activity.RESULT_OK, picked);
        waitFor(music::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        Intent result = shadowOf(music).getResultIntent();
        assertEquals(AppUtil.getPath_Out_Music_trim_Temp("new_trim_audio.aac"), result.getStringExtra("new_music"));
        assertEquals("Song", result.getStringExtra("name_music"));
        // The cut file lasts the video's 3000 ms, within 100 ms.
        assertEquals(3000, probeMs(new File(result.getStringExtra("new_music"))), 100);
    }

    @Test
    public void sheetWithoutANameAndACutThatFailsGiveNothingBack() throws Exception {
        // No name_music extra: the sheet finishes at once with a toast.
        TrimMusicActicity nameless = Robolectric.buildActivity(TrimMusicActicity.class, new Intent().putExtra("link_music", "a.m4a")).setup().get();
        assertTrue(nameless.isFinishing());
        assertEquals("Can't select this music", ShadowToast.getTextOfLatestToast());

        // a file that says it lasts 5 s but holds no audio
        File broken = tmp.newFile("broken.m4a");
        // Text bytes, while the metadata shadow below still reports 5000 ms, so the duration check
        // passes and the cut itself fails.
        Files.write(broken.toPath(), "not audio".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(broken.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ListMusicActivity music = open();
        Intent sheetIntent = new Intent(music, TrimMusicActicity.class);
        music.startActivityForResult(sheetIntent, ListMusicActivity.TRIM_MUSIC);
        // The result is built by hand, with start 0, as a sheet would return it.
        shadowOf(music).receiveResult(sheetIntent, Activity.RESULT_OK,
                new Intent().putExtra("start_trim", 0).putExtra("name_music", "Broken").putExtra("link_music", broken.getPath()));
        waitFor(music::isFinishing);
        assertEquals("Fail create video", ShadowToast.getTextOfLatestToast());
        // A failed cut leaves the screen finishing with RESULT_CANCELED instead of a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(music).getResultCode());
    }

    /** Waits for the loads queued so far (one after another, as AsyncTask runs them) and shows what they handed over. */
    private static List<String> shown() throws Exception {
        // A task queued on the serial executor runs only after every task queued before it, so the
        // latch opens once those loads finish; idling the main looper then runs their hand-over to
        // the list.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (InforMusic row : ListMusicActivity.dataAdapter) names.add(row.name);
        return names;
    }

    @Test
    public void tabsTappedOneAfterTheOtherListOnlyTheLastTabsRows() throws Exception {
        File song = audio(tmp.getRoot(), "song.m4a", 4);
        tag(song);
        MediaStoreRows.rows.add(new String[]{"song.m4a", song.getPath()});
        ListMusicActivity music = open();
        // The featured names shown before any tab tap, kept for comparison.
        List<String> featured = shown();
        View local = (View) find(music.layoutRoot, TextView.class, "Local").getParent();
        View online = (View) find(music.layoutRoot, TextView.class, "Featured").getParent();
        // Two taps back to back queue two loads; only the load of the last tab tapped may end up
        // listed.
        local.performClick();
        online.performClick();
        assertEquals(featured, shown());
        online.performClick();
        local.performClick();
        assertEquals(List.of("song.m4a"), shown());
    }

    @Test
    public void featuredTracksAreListedWhenAudioAccessIsDenied() throws Exception {
        // Revokes the access setUp granted, so the screen has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Activity editor = Robolectric.setupActivity(Activity.class);
        editor.startActivityForResult(new Intent(editor, ListMusicActivity.class), 0x130);
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(music).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_MEDIA_AUDIO), List.of(asked.requestedPermissions));
        // Answers the screen's own request with a denial, as the system dialog would.
        music.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The three featured rows still appear without audio access.
        waitFor(() -> music.recyclerView.getChildCount() == 3);
    }
}
