package com.ibm.eeq.file;

import com.ibm.eeq.util.IMT;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 ===========================================================================================
 = CLASS: HcmFile
 ===========================================================================================
 This class supports reading and writing zip files from the JVM code.
 */

public abstract class HcmFile
{
    /**
     * Returned in place of a handle or byte count when an operation fails.
     */
    public static final int HFILE_ERROR = -1;
    public static final int FILE_BEGIN = 0;
    public static final int FILE_CURRENT = 1;
    public static final int FILE_END = 2;

    /**
     * Maps the integer handles given to callers onto open file objects. Opens and closes lock on
     * this map; the lookups in the other methods rely on it being a concurrent map.
     */
    private static Map<Integer,HcmFile> c_hcmFiles = new ConcurrentHashMap<Integer,HcmFile>();

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * openRead creates a HcmZipInFile object and returns the handle to the
     * caller.
     *
     * @param filename
     *            to open.
     * @return JNI side of an integer handle of the File object.
     */
    public static int openRead(String filename)
    {
        int nHandle;

        // Lock so that storing the new entry cannot interleave with another open or close.
        synchronized (c_hcmFiles) {
            try {
                nHandle = store(new HcmZipInFile(filename));
            }
            catch (IOException e) {
                // A failed open stores nothing, so later calls with this value find no file.
                nHandle = HFILE_ERROR;
            }
        }
        traceMemory();
        return nHandle;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * openWrite creates a HcmZipOutFile object and returns the handle to the
     * caller.
     *
     * @param zipname
     *            of file to contain written data.
     * @param targetname
     *            of file in zipfile to store data.
     * @return JNI side of an integer handle of the File object.
     */
    public static int openWrite(String zipname, String targetname)
    {
        int nHandle;

        synchronized (c_hcmFiles) {
            try {
                nHandle = store(new HcmZipOutFile(zipname, targetname));
            }
            catch (IOException e) {
                nHandle = HFILE_ERROR;
            }
        }
        traceMemory();
        return nHandle;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Stores an opened file under its handle. The handle comes from getHandle, which is the
     * object's hashCode(); a value that is already in use moves on to the next free one.
     */
    private static int store(HcmFile file)
    {
        int nHandle = file.getHandle();
        while (c_hcmFiles.putIfAbsent(nHandle, file) != null) {
            nHandle++;
        }
        return nHandle;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * getSize returns the uncompressed size of the zipped entry, or -1 for the
     * zipfile being written.
     *
     * @param iHandle
     *            of file handle to read.
     * @return uncompressed size.
     */
    public static long getSize(int iHandle)
    {
        long nSize;

        // An unknown or already closed handle yields -1.
        HcmFile file = c_hcmFiles.get(iHandle);
        if (file != null) {
            nSize = file.getSize();
        }
        else {
            nSize = -1;
        }
        traceMemory();
        return nSize;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * read reads data from the input file.
     *
     * @param iHandle
     *            of file handle to read.
     * @param aBuffer
     *            to receive data.
     * @return number of bytes read, or -1 if an error occurs.
     */
    public static int read(int iHandle, byte[] aBuffer)
    {
        int nRead;

        // An unknown or already closed handle yields HFILE_ERROR.
        HcmFile file = c_hcmFiles.get(iHandle);
        if (file != null) {
            nRead = file.read(aBuffer);
        }
        else {
            nRead = HFILE_ERROR;
        }
        traceMemory();
        return nRead;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * write writes data to a file.
     *
     * @param iHandle
     *            to write data to.
     * @param aBuffer
     *            to send data.
     * @param nLen
     *            of data to send.
     * @return number of bytes written, or -1 if an error occurs.
     */
    public static int write(int iHandle, byte[] aBuffer, int nLen)
    {
        int nWritten;

        HcmFile file = c_hcmFiles.get(iHandle);
        if (file != null) {
            nWritten = file.write(aBuffer, nLen);
        }
        else {
            nWritten = HFILE_ERROR;
        }
        traceMemory();
        return nWritten;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * getPosition returns the current position in the file, or -1 if an error
     * occurs.
     *
     * @param iHandle
     *            of file to check position.
     * @return position in file.
     */
    public static long getPosition(int iHandle)
    {
        long lPos;

        // An unknown or already closed handle yields -1.
        HcmFile file = c_hcmFiles.get(iHandle);
        if (file != null) {
            lPos = file.getPosition();
        }
        else {
            lPos = -1;
        }
        traceMemory();
        return lPos;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * setPosition attempts to seek to lPosition.
     *
     * @param iHandle
     *            of handle to move position.
     * @param lPosition
     *            to seek to.
     * @return new position in the file, or -1 if an error occurs.
     */
    public static long setPosition(int iHandle, long lPosition)
    {
        long lNewPos;

        HcmFile file = c_hcmFiles.get(iHandle);
        if (file != null) {
            lNewPos = file.setPosition(lPosition);
        }
        else {
            lNewPos = -1;
        }
        traceMemory();
        return lNewPos;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Close closes the HcmFile.
     *
     * @param iHandle
     *            of file to close.
     */
    public static int close(int iHandle)
    {
        int iRc;

        synchronized (c_hcmFiles) {
            HcmFile file = c_hcmFiles.get(iHandle);
            if (file != null) {
                iRc = file.close();
            }
            else {
                iRc = -1;
            }
            // The entry is removed even when close returned -1, so the handle cannot be used
            // afterwards either way.
            c_hcmFiles.remove(iHandle);
        }
        traceMemory();
        return iRc;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Instance members:

    protected long m_position = -1;

    int getHandle()
    {
        return hashCode();
    }

    abstract long getSize();

    abstract int read(byte[] aBuffer);

    abstract int write(byte[] aBuffer, int nLen);

    /**
     * Stays -1 until a subclass opens its stream and sets it to 0.
     */
    protected long getPosition()
    {
        return m_position;
    }

    abstract long setPosition(long lPosition);

    abstract int close();

    /**
     * Traces free, total and max heap bytes after every public call. Call depth 2 names that
     * public method as the location.
     */
    private static void traceMemory()
    {
        IMT.trace(IMT.TraceId.TrcJvm, 2, "memory: \tfree=%d \ttotal=%d \tmax=%d", //$NON-NLS-1$
                Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory(), Runtime.getRuntime().maxMemory());
    }
}
