package com.ibm.eeq.file;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 ===========================================================================================
 = CLASS: ZipFileOutputStream
 ===========================================================================================
 This class implements an output stream filter for writing compressed data
 to the Zip file format. This class must be closed using the {@link ZipFileOutputStream#close()}
 method, or calling the {@link HcmZipOutFile#close()} method on the
 HcmZipOutFile class, or the final entry ({@link HcmZipOutFile#write(byte[], int)}
 call) will not be properly written to the zip file.
 */

public class ZipFileOutputStream extends FilterOutputStream
{
    private ZipOutputStream m_zip;

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Constructor for ZipFileOutputStream. Calls the constructor {@link FilterOutputStream#FilterOutputStream(OutputStream)}.
     * @param output is the output stream to write to - already setup by caller.
     * @param entryName is the name of entry in the Zip file.
     * @throws IOException
     *             if the zip fails to open.
     */
    public ZipFileOutputStream(OutputStream output, String entryName) throws IOException
    {
        // The parent keeps the raw stream, but every write below goes through m_zip, which wraps
        // the same stream. Inherited write methods would bypass compression, hence each one is
        // overridden.
        super(output);

        m_zip = new ZipOutputStream(output);
        // Deflate at the fastest level, which trades compression ratio for speed.
        m_zip.setMethod(ZipOutputStream.DEFLATED);
        m_zip.setLevel(Deflater.BEST_SPEED);
        ZipEntry entry = new ZipEntry(entryName);
        // Exactly one entry is opened here, and all data written goes into it.
        m_zip.putNextEntry(entry);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void write(byte[] buffer, int off, int len) throws IOException
    {
        // Without this override FilterOutputStream would push the bytes one at a time through
        // write(int).
        m_zip.write(buffer, off, len);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void write(byte[] b) throws IOException
    {
        m_zip.write(b);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void write(int b) throws IOException
    {
        m_zip.write(b);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void flush() throws IOException
    {
        m_zip.flush();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void close() throws IOException
    {
        // finish completes the entry and writes the zip directory, then close releases the
        // underlying stream.
        m_zip.finish();
        m_zip.close();
    }
}
