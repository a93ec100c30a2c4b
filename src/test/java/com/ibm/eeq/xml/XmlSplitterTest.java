/*
 * Tests XmlSplitter, which reads one XML file holding several reports under a common root and
 * writes each report to its own file in the output folder. In XML mode each file is tagged with a
 * schema; in CSV mode each report goes through its own stylesheet. Before each test the root
 * folder gets three schema files, each holding just its own name, and one text stylesheet per
 * report. Each stylesheet prints the title attribute and a bar, then for each row its id, the
 * root's field-delimiter attribute and its quoted name.
 */
package com.ibm.eeq.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XmlSplitterTest
{
    private static final String[] REPORTS = {"hcd-iocds-report", "hcd-partition-report"};

    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    private File m_root;
    private File m_out;

    @Before
    public void writeInputs() throws Exception
    {
        m_root = m_temp.newFolder("root");
        m_out = m_temp.newFolder("out");
        new File(m_root, "report-xsd").mkdir();
        new File(m_root, "report-xsl").mkdir();
        for (String xsd : new String[] {"hcd-css-reports.xsd", "hcd-reports.xsd", "hcd-types.xsd"}) {
            write(new File(m_root, "report-xsd/" + xsd), xsd);
        }
        for (String report : REPORTS) {
            write(new File(m_root, "report-xsl/" + report + ".xsl"),
                "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/*\"><xsl:value-of select=\"@title\"/>|"
                + "<xsl:for-each select=\"row\"><xsl:value-of select=\"id\"/><xsl:value-of select=\"/*/@field-delimiter\"/>"
                + "\"<xsl:value-of select=\"name\"/>\"</xsl:for-each></xsl:template></xsl:stylesheet>");
        }
        // The input file sits in the output folder and is named relative to it. The first report
        // carries a title and escaped text; the second has no title.
        write(new File(m_out, "in.xml"), "<reports>"
            + "<hcd-iocds-report title=\"A &amp; &quot;B&quot;\"><row><id>1</id><name>say \"hi\" &amp; &lt;go&gt;</name></row></hcd-iocds-report>"
            + "<hcd-partition-report><row><id>2</id><name>p</name></row></hcd-partition-report></reports>");
    }

    private static void write(File file, String content) throws IOException
    {
        Files.writeString(file.toPath(), content);
    }

    private static String read(File file) throws IOException
    {
        return Files.readString(file.toPath());
    }

    @Test
    public void xmlModeWritesEachReportWithItsSchemaAndCopiesTheSchemas() throws Exception
    {
        XmlSplitter.layoutReport("in.xml", m_out.getPath() + "/", m_root.getPath() + "/", ";", false);

        Element iocds = null;
        for (String report : REPORTS) {
            // The default factory is not namespace aware, so the schema attribute is looked up by
            // its prefixed name.
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(m_out, report + ".xml")).getDocumentElement();
            assertEquals(report, element.getTagName());
            assertEquals("hcd-css-reports.xsd", element.getAttribute("xsi:noNamespaceSchemaLocation"));
            if (report.equals("hcd-iocds-report"))
                iocds = element;
        }
        assertEquals("A & \"B\"", iocds.getAttribute("title"));
        assertEquals("say \"hi\" & <go>", iocds.getElementsByTagName("name").item(0).getTextContent());
        // These content checks show that XML mode copies the two schemas from report-xsd into the
        // output folder.
        assertEquals("hcd-types.xsd", read(new File(m_out, "hcd-types.xsd")));
        assertEquals("hcd-reports.xsd", read(new File(m_out, "hcd-reports.xsd")));
    }

    @Test
    public void csvModeTransformsEachReportThroughItsStylesheet() throws Exception
    {
        XmlSplitter.layoutReport("in.xml", m_out.getPath() + "/", m_root.getPath() + "/", ";", true);

        // The separator argument reaches the stylesheet as field-delimiter, and inner quotes in
        // the title and name come out doubled. The second report has no title, so its output
        // starts with the bar.
        assertEquals("A & \"\"B\"\"|1;\"say \"\"hi\"\" & <go>\"", read(new File(m_out, "hcd-iocds-report.csv")));
        assertEquals("|2;\"p\"", read(new File(m_out, "hcd-partition-report.csv")));
        // CSV mode leaves no temporary file behind and copies no schemas.
        assertFalse(new File(m_out, "_tmpfile.xml").exists());
        assertFalse(new File(m_out, "hcd-types.xsd").exists());
    }

    @Test(expected = IOException.class)
    public void malformedInputThrows() throws Exception
    {
        // The unclosed element is expected to come out as an IOException.
        write(new File(m_out, "bad.xml"), "<reports><hcd-iocds-report></reports>");
        XmlSplitter.layoutReport("bad.xml", m_out.getPath() + "/", m_root.getPath() + "/", ";", false);
    }
}
