package com.ibm.eeq.file;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 ===========================================================================================
 = CLASS: ZipFileInputStream
 ===========================================================================================
 This class implements an input stream that decompresses
 input from the Zip archive. If no entry name is supplied, then the
 first entry in the file is read.
 */

public class ZipFileInputStream extends InputStream
{
    private ZipFile m_zipFile;
    private ZipEntry m_zipEntry;
    private InputStream m_input;

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Constructor for ZipFileInputStream. If no entry name is
     * provided, the first entry in the file is opened.
     *
     * @param zipFileName
     *            of zip file to read.
     * @param zipEntryName
     *            of entry in the Zip file (or null for first entry).
     * @throws IOException
     *             if the zip fails to open or holds no such entry.
     */
    public ZipFileInputStream(String zipFileName, String zipEntryName) throws IOException
    {
        m_zipFile = new ZipFile(zipFileName);
        if (zipEntryName == null) {
            // An archive with no entries leaves the name null.
            zipEntryName = getEntryName(m_zipFile);
        }
        m_zipEntry = (zipEntryName != null) ? m_zipFile.getEntry(zipEntryName) : null;
        if (m_zipEntry == null) {
            m_zipFile.close();
            throw new IOException("No entry " + zipEntryName + " in " + zipFileName);
        }
        // Buffered so that small reads are served from memory rather than each reaching the
        // decompressor.
        m_input = new BufferedInputStream(m_zipFile.getInputStream(m_zipEntry));
   }

    //-----------------------------------------------------------------------------------------------------------------
    private static String getEntryName(ZipFile zipFile)
    {
        // The first entry in the order ZipFile.entries() returns them.
        String entryName = null;
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        if (e.hasMoreElements()) {
            entryName = e.nextElement().getName();
        }
        return entryName;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public long getSize()
    {
        // ZipEntry.getSize returns -1 when the uncompressed size is not recorded.
        return m_zipEntry.getSize();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public int read() throws IOException
    {
        return m_input.read();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // Overridden so bulk reads go straight to the buffered stream instead of InputStream's
        // default loop over read().
        return m_input.read(b, off, len);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public int read(byte[] b) throws IOException
    {
        return m_input.read(b);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void close() throws IOException
    {
        // The entry stream is closed before the ZipFile that owns it.
        m_input.close();
        m_zipFile.close();
    }
}
