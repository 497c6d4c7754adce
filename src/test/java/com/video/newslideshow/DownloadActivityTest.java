/*
 * Robolectric tests that launch DownloadActivity with a template name in "source_link" and wait
 * until the activity finishes itself. setUp fixes AppUtil's root and points AppConst.URL_SEVER at
 * TestServer before each test, because the failure test swaps in a stopped server's URL. Success
 * is checked by the result, the progress, the unpacked files and a raised download count. Failure
 * is checked by a cancelled result, the toast and a missing folder.
 */
package com.video.newslideshow;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Before
    public void setUp() throws Exception {
        new AppUtil(RuntimeEnvironment.getApplication());   // as the launcher does
        AppConst.URL_SEVER = TestServer.url();
    }

    private static DownloadActivity download(String link) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("source_link", link);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // Both outcomes end with the activity finishing, so this is the single point to wait on.
        TestServer.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void unpacksTheTemplateCountsTheDownloadAndReturnsItsName() throws Exception {
        // The count is read before the download, so the check is relative and holds whatever
        // earlier runs did to the server's data.
        int before = TestServer.row("spin_3d").getInt("download_count");
        DownloadActivity activity = download("spin_3d");

        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("spin_3d", shadowOf(activity).getResultIntent().getStringExtra("parent_link"));
        assertEquals(100, activity.progressBar.getProgress());
        assertTrue(new File(AppUtil.getPath_source_effect("spin_3d") + "/infor.txt").exists());
        assertTrue(new File(AppUtil.getPath_source_effect("spin_3d") + "/mask2").isDirectory());
        // No stray spin_3d.ip file is left beside the template folders.
        assertFalse(new File(AppUtil.getPath_source_effect() + "/spin_3d.ip").exists());
        // The counter on the server may change after the activity has finished, so it is polled
        // rather than read once.
        TestServer.waitFor(() -> TestServer.row("spin_3d").getInt("download_count") == before + 1);
    }

    @Test
    public void aFailedDownloadLeavesNoFolderAndSaysSo() throws Exception {
        DownloadActivity activity = download("no_such_template");
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(new File(AppUtil.getPath_source_effect("no_such_template")).exists());
        assertEquals("Can't connect, Check your connect internet", ShadowToast.getTextOfLatestToast());

        // a part left by an earlier try goes too
        new File(AppUtil.getPath_source_effect("two_bodies")).mkdirs();
        // This builds a partial folder as an earlier try would leave it.
        new File(AppUtil.getPath_source_effect("two_bodies") + "/data1.txt").createNewFile();
        // A stopped server makes the connection itself fail, unlike the missing-template case
        // above.
        AppConst.URL_SEVER = TestServer.stoppedUrl();
        activity = download("two_bodies");
        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Removal may land after the activity finishes, hence the wait.
        TestServer.waitFor(() -> !new File(AppUtil.getPath_source_effect("two_bodies")).exists());
    }
}
