/*
 * Checks that the music-trim sheet opens for an empty audio file that has no readable length, and
 * that OK returns RESULT_OK with a trim start of 0 and the same file path.
 */
package com.video.newslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrimMusicActicityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileWithoutALengthStillOpensTheSheet() throws Exception {
        MANAGER_DATA.duration_video = 3000;
        // newFile creates an empty file, so it holds no audio data and no duration.
        File untagged = tmp.newFile("untagged.m4a");
        TrimMusicActicity sheet = Robolectric.buildActivity(TrimMusicActicity.class,
                new Intent().putExtra("link_music", untagged.getPath()).putExtra("name_music", "untagged.m4a")).setup().get();
        assertFalse(sheet.isFinishing());
        sheet.icon_ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // The -1 default tells a missing extra apart from a real start of 0.
        assertEquals(0, shadowOf(sheet).getResultIntent().getIntExtra("start_trim", -1));
        assertEquals(untagged.getPath(), shadowOf(sheet).getResultIntent().getStringExtra("link_music"));
    }
}
