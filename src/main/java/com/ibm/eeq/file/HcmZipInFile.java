package com.ibm.eeq.file;

import com.ibm.eeq.util.IMT;

import java.io.IOException;

/**
 ===========================================================================================
 = CLASS: HcmZipInFile
 ===========================================================================================
 The file class handles file I/O operations.
 The methods are bypassed if the class does not support them.

 This class handles all the access to zip files.
 */

class HcmZipInFile extends HcmFile
{
    private String m_zipFileName;
    private ZipFileInputStream m_zipIn;

    /**
     * Chunk size of 4096 bytes used to skip forward.
     */
    private static final int BLOCK_SIZE = 1024 * 4;

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Constructor for reading from the Zip file.
     *
     * @param zipFileName
     *            file to read.
     * @throws IOException
     *             if the file cannot be opened.
     */
    protected HcmZipInFile(String zipFileName) throws IOException
    {
        m_zipFileName = zipFileName;
        open();
    }

    //-----------------------------------------------------------------------------------------------------------------
    private void open() throws IOException
    {
        // A null entry name makes the stream read the first entry in the archive.
        m_zipIn = new ZipFileInputStream(m_zipFileName, null);
        m_position = 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    long getSize()
    {
        // A backward seek whose reopen failed leaves no stream.
        if (m_zipIn == null) {
            return -1;
        }
        return m_zipIn.getSize();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    int read(byte[] aBuffer)
    {
        int nRead;

        if (m_zipIn == null) {
            return HFILE_ERROR;
        }
        try {
            nRead = m_zipIn.read(aBuffer);
            // Only a positive count moves the position; -1 at end or on error leaves it unchanged.
            if (nRead > 0) {
                m_position += nRead;
            }
        }
        catch (IOException e) {
            IMT.traceException(e);
            nRead = HFILE_ERROR;
        }
        return nRead;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    int write(byte[] aBuffer, int nLen)
    {
        return HFILE_ERROR; // Attempt to write to read-only file
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    long setPosition(long lPosition)
    {
        // Seeking backwards is done by closing and reopening the file, then
        // reading forward from the beginning to the new position.
        //
        long lNewPos = -1;
        // Forward seeks read and discard data. Example: from 0 to 10000 reads 4096, 4096, then a
        // 1808-byte buffer.
        if (lPosition >= m_position) {
            byte buffer[] = new byte[BLOCK_SIZE];
            while (m_position < lPosition) {
                long len = lPosition - m_position;
                if (len < BLOCK_SIZE) {
                    buffer = new byte[(int)len];
                }
                // Stops at the end of the entry, so the returned position can be less than
                // requested.
                if (read(buffer) <= 0) {
                    break;
                }
            }
            lNewPos = m_position;
        }
        else {
            // Backward seeks close, reopen at position 0, and recurse, which then takes the
            // forward branch.
            lNewPos = close();
            if (lNewPos != -1) {
                try {
                    open();
                    lNewPos = setPosition(lPosition);
                }
                catch (IOException e) {
                    IMT.traceException(e);
                    // No stream is open now: the position reads -1 and later calls fail.
                    m_position = -1;
                    lNewPos = -1;
                }
            }
        }
        return lNewPos;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    int close()
    {
        int iRc;

        try {
            if (m_zipIn != null) {
                m_zipIn.close();
            }
            m_zipIn = null;
            // Reset so the next open and forward read start counting from the beginning.
            m_position = 0;
            iRc = 0;
        }
        catch(IOException e) {
            IMT.traceException(e);
            iRc = -1;
        }
        return iRc;
    }
}
