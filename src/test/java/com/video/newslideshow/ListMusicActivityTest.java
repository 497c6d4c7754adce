/*
 * Exercises the music picker against the stub server, with the static screen sizes set, the
 * slideshow length fixed at 3000 ms, audio read permission granted and a fake MediaStore provider
 * installed with no rows. Tracks are real tones made with ffmpeg and tagged so Robolectric's
 * metadata retriever reports their length. Two tests capture the screen's AsyncTask loads with
 * overrideExecutor and run them after setup returns, which fixes the order of the load and the
 * user's choice. The third follows a track from the system picker through TrimMusicActicity and
 * back to the cut result.
 */
package com.video.newslideshow;

import static com.video.newslideshow.MusicFixtures.audio;
import static com.video.newslideshow.MusicFixtures.probeMs;
import static com.video.newslideshow.MusicFixtures.tag;
import static com.video.newslideshow.Media.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.video.newslideshow.MusicFixtures.MediaStoreRows;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.stubserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The root twin of the music screen, on the shared music adapter. */
@RunWith(RobolectricTestRunner.class)
public class ListMusicActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The instance is discarded; only its construction matters here.
        new AppUtil(app);
        server = ContentServer.start(0, new File("stubs/server-data"));
        AppConst.URL_SEVER = server.baseUrl();
        ListDesignSlideshowActivity.witdhScreen = 320;
        ListDesignSlideshowActivity.heightScreen = 470;
        // The cut must come out this long, as the trim assertions below check.
        MANAGER_DATA.duration_video = 3000;
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // rows is static, so install clears what an earlier test added before registering the
        // provider under "media".
        MediaStoreRows.install();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListMusicActivity open() throws Exception {
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        // The stub server's featured list holds three tracks, so three drawn rows mean the list
        // has arrived.
        waitFor(() -> music.recyclerView.getChildCount() == 3);
        return music;
    }

    @Test
    public void featuredListIsLoadedOnce() {
        // the loads onCreate starts run after it, one by one
        List<Runnable> loads = new ArrayList<>();
        // Queued instead of run, so every load onCreate starts runs only after setup returns.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(ListMusicActivity.class).setup();
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // dataAdapter is static; the count staying at 3 after every queued load has run shows the
        // list was added once.
        assertEquals(3, ListMusicActivity.dataAdapter.size());
    }

    @Test
    public void localTabChosenDuringTheFeaturedLoadShowsOnlyLocalTracks() throws Exception {
        File song = audio(tmp.getRoot(), "song.m4a", 5);
        tag(song);
        MediaStoreRows.rows.add(new String[]{"song.m4a", song.getPath()});
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        ((View) MusicFixtures.find(music.getWindow().getDecorView(), TextView.class, "Local").getParent()).performClick();
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ListMusicActivity.dataAdapter.size());
        assertEquals(song.getPath(), ListMusicActivity.dataAdapter.get(0).full_name);
    }

    @Test
    public void cutDialogClosesWhenTheTrackIsCutAndWhenItIsRefused() throws Exception {
        File song = audio(tmp.getRoot(), "song.m4a", 5);
        tag(song);
        MediaStoreRows.rows.add(new String[]{"song.m4a", song.getPath()});
        ListMusicActivity music = open();
        music.layout_brower_local.performClick();
        // The picker is answered with row 1 of the audio library, which MediaStoreRows maps to the
        // first row, the tagged song.
        ShadowActivity.IntentForResult picker = shadowOf(music).getNextStartedActivityForResult();
        shadowOf(music).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)));
        // The screen then opens the trim sheet for a result; the sheet is built as a real activity
        // from that intent.
        Intent sheetIntent = shadowOf(music).getNextStartedActivityForResult().intent;
        TrimMusicActicity sheet = Robolectric.buildActivity(TrimMusicActicity.class, sheetIntent).setup().get();
        sheet.icon_ok.performClick();
        Intent picked = shadowOf(sheet).getResultIntent();
        // Worked through: a 5000 ms track and a 3000 ms clip give (5000 - 3000) / 2 - 1 = 999, a
        // start near the middle.
        assertEquals((5000 - 3000) / 2 - 1, picked.getIntExtra("start_trim", -1));

        // Feeding the sheet's result back starts the cut, which shows the dialog until the screen
        // finishes.
        shadowOf(music).receiveResult(sheetIntent, Activity.RESULT_OK, picked);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(music::isFinishing);
        assertFalse(dialog.isShowing());
        Intent result = shadowOf(music).getResultIntent();
        assertEquals("song.m4a", result.getStringExtra("name_music"));
        // The written clip is measured with ffprobe and must be within 100 ms of 3000.
        assertEquals(3000, probeMs(new File(result.getStringExtra("new_music"))), 100);

        ListMusicActivity again = open();
        // Registers the request under TRIM_MUSIC so receiveResult can match the answer to it.
        again.startActivityForResult(sheetIntent, ListMusicActivity.TRIM_MUSIC);
        // An untagged file has no length known to the retriever, so the pick is refused with a
        // toast and the dialog closes.
        shadowOf(again).receiveResult(sheetIntent, Activity.RESULT_OK, new Intent()
                .putExtra("link_music", tmp.newFile("untagged.m4a").getPath()).putExtra("name_music", "untagged.m4a"));
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        again.startActivityForResult(sheetIntent, ListMusicActivity.TRIM_MUSIC);
        // Empty link and name also leave the dialog closed.
        shadowOf(again).receiveResult(sheetIntent, Activity.RESULT_OK, new Intent().putExtra("link_music", "").putExtra("name_music", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
