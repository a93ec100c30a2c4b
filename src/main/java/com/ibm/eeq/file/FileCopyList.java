/*
 * Queues pairs of output and input file names in a map; copy then passes each pair, with its
 * directory prefixes, to FileUtils.copyfile and empties the queue.
 */
package com.ibm.eeq.file;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 ===========================================================================================
 = CLASS: FileCopyList
 ===========================================================================================
 Collects pairs of output and input file names and copies them in one pass.
 */

public class FileCopyList
{
    /**
     * Keyed by output name, so adding the same output name twice keeps only the later input name.
     */
    private HashMap<String, String> m_copyMap = new HashMap<String, String>();

    // ----------------------------------------------------------------------------
    public void add(String outName, String inName)
    {
        m_copyMap.put(outName, inName);
    }

    // ----------------------------------------------------------------------------
    public void copy(String outDir, String inDir) throws IOException
    {
        Iterator<String> it = m_copyMap.keySet().iterator();
        while(it.hasNext()) {
            String outName = it.next();
            String inName = m_copyMap.get(outName);
            // Directories are joined by plain concatenation, so they need a trailing separator:
            // outDir "a/" with "x.txt" gives "a/x.txt".
            FileUtils.copyfile(outDir+outName, inDir+inName);
        }
        // Reached only when every copy succeeds; an exception leaves all pairs queued, including
        // those already copied.
        m_copyMap.clear();
    }
}
