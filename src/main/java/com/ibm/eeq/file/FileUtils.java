package com.ibm.eeq.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 ===========================================================================================
 = CLASS: FileUtils
 ===========================================================================================
 File helpers for the report code.
 */

public class FileUtils
{
    // ----------------------------------------------------------------------------
    /**
     * Copies the file inName over outName. Both names may use the backslash as a separator, as
     * the report copy lists do. A missing source throws.
     */
    public static void copyfile(String outName, String inName) throws IOException
    {
        Files.copy(toFile(inName).toPath(), toFile(outName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ----------------------------------------------------------------------------
    private static File toFile(String name)
    {
        return new File(name.replace('\\', File.separatorChar));
    }
}
