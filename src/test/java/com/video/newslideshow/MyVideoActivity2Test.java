/*
 * Checks the screen listing made videos, which reads the output folder in the background and is
 * watched by running the main looper until the adapter count is reached. The first test lists,
 * opens and closes; the second returns to the screen with its rescan held back and scrolls the
 * list in the meantime.
 */
package com.video.newslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.video.newslideshow.lib.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivity2Test {
    @Test
    public void listsMadeVideosNewestFirstOpensOneAndBackCloses() throws Exception {
        new AppUtil(RuntimeEnvironment.getApplication());
        AppUtil.createAllFolderIfNotExit();
        // Two .mp4 files named by numbers and one text file; the count of 2 below shows only the
        // videos are listed, with the larger number first.
        for (String name : new String[]{"1700000000000.mp4", "1700000005000.mp4", "notes.txt"}) {
            new File(AppUtil.getPath_Out_Video_final(), name).createNewFile();
        }
        MyVideoActivity2 activity = Robolectric.buildActivity(MyVideoActivity2.class).setup().get();
        Media.waitFor(() -> activity.mAdapter.getItemCount() == 2);
        RecyclerView list = activity.recyclerView;
        // Measured and laid out by hand so the rows exist as children to read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("1700000005000.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        assertEquals("1700000000000.mp4", ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString());

        list.getChildAt(0).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivityMediaEncoder.class.getName(), watch.getComponent().getClassName());
        // The extra carries the video's full path in the output folder.
        assertEquals(new File(AppUtil.getPath_Out_Video_final(), "1700000005000.mp4").getPath(), watch.getStringExtra("KEY_LINK_VIDEO"));

        // The back control is the title bar's first child, pressed with a raw down and up.
        View back = activity.layoutTitle.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(activity.isFinishing());
    }

    // Back on the screen while its rescan still runs: the list scrolls.
    @Test
    public void listScrollsOnReturnBeforeTheRescanEnds() throws Exception {
        new AppUtil(RuntimeEnvironment.getApplication());
        AppUtil.createAllFolderIfNotExit();
        // Twelve videos, enough to overflow a 400 px list; the adapter reports 13 items for them.
        for (int i = 0; i < 12; i++) {
            new File(AppUtil.getPath_Out_Video_final(), (1700000000000L + i) + ".mp4").createNewFile();
        }
        ActivityController<MyVideoActivity2> screen = Robolectric.buildActivity(MyVideoActivity2.class).setup();
        MyVideoActivity2 activity = screen.get();
        Media.waitFor(() -> activity.mAdapter.getItemCount() == 13);
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);

        List<Runnable> scans = new ArrayList<>();
        // The rescan started on returning to the screen is queued, so the scroll below happens
        // before it runs.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        screen.pause().stop().restart().resume();
        // Passes when the scroll completes without an exception and the count is back to 13 once
        // the held scan has run.
        list.scrollBy(0, 400);
        scans.forEach(Runnable::run);
        Media.waitFor(() -> activity.mAdapter.getItemCount() == 13);
    }
}
