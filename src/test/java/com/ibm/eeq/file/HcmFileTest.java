/*
 * Exercises HcmFile, whose int handles read or write one entry inside a zip archive through the
 * native library. The tests write an entry, reopen the archive for reading, and check that seeks,
 * reads, sizes and closes report success and failure as return codes rather than exceptions.
 */
package com.ibm.eeq.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.eeq.util.LibraryLoader;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HcmFileTest
{
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    /**
     * Every test calls into the native library, so the load has to succeed before any of them
     * runs.
     */
    @BeforeClass
    public static void loadLibrary()
    {
        assertTrue(LibraryLoader.loadLibrary());
    }

    @Test
    public void writesAndReadsBackOneEntry() throws Exception
    {
        String zip = new File(m_temp.getRoot(), "data.zip").getPath();
        // The directory part of the entry name is dropped, so the archive's first entry is named
        // just data.txt.
        int out = HcmFile.openWrite(zip, "some/dir/data.txt");
        assertNotEquals(HcmFile.HFILE_ERROR, out);
        assertEquals(3, HcmFile.write(out, "abc".getBytes(), 3));
        // A seek past the 3 written bytes to offset 5 is allowed and makes the size 5. A backward
        // seek on a write handle returns -1.
        assertEquals(5, HcmFile.setPosition(out, 5));
        assertEquals(-1, HcmFile.setPosition(out, 1));
        assertEquals(0, HcmFile.close(out));
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals("data.txt", zipFile.entries().nextElement().getName());
        }

        int in = HcmFile.openRead(zip);
        assertNotEquals(HcmFile.HFILE_ERROR, in);
        assertEquals(5, HcmFile.getSize(in));
        byte[] buffer = new byte[4];
        assertEquals(4, HcmFile.read(in, buffer));
        // The two bytes skipped by the seek read back as zeros. The 5 bytes are a, b, c, 0, 0, so
        // the first 4-byte read gets a, b, c, 0.
        assertArrayEquals(new byte[] {'a', 'b', 'c', 0}, buffer);
        // A read handle does allow a backward seek. From offset 1 exactly 4 bytes remain: b, c, 0,
        // 0.
        assertEquals(1, HcmFile.setPosition(in, 1));
        assertEquals(4, HcmFile.read(in, buffer));
        assertArrayEquals(new byte[] {'b', 'c', 0, 0}, buffer);
        assertEquals(0, HcmFile.close(in));
    }

    @Test
    public void backwardSeekWhoseReopenFailsLeavesAFailingHandle()
    {
        File zip = new File(m_temp.getRoot(), "gone.zip");
        int out = HcmFile.openWrite(zip.getPath(), "data.txt");
        HcmFile.write(out, "abc".getBytes(), 3);
        HcmFile.close(out);
        int in = HcmFile.openRead(zip.getPath());
        assertEquals(2, HcmFile.read(in, new byte[2]));
        // With the archive deleted, a backward seek that must reopen it cannot succeed.
        assertTrue(zip.delete());

        assertEquals(-1, HcmFile.setPosition(in, 0));
        // After that failed seek the handle gives an error for every query, yet close still
        // returns 0.
        assertEquals(-1, HcmFile.getPosition(in));
        assertEquals(HcmFile.HFILE_ERROR, HcmFile.read(in, new byte[1]));
        assertEquals(-1, HcmFile.getSize(in));
        assertEquals(0, HcmFile.close(in));
    }

    @Test
    public void unknownHandlesAndMissingZipsGiveMinusOne()
    {
        assertEquals(HcmFile.HFILE_ERROR, HcmFile.openRead(new File(m_temp.getRoot(), "none.zip").getPath()));
        assertEquals(-1, HcmFile.getSize(12345));
        assertEquals(HcmFile.HFILE_ERROR, HcmFile.read(12345, new byte[1]));
        assertEquals(HcmFile.HFILE_ERROR, HcmFile.write(12345, new byte[1], 1));
        assertEquals(-1, HcmFile.close(12345));
    }
}
