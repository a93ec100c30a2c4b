/*
 * Tests XmlValidator against a schema whose only element, n, must hold an int: a valid file passes
 * silently and an invalid one throws SAXException.
 */
package com.ibm.eeq.xml;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class XmlValidatorTest
{
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    private String m_schema;

    @Before
    public void writeSchema() throws Exception
    {
        m_schema = write("n.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"n\" type=\"xs:int\"/></xs:schema>");
    }

    private String write(String name, String content) throws Exception
    {
        File file = new File(m_temp.getRoot(), name);
        Files.writeString(file.toPath(), content);
        return file.getPath();
    }

    @Test
    public void acceptsAValidFile() throws Exception
    {
        new XmlValidator().validate(write("ok.xml", "<n>5</n>"), m_schema);
    }

    @Test(expected = SAXException.class)
    public void rejectsAnInvalidFile() throws Exception
    {
        new XmlValidator().validate(write("bad.xml", "<n>five</n>"), m_schema);
    }

    @Test
    public void usesTheSchemaTheFileNames() throws Exception
    {
        // Without a schema argument, validate takes the schema named by the file's
        // xsi:noNamespaceSchemaLocation. Here that is n.xsd beside the file, and it is applied, so
        // a non-int value still throws.
        String head = "<n xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"n.xsd\">";
        new XmlValidator().validate(write("self.xml", head + "5</n>"));
        try {
            new XmlValidator().validate(write("selfbad.xml", head + "five</n>"));
            fail("the named schema must be applied");
        }
        catch (SAXException e) {
            // expected
        }
    }
}
