/*
 * Tests ReportLayouter, which writes a tree of report nodes held in the native library to an
 * output folder as an XML or a CSV report, and later copies that report's support files there.
 * Each test builds its tree with NativeHost's node natives and wraps the root handle in a
 * ReportNodeProxy. The root folder gets report-xsl and report-xsd subfolders, from which
 * stylesheets and schemas are read.
 */
package com.ibm.eeq.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.eeq.report.ReportNode;
import com.ibm.eeq.report.ReportNodeProxy;
import com.ibm.eeq.util.LibraryLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportLayouterTest
{
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    private String m_out;
    private String m_root;

    @BeforeClass
    public static void loadLibrary()
    {
        assertTrue(LibraryLoader.loadLibrary());
    }

    @Before
    public void makeFolders() throws IOException
    {
        m_out = m_temp.newFolder("out").getPath() + "/";
        m_root = m_temp.newFolder("root").getPath() + "/";
        new File(m_root, "report-xsl").mkdir();
        new File(m_root, "report-xsd").mkdir();
    }

    /** A chpid report as the host builds it: a row group with an attribute and a leaf. */
    private static ReportNode chpidReport()
    {
        // A null value makes a group node. The quote in the id, and the quote, ampersand and angle
        // brackets in the leaf text, exercise the escaping.
        int root = NativeHost.newNode("chpid", null);
        NativeHost.addAttribute(root, "version", "1");
        int row = NativeHost.newNode("row", null);
        NativeHost.addAttribute(row, "id", "a\"b");
        NativeHost.addChild(root, row);
        NativeHost.addChild(row, NativeHost.newNode("name", "say \"hi\" & <go>"));
        return ReportNodeProxy.newProxy(root);
    }

    @Test
    public void xmlReportHasItsStylesheetAttributesAndIndent() throws Exception
    {
        ReportLayouter.layoutReport(chpidReport(), m_out, "chpid", m_root, false);

        // Quotes in attributes become &quot;. Text keeps its quotes but escapes &, < and >. Each
        // nesting level indents by three spaces.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<?xml-stylesheet type=\"text/xsl\" href=\"./chpid-report.xsl\"?>\n"
            + "<chpid version=\"1\">\n"
            + "   <row id=\"a&quot;b\">\n"
            + "      <name>say \"hi\" &amp; &lt;go&gt;</name>\n"
            + "   </row>\n"
            + "</chpid>\n", Files.readString(new File(m_out, "chpid-report.xml").toPath()));
    }

    @Test
    public void csvReportGoesThroughItsStylesheetWithDoubledQuotes() throws Exception
    {
        // This stylesheet only wraps each value in quotes, so the doubled inner quotes expected
        // below have to come from layoutReport itself.
        Files.writeString(new File(m_root, "report-xsl/chpid-report-csv.xsl").toPath(),
            "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:template match=\"/chpid/row\">"
            + "\"<xsl:value-of select=\"@id\"/>\",\"<xsl:value-of select=\"name\"/>\"</xsl:template></xsl:stylesheet>");

        ReportLayouter.layoutReport(chpidReport(), m_out, "chpid", m_root, true);

        assertEquals("\"a\"\"b\",\"say \"\"hi\"\" & <go>\"", Files.readString(new File(m_out, "chpid-report.csv").toPath()).trim());
    }

    @Test
    public void emptyNameCopiesTheQueuedSupportFiles() throws Exception
    {
        String[] files = {"report-xsl/chpid-report.xsl", "report-xsl/chpid-report.css", "report-xsd/cable.xsd",
            "report-xsd/chpid.xsd", "report-xsd/controller.xsd", "report-xsd/fiber-link.xsd", "report-xsd/processor.xsd",
            "report-xsd/string.xsd", "report-xsd/switch.xsd", "report-xsd/types.xsd"};
        // The loop starts at 1, which leaves chpid-report.xsl unwritten so that the first copy of
        // the queued files fails.
        for (int i = 1; i < files.length; i++) {
            Files.writeString(new File(m_root, files[i]).toPath(), files[i]);
        }
        // Laying out the report succeeds even though its stylesheet is absent, so the support
        // files are only queued at this point.
        ReportLayouter.layoutReport(chpidReport(), m_out, "chpid", m_root, false);

        try {
            // A null node with an empty report name copies the queued files instead of writing a
            // report.
            ReportLayouter.layoutReport(null, m_out, "", m_root, false);
            fail("a missing support file must throw");
        }
        catch (IOException e) {
            // expected: chpid-report.xsl is not there yet
        }
        // After the failed call the queue still holds every file, so the retry copies all ten.
        Files.writeString(new File(m_root, files[0]).toPath(), files[0]);
        ReportLayouter.layoutReport(null, m_out, "", m_root, false);

        for (String file : files) {
            String name = new File(file).getName();
            assertEquals(file, Files.readString(new File(m_out, name).toPath()));
        }
        // The one extra entry in the output folder is chpid-report.xml from the first layout.
        assertEquals(files.length + 1, new File(m_out).list().length);
    }
}
