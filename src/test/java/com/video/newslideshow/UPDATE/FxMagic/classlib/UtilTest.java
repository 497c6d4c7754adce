/*
 * Checks Util.unzip against a zip built in a temporary folder that holds a directory entry, a file
 * inside it and an entry whose name climbs out with "..". The file must land under the target
 * folder with its bytes intact, and the climbing entry must not be written beside the target.
 */
package com.video.newslideshow.UPDATE.FxMagic.classlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWritesTheTemplateFolderAndSkipsEntriesThatEscapeIt() throws Exception {
        File zip = tmp.newFile("t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Names ending in "/" are directory entries and get no data. The others get "data "
            // plus their own name, so each file's content shows which entry wrote it.
            for (String name : new String[]{"tpl/", "tpl/infor.txt", "../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(("data " + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File target = new File(tmp.getRoot(), "out");
        Util.unzip(zip.getPath(), target.getPath());
        assertEquals("data tpl/infor.txt",
                new String(Files.readAllBytes(new File(target, "tpl/infor.txt").toPath()), StandardCharsets.UTF_8));
        // "../escaped.txt" resolved against tmp/out would be tmp/escaped.txt, which is exactly the
        // file that must not exist.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
