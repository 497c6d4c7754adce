/*
 * Tests the key=value template reader. It writes a temporary infor.txt with a comment line, a
 * blank line and one key per line, and checks each reader method's value, including the per-slot
 * keys image<i>_x, _y, _effect and _source. A missing key or a missing file must read as 0 or
 * false.
 */
package com.video.newslideshow.UPDATE.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadInforTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheTemplateKeysAndMissingKeysReadZero() throws Exception {
        File file = tmp.newFile("infor.txt");
        // The value of image1_y has a trailing space, so the reader must trim it before parsing;
        // slot 2 has only a source key, so its x and effect read 0.
        Files.write(file.toPath(), ("# sample\n\neditor=multi_body\nduration=2000\nnumber_key_frame=60\nsize_video_x=360\n"
                + "size_video_y=640\nratio=0.5625\nnumber_images=2\nnumber_images_unique=1\nnumber_body=2\n3d=1\n"
                + "static_image=1\nindex_layer=1\nimage1_x=300\nimage1_y=400 \nimage1_effect=1\nimage2_source=3\n")
                .getBytes(StandardCharsets.UTF_8));
        String path = file.getPath();
        assertEquals(2000, ReadInfor.read_Duration(path));
        assertEquals(60, ReadInfor.read_number_key_frame(path));
        assertEquals(360, ReadInfor.read_SizeVideoX(path));
        assertEquals(640, ReadInfor.read_SizeVideoY(path));
        assertEquals(0.5625f, ReadInfor.readRatioNoChild(path), 0);
        assertEquals(2, ReadInfor.read_number_images(path));
        assertEquals(1, ReadInfor.read_number_images_unquie(path));
        assertEquals(2, ReadInfor.read_number_body(path));
        assertEquals(1, ReadInfor.read_check_3D(path));
        assertTrue(ReadInfor.is_have_static_image(path));
        assertEquals(1, ReadInfor.readIndexLayer(path));
        // slots are numbered from 1; the root screens read them through lib.ReadInfor
        assertEquals(300, com.video.newslideshow.lib.ReadInfor.readRatioImageX(1, path));
        assertEquals(400, ReadInfor.readRatioImageY(1, path));
        assertEquals(1, ReadInfor.readTypeEffect(1, path));
        assertEquals(3, ReadInfor.read_source_image_at_index(path, 2));
        assertEquals(0, ReadInfor.readRatioImageX(2, path));
        assertEquals(0, ReadInfor.readTypeEffect(2, path));
        // a data<i>.txt line without alpha leaves the body's alpha alone (editors test for -1)
        assertEquals(-1f, new FaceData(10, 20, 30, 100).alpha, 0);
    }

    @Test
    public void aMissingFileReadsZeroAndFalse() {
        // The parent folder does not exist, so the file cannot be opened and every reader returns
        // its default.
        String path = new File(tmp.getRoot(), "none/infor.txt").getPath();
        assertEquals(0, ReadInfor.read_number_images(path));
        assertEquals(0, ReadInfor.readRatioImageX(1, path));
        assertEquals(0f, ReadInfor.readRatioNoChild(path), 0);
        assertFalse(ReadInfor.is_have_static_image(path));
    }
}
