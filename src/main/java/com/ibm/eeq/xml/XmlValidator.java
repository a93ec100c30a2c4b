package com.ibm.eeq.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Validates XML files against W3C XML Schema, either a given .xsd file or the schema the document
 * names itself.
 */
public class XmlValidator {
    private javax.xml.validation.SchemaFactory m_schemaFactory = null;
    
    // Constructs the XMLValidator
    public XmlValidator() {
        m_schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);        
    }
    
    // Validates the given XML document using its "noNamespaceSchemaLocation" attribute
    public void validate(String xmlfilename) throws SAXException, IOException {
        // Null schema file
        validate(xmlfilename, null);
    }
    
    // Validates the given XML document by a given schema
    public void validate(String xmlfilename, String xsdfilename) throws SAXException, IOException {
        // With no schema file, newSchema() builds a schema from the location hints inside the
        // document being validated. A relative xsdfilename resolves against the working directory.
        Schema schema = null;
        // Load the schema
        if (xsdfilename == null)
            schema = m_schemaFactory.newSchema();
        else
            schema = m_schemaFactory.newSchema(new File(xsdfilename));
        // Validate the xml against the loaded schema
        Validator validator = schema.newValidator();        
        // With no error handler set, the first schema error is thrown as a SAXException and
        // validation stops there.
        validator.validate(new StreamSource(xmlfilename));        
    }

    /**
     * The first argument is the XML file and the optional second is the schema; further arguments
     * are ignored.
     */
    public static void main(String[] args) {
        String xmlfilename = null;
        String xsdfilename = null;
        // Parse arguments
        if (args.length > 0)
            xmlfilename = args[0];
        if (args.length > 1)
            xsdfilename = args[1];
        // If enough arguments, validate file and print result.
        if (xmlfilename != null) {
            XmlValidator validator = new XmlValidator();            
            try {
                validator.validate(xmlfilename, xsdfilename);
                if (xsdfilename == null)
                    System.out.println("Document " + xmlfilename + " is a valid XML document.");
                else
                    System.out.println("Document " + xmlfilename + " is a valid according to schema " + xsdfilename);
            }
            catch (Exception e) {
                // A failed validation prints only the exception message to standard output, and
                // the exit status stays unchanged.
                System.out.println(e.getMessage());
            }
        }
        else
            System.err.println("Usage: XmlValidator filename.xml [schemafile.xsd]");
    }
}
