package com.ibm.eeq.file;

import com.ibm.eeq.util.IMT;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 ===========================================================================================
 = CLASS: HcmZipOutFile
 ===========================================================================================
 Writes data as a single compressed entry into a new zip file.
 */

class HcmZipOutFile extends HcmFile
{
    private ZipFileOutputStream m_zipOut;

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Constructor for writing to the Zip file.
     *
     * @param zipFileName
     *            zip file to write.
     * @param targetName
     *            path whose file name is used as the entry name in the zip file.
     * @throws IOException
     *             if the file cannot be opened.
     */
    protected HcmZipOutFile(String zipFileName, String targetName) throws IOException
    {
        // Only the last path component becomes the entry name, for example "a/b/c.txt" gives
        // "c.txt".
        String entryName = getEntryName(targetName);
        // FileOutputStream creates the zip file or truncates an existing one.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(zipFileName));
        m_zipOut = new ZipFileOutputStream(output, entryName);
        m_position = 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private String getEntryName(String targetName)
    {
        return new File(targetName).getName();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    long getSize()
    {
        // The uncompressed size is not known while the entry is still being written.
        return -1;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    int read(byte[] aBuffer)
    {
        return HFILE_ERROR; // Attempt to read write-only file
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    int write(byte[] aBuffer, int nLen)
    {
        int nWritten;
        try {
            m_zipOut.write(aBuffer, 0, nLen);
            // The stream either takes all nLen bytes or throws, so the full length is reported.
            nWritten= nLen;
            m_position += nWritten;
        }
        catch(IOException e) {
            IMT.traceException(e);
            nWritten = HFILE_ERROR;
        }

        return nWritten;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    long setPosition(long lPosition)
    {
        long lNewPos = -1;

        long lCurrentPos = m_position;
        // Only forward seeks are supported; the gap is filled with zero bytes. Example: at 100,
        // setPosition(150) writes 50 zeros and returns 150. A backward seek or a failed write returns -1.
        if (lPosition >= lCurrentPos) {
            int len = (int)(lPosition - lCurrentPos);
            byte buffer[] = new byte[len ];
            lNewPos = (write(buffer, len) == HFILE_ERROR) ? -1 : lCurrentPos + len;
        }
        return lNewPos;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    int close()
    {
        int iRc;

        try {
            // Closing finishes the zip entry; without it the entry is not completely written.
            m_zipOut.close();
            m_zipOut = null;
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
