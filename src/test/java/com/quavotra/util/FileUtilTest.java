/*
 * Unit tests of FileUtil in a JUnit temporary folder, run under Robolectric. They cover the MD5
 * hex of a file, reading a file into one string, writing a stream into a new nested folder,
 * testing and deleting a single file, and deleting a whole directory tree. The helper file()
 * creates the parent folders and writes UTF-8 text, so each test builds its own layout.
 */
package com.quavotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FileUtil util = new FileUtil();

    private File file(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // Creates the parent folders, so nested paths such as d/e/f can be written in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void md5() throws Exception {
        // The expected value is the standard MD5 digest of "abc" in lowercase hex; both null and a
        // directory give null rather than throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", util.getFileMD5(file("a", "abc")));
        assertNull(util.getFileMD5(null));
        assertNull(util.getFileMD5(tmp.getRoot()));
    }

    @Test
    public void fileToStringJoinsLines() throws Exception {
        // Lines are joined with no separator and the final newline is dropped; a missing file
        // gives an empty string.
        assertEquals("ab", util.getFile2Str(file("a", "a\nb\n")));
        assertEquals("", util.getFile2Str(new File(tmp.getRoot(), "none")));
    }

    @Test
    public void writeFromInputMakesFolder() throws Exception {
        // Neither x nor y exists yet; the write creates both and returns the file named f inside
        // them.
        String dir = tmp.getRoot() + "/x/y/";
        File f = util.write2SDFromInput(dir, "f", new ByteArrayInputStream("data".getBytes("UTF-8")));
        assertEquals(new File(dir, "f"), f);
        assertEquals("data", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    @Test
    public void existAndDeleteFile() throws Exception {
        String p = file("a", "x").getPath();
        assertTrue(util.isFileExist(p));
        assertTrue(util.deleteFile(p));
        assertFalse(util.isFileExist(p));
        // A second delete of the same path returns false because the file is gone.
        assertFalse(util.deleteFile(p));
    }

    @Test
    public void deleteDirRemovesTree() throws Exception {
        // The tree holds a nested file, a sibling file and an empty folder; deleteDir must return
        // true and remove d itself.
        file("d/e/f", "1");
        file("d/g", "2");
        new File(tmp.getRoot(), "d/h").mkdirs();
        assertTrue(FileUtil.deleteDir(new File(tmp.getRoot(), "d")));
        assertFalse(new File(tmp.getRoot(), "d").exists());
    }
}
