/*
 * Tests that a FileCopyList copies each queued pair from an input folder into an output folder. It
 * also tests that a copy which throws leaves the list whole, so a later call can still succeed.
 */
package com.ibm.eeq.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopyListTest
{
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    @Test
    public void copiesEachPairAndKeepsTheListWhenASourceIsMissing() throws IOException
    {
        File in = m_temp.newFolder("in");
        File out = m_temp.newFolder("out");
        new File(in, "report-xsd").mkdir();
        Files.writeString(new File(in, "report-xsd/types.xsd").toPath(), "types");
        FileCopyList list = new FileCopyList();
        // The sources use backslash separators, as the report copy lists do. Each target is a bare
        // name in the output folder.
        list.add("types.xsd", "report-xsd\\types.xsd");
        list.add("cable.xsd", "report-xsd\\cable.xsd");

        // The first copy has to throw because cable.xsd is absent. The test does not check whether
        // types.xsd was copied before the throw.
        try {
            list.copy(out.getPath() + "/", in.getPath() + "/");
            fail("a missing source must throw");
        }
        catch (IOException e) {
            // expected: cable.xsd is not there yet
        }
        // Once the missing source exists, the same list is copied again, which shows that the
        // failure kept its entries.
        Files.writeString(new File(in, "report-xsd/cable.xsd").toPath(), "cable");
        list.copy(out.getPath() + "/", in.getPath() + "/");

        assertEquals("types", Files.readString(new File(out, "types.xsd").toPath()));
        assertEquals("cable", Files.readString(new File(out, "cable.xsd").toPath()));
    }
}
