/*
 * Checks that, after new AppUtil(context) and createAllFolderIfNotExit, every path getter names an
 * existing directory under the app's external files folder. It also checks that a named template
 * path is that name under the effect folder. Finally, asking for a file in the video temp folder
 * must recreate that folder after it was deleted.
 */
package com.video.newslideshow.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void everyFolderIsMadeUnderTheAppsExternalFiles() {
        Context context = RuntimeEnvironment.getApplication();
        // Constructed before any static getter is called, with the test application as context.
        new AppUtil(context);
        AppUtil.createAllFolderIfNotExit();
        String root = context.getExternalFilesDir(null).getPath();
        for (String folder : new String[]{AppUtil.getPath_source_effect(), AppUtil.getPath_source_video_ex_no_child(),
                AppUtil.getPath_source_image_ex(), AppUtil.getPath_ImageTemp(), AppUtil.getPath_Out_Temp(),
                AppUtil.getPath_Out_Video_Temp(), AppUtil.getPath_Music_trim_temp(), AppUtil.get_Path_Music(),
                AppUtil.getPath_Out_Video_final(), AppUtil.getFaceSource(),
                new File(AppUtil.getPath_source_effect_video_example("t")).getParent(),
                new File(AppUtil.get_Path_DATA_Music_ONline("a.mp3")).getParent()}) {
            // The folder path is the assertion message, so a failure names it; the trailing slash
            // keeps a sibling folder that merely shares the root's prefix from passing.
            assertTrue(folder, folder.startsWith(root + "/") && new File(folder).isDirectory());
        }
        // a template zip unpacks into getPath_source_effect() and is read per name
        assertEquals(AppUtil.getPath_source_effect() + "/t", AppUtil.getPath_source_effect("t"));

        // the editors delete the video temp folder just before ffmpeg writes a file there
        Util.deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
        // Asking for a file path in the deleted video temp folder must bring the folder back;
        // otherwise the next file written there would have no directory.
        assertTrue(new File(AppUtil.getPath_Out_Video_Temp("out0.mp4")).getParentFile().isDirectory());
    }
}
