/*
 * Splits an XML document with SAX into one output file for each second-level element, each of
 * which is treated as a report. startElement opens a file at depth 2 and writes the XML
 * declaration and the opening tag, with a schema location added. characters and endElement then
 * copy escaped text and closing tags into it, and endElement closes the file once the depth-2
 * element ends. In CSV mode each report is first written to a temporary XML file, which endElement
 * transforms into the CSV file with an XSL stylesheet and then deletes. The callbacks share the
 * depth counter and the open streams; startDocument resets them and endDocument copies the schema
 * files gathered by updateCopyList, while any failure runs forceCleanup before rethrowing.
 * layoutReport is the entry point that builds the handler and runs the parse.
 */
package com.ibm.eeq.xml;

import com.ibm.eeq.file.FileCopyList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlSplitter extends DefaultHandler {
    /** The charset of every file written, as its XML declaration names it. */
    private static final String ENCODING = "windows-1252";
    /**
     * Stream of the report being written, or of the temporary XML file in CSV mode; it is set at a
     * depth-2 start tag and nulled when that element ends, so it is null outside a report.
     */
    OutputStream m_outputStream;
    /**
     * Nesting depth of the element being processed: the document root is 1 and each report element
     * is 2. startElement raises it before its checks and endElement lowers it only after its own
     * checks.
     */
    private int depthLevel;  
    private boolean isCSV;
    /**
     * Written only in CSV mode, as the field-delimiter attribute on each report's root element.
     */
    private String fieldSeparator;
    /**
     * Used as a plain string prefix for every output path, so it must end with a path separator;
     * layoutReport also reads the input file from this directory.
     */
    private String outputDir;
    /**
     * Base directory for the CSV stylesheets under report-xsl, and passed to copyFiles.copy
     * together with outputDir.
     */
    private String rootDir;  
    /**
     * Either "{0}.csv" or "{0}.xml", as chosen by layoutReport; {0} is replaced by the report
     * element's name.
     */
    private String filePattern;
    /**
     * The CSV conversion resources are kept in fields rather than locals so that forceCleanup can
     * still close them after a failure partway through endElement.
     */
    private File csvFile;
    private InputStream csvInputStream;
    private OutputStream csvOutputStream;
    private Transformer csvTransformer;
    /**
     * Gathers schema files for the reports written in XML mode; they are copied once, in
     * endDocument.
     */
    private FileCopyList copyFiles;

    /**
     * Only stores its settings; all parse state is set by startDocument.
     */
    XmlSplitter(String _outputDir, String _rootDir, String _filePattern, String _field_sep, boolean _isCsv) {    
        copyFiles = new FileCopyList();
        outputDir = _outputDir;
        rootDir = _rootDir;
        filePattern = _filePattern;
        fieldSeparator = _field_sep;
        isCSV = _isCsv;
    }
        
    /**
     * Adds the file name and backslash-separated relative path from every row whose first column
     * equals reportname. Each report listed has three rows: its own schema, hcd-reports.xsd and
     * hcd-types.xsd. A name not in the table adds nothing.
     */
    private void updateCopyList(String reportname) {
        String[][] copylist = {            
            {"hcd-processor-summary-report", 
                "hcd-css-reports.xsd", 
                    "report-xsd\\hcd-css-reports.xsd"},
			{"hcd-processor-summary-report", 
                    "hcd-reports.xsd", 
                        "report-xsd\\hcd-reports.xsd"},            
			{"hcd-processor-summary-report", 
                    "hcd-types.xsd", 
                        "report-xsd\\hcd-types.xsd"},       

			{"hcd-partition-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},              
			{"hcd-partition-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-partition-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},          

            {"hcd-iocds-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},              
			{"hcd-iocds-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-iocds-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},

            {"hcd-channel-path-summary-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},                
			{"hcd-channel-path-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-channel-path-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},            

			{"hcd-channel-path-detail-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},                
			{"hcd-channel-path-detail-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-channel-path-detail-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},         
            
            {"hcd-cf-channel-path-connectivity-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},                
			{"hcd-cf-channel-path-connectivity-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-cf-channel-path-connectivity-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},  

            {"hcd-control-unit-summary-report", 
                        "hcd-css-reports.xsd", 
                            "report-xsd\\hcd-css-reports.xsd"},                
            {"hcd-control-unit-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
            {"hcd-control-unit-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},  

            {"hcd-control-unit-detail-report", 
                        "hcd-css-reports.xsd", 
                            "report-xsd\\hcd-css-reports.xsd"},                
            {"hcd-control-unit-detail-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
            {"hcd-control-unit-detail-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},  
            
            {"hcd-device-summary-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},                
			{"hcd-device-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-device-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},   

			{"hcd-device-detail-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},                
			{"hcd-device-detail-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-device-detail-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},          
                
			{"hcd-channel-subsystem-summary-report", 
                    "hcd-css-reports.xsd", 
                        "report-xsd\\hcd-css-reports.xsd"},                
			{"hcd-channel-subsystem-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-channel-subsystem-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                          

            {"hcd-switch-summary-report", 
                    "hcd-switch-reports.xsd", 
                        "report-xsd\\hcd-switch-reports.xsd"},                
			{"hcd-switch-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-switch-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                          

            {"hcd-switch-detail-report", 
                    "hcd-switch-reports.xsd", 
                        "report-xsd\\hcd-switch-reports.xsd"},                
			{"hcd-switch-detail-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-switch-detail-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},   

            {"hcd-switch-configuration-summary-report", 
                    "hcd-switch-reports.xsd", 
                        "report-xsd\\hcd-switch-reports.xsd"},                
			{"hcd-switch-configuration-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-switch-configuration-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"}, 

            {"hcd-switch-configuration-detail-report", 
                    "hcd-switch-reports.xsd", 
                        "report-xsd\\hcd-switch-reports.xsd"},                
			{"hcd-switch-configuration-detail-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-switch-configuration-detail-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                                       

            {"hcd-operating-system-summary-report", 
                    "hcd-os-reports.xsd", 
                        "report-xsd\\hcd-os-reports.xsd"},                
			{"hcd-operating-system-summary-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-operating-system-summary-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                   

            {"hcd-os-device-report", 
                    "hcd-os-reports.xsd", 
                        "report-xsd\\hcd-os-reports.xsd"},                
			{"hcd-os-device-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-os-device-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},      

            {"hcd-os-device-detail-report", 
                    "hcd-os-reports.xsd", 
                        "report-xsd\\hcd-os-reports.xsd"},                
			{"hcd-os-device-detail-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-os-device-detail-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},  

            {"hcd-edt-report", 
                    "hcd-os-reports.xsd", 
                        "report-xsd\\hcd-os-reports.xsd"},                
			{"hcd-edt-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-edt-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},      

            {"hcd-os-console-report", 
                    "hcd-os-reports.xsd", 
                        "report-xsd\\hcd-os-reports.xsd"},                
			{"hcd-os-console-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-os-console-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                
            
            {"hcd-ctc-connection-report", 
                "hcd-ctc-report.xsd", 
                    "report-xsd\\hcd-ctc-report.xsd"},                
            {"hcd-ctc-connection-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
            {"hcd-ctc-connection-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"}, 
                            
			{"hcd-io-path-report", 
                    "hcd-io-path-report.xsd", 
                        "report-xsd\\hcd-io-path-report.xsd"},                
			{"hcd-io-path-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-io-path-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                   

			{"hcd-supported-hardware-report", 
                "hcd-supp-hw-report.xsd", 
                    "report-xsd\\hcd-supp-hw-report.xsd"},                
			{"hcd-supported-hardware-report", 
                "hcd-reports.xsd", 
                    "report-xsd\\hcd-reports.xsd"},                
			{"hcd-supported-hardware-report", 
                "hcd-types.xsd", 
                    "report-xsd\\hcd-types.xsd"},                  
        };
        // The loop does not stop at the first match, because each report name matches several
        // rows.
        for(int i=0; i< copylist.length; i++)
        {
            if(reportname.compareTo(copylist[i][0]) == 0)
                copyFiles.add(copylist[i][1], copylist[i][2]);
        }
    }

    /**
     * Maps a report element name to the schema written as its noNamespaceSchemaLocation; getXSD
     * takes the first row that matches.
     */
    private String[][] xsdNames = {
            {"hcd-processor-summary-report", "hcd-css-reports.xsd"},
			{"hcd-partition-report", "hcd-css-reports.xsd"},
            {"hcd-iocds-report", "hcd-css-reports.xsd"},
            {"hcd-channel-path-summary-report", "hcd-css-reports.xsd"},
            {"hcd-channel-path-detail-report", "hcd-css-reports.xsd"},	
            {"hcd-cf-channel-path-connectivity-report", "hcd-css-reports.xsd"},
            {"hcd-control-unit-summary-report", "hcd-css-reports.xsd"},
            {"hcd-control-unit-detail-report", "hcd-css-reports.xsd"},
            
			{"hcd-device-summary-report", "hcd-css-reports.xsd"},
			{"hcd-device-detail-report", "hcd-css-reports.xsd"},
			{"hcd-channel-subsystem-summary-report", "hcd-css-reports.xsd"},	
                    
            {"hcd-switch-summary-report", "hcd-switch-reports.xsd"},
            {"hcd-switch-detail-report", "hcd-switch-reports.xsd"},
            {"hcd-switch-configuration-summary-report", "hcd-switch-reports.xsd"},
            {"hcd-switch-configuration-detail-report", "hcd-switch-reports.xsd"},
                    
            {"hcd-operating-system-summary-report", "hcd-os-reports.xsd"},            
			{"hcd-os-device-report", "hcd-os-reports.xsd"},                    
			{"hcd-os-device-detail-report", "hcd-os-reports.xsd"},                    
			{"hcd-edt-report", "hcd-os-reports.xsd"},                    
			{"hcd-os-console-report", "hcd-os-reports.xsd"},   
                    
            {"hcd-ctc-connection-report", "hcd-ctc-report.xsd"},
			{"hcd-io-path-report", "hcd-io-path-report.xsd"},                    
			{"hcd-supported-hardware-report", "hcd-supp-hw-report.xsd"},                
			{"", "hcd-reports.xsd"},
			{"", "hcd-types.xsd"},                
    };
    
    /**
     * Parses outdir + inputFileName and writes each report into outdir. For example, with outdir
     * "out\\", XML mode and a report element hcd-iocds-report, the output is
     * out\hcd-iocds-report.xml; in CSV mode it is out\hcd-iocds-report.csv.
     */
    static void layoutReport(String inputFileName, String outdir, String rootdir, String field_sep, boolean isCSV) throws FileNotFoundException, IOException
    { 
        XmlSplitter splitter = new XmlSplitter(outdir, rootdir, isCSV ? "{0}.csv" : "{0}.xml", field_sep, isCSV);
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities of the input document
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are turned off as well, so external DTD subsets referenced
            // through them are not read either.
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setContentHandler(splitter);
            // The path string becomes the input's system identifier, which the parser resolves to
            // open the file.
            reader.parse(new InputSource(outdir + inputFileName));
        }
        catch (Exception e) {
          // A parse error inside a report leaves its output open, so release it first.
          splitter.forceCleanup();
          // Every failure, including the SAXException raised inside a callback, reaches the caller
          // as an IOException with no message and no cause.
          throw new IOException();
        }
    }

    /**
     * A linear scan for an exact, case-sensitive match on the name; an unlisted report gets an
     * empty schema location.
     */
    private String getXSD(String reportName) {
        // Lookup schema name from the report name
        for(int i=0; i< xsdNames.length; i++)
        {
            if(reportName.compareTo(xsdNames[i][0]) == 0)
                return xsdNames[i][1];
        }
        return "";
    }

    private String makeFileName(String baseName) {
        // Example: with outputDir "out\\", the pattern "{0}.csv" and base name hcd-edt-report, the
        // result is out\hcd-edt-report.csv.
        return outputDir + filePattern.replace("{0}", baseName);
    }

    private String makeXslPath(String baseName) {
        // In CSV mode the stylesheet comes from rootDir\report-xsl and is named after the report;
        // otherwise it is looked up in outputDir.
        if( isCSV)
            return rootDir + "report-xsl\\" + baseName + ".xsl";
        return outputDir + baseName + ".xsl";
    }
    
    /**
     * Doubles every double quote for CSV field quoting, so a"b becomes a""b. In CSV mode this runs
     * before the XML escaping in escape().
     */
    private String conv(String src) {
        StringBuffer sbf = new StringBuffer();
        int l = src.length();
        for (int i=0; i<l; i++) {
            // A quote is appended once here and once more on the next line, so it comes out
            // doubled; every other character is appended once.
            if (src.charAt(i) == '"') {
                sbf.append(src.charAt(i));
            }
            sbf.append(src.charAt(i));
        }
        return sbf.toString();
    }

    /**
     * Closes the CSV output, then the CSV input, then deletes the temporary file, and finally
     * closes the report stream. The input is closed before the delete because a file that is still
     * open may not be deletable. The first step that throws ends the method, so the steps after it
     * are skipped. The fields are not nulled.
     */
    private void forceCleanup() {
        if (csvOutputStream != null) {
            try { csvOutputStream.close(); } catch (Exception e) { return; }
        }
        if (csvInputStream != null) {
            try {csvInputStream.close(); } catch (Exception e) { return; }
        }
        if (csvFile != null) {
            try {csvFile.delete(); } catch (Exception e) { return; }
        }
        if (m_outputStream != null) {
            try { m_outputStream.close(); } catch (Exception e) { return; }
        }
    }
    

    /**
     * Elements above depth 2, which is only the document root, are counted but not written, so
     * each output holds exactly one report subtree.
     */
    @Override    
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            depthLevel++;
            // Create a file for the second level of the document. That will be the report
            if (depthLevel == 2) {
                // In CSV mode every report reuses the same temporary name in outputDir; this works
                // because endElement converts and deletes the file before the next report opens
                // it.
                if (isCSV)
                    m_outputStream = new FileOutputStream(outputDir + "_tmpfile.xml");
                else {
                    // Creating the file replaces any existing file of the same name.
                    m_outputStream = new FileOutputStream(makeFileName(localName));
                    // Schema files are gathered only in XML mode, so a CSV run collects none and
                    // endDocument has nothing to copy.
                    updateCopyList(localName);
                }
            }
            // Write the XML representation of the opening tag of any deeper elements or elements from level 2
            if (depthLevel >= 2) {
                // If the second level, output the xml header, too. (file is already created by now)
                if (depthLevel == 2) {
                    // The declaration is written first thing in the new file, and its encoding
                    // name matches the charset used for every write below.
                    String tmpstr = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n";
                    m_outputStream.write(tmpstr.getBytes(ENCODING));
                }
                // The element is written by its local name, so namespace prefixes on input
                // elements are dropped as well.
                String tmpstr = "<" + localName; 
                for (int i=0; i<attributes.getLength(); i++) {
                    // Attributes are written by local name, so namespace prefixes on input
                    // attributes are dropped. Values are escaped as text is, and their quotes too.
                    String value = escape(attributes.getValue(i)).replace("\"", "&quot;");
                    tmpstr += " " + attributes.getLocalName(i) + "=\"" + value + "\"";
                }
                // Only a report's root element gets the xsi namespace declaration, the CSV field
                // delimiter and the schema location.
                if (depthLevel == 2) {
                    tmpstr += " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
                    if (isCSV)
                        tmpstr += " field-delimiter=\"" + fieldSeparator + "\"";
                    tmpstr += " xsi:noNamespaceSchemaLocation=\"" + getXSD(localName) + "\"";
                }
                tmpstr += ">";
                m_outputStream.write(tmpstr.getBytes(ENCODING));
            }
          }
          catch (Exception e) {
              // Any I/O or encoding failure releases the open files and surfaces as a bare
              // SAXException, which stops the parse.
              forceCleanup();
              throw new SAXException();
          }
    }
    
    /**
     * Writes the closing tag; when the element that ends is a report, closes its file and, in CSV
     * mode, converts it.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
             // Write the XML representation of the closing tag of any deeper elements or elements from level 2
             if (depthLevel >= 2) {
                 String tmpstr = "</" + localName + ">";
                 // At depth 2 the closing tag is written before the stream is closed, so it is the
                 // last thing in the file.
                 m_outputStream.write(tmpstr.getBytes(ENCODING));
            }
             // We need to close or convert at level 2.
             if (depthLevel == 2) {
                 if (m_outputStream != null) {
                     // Close the file.
                     m_outputStream.close();
                     m_outputStream = null;
                 }
                 if (isCSV) {
                     // Now the file is closed, open it to read.                     
                     csvFile = new File(outputDir + "_tmpfile.xml");
                     csvInputStream = new FileInputStream(csvFile);
                     csvOutputStream = new FileOutputStream(makeFileName(localName));
                     csvTransformer = TransformerFactory.newInstance().newTransformer(new StreamSource(makeXslPath(localName)));
                     csvTransformer.transform(new StreamSource(csvInputStream), new StreamResult(csvOutputStream));
                     // Each stream is nulled once it is closed, and the file once it is deleted,
                     // so forceCleanup never touches them a second time.
                     csvOutputStream.close();
                     csvOutputStream = null;
                     csvInputStream.close();
                     csvInputStream = null;
                     csvFile.delete();
                     csvFile = null;
                 }
             }
             // Lowered last so that both checks above see the depth of the element that is
             // closing.
             depthLevel--;
        }
        catch (Exception e) {
            forceCleanup();
            throw new SAXException();
        }
    }
    
    /**
     * Doubles quotes in CSV mode, then escapes the XML markup characters, for text and attribute
     * values alike.
     */
    private String escape(String tmpstr) {
        // The same escaping is applied to text and attribute values, so CSV quote doubling also
        // reaches attribute values in CSV mode.
        if (isCSV)
            tmpstr = conv(tmpstr);
        // The ampersand must be escaped before the angle brackets, or the entities they produce
        // would be escaped again. For example, "a<b" becomes "a&lt;b", while doing "&" last would
        // turn it into "a&amp;lt;b".
        tmpstr = tmpstr.replace("&", "&amp;");
        tmpstr = tmpstr.replace("<", "&lt;");
        tmpstr = tmpstr.replace(">", "&gt;");
        return tmpstr;
    }

    /**
     * SAX may deliver one text run in several calls. Escaping each piece on its own gives the same
     * result, because every replacement works on single characters.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Ignore characters outside the report elements
        if (depthLevel < 2)
            return;
        // Text at depth 2 or below always has an open stream, since startElement opened it at
        // depth 2.
        String tmpstr = escape(String.valueOf(ch, start, length));
        try { m_outputStream.write(tmpstr.getBytes(ENCODING)); }
        catch (Exception e) {
            forceCleanup();
            throw new SAXException();
        }
    }
    
    @Override
    public void startDocument() throws SAXException {
        // Resets all parse state so that depth counting starts from zero and no stream is left
        // over from an earlier parse.
        depthLevel = 0;
        m_outputStream = null;
        csvFile = null;
        csvInputStream = null;
        csvOutputStream = null;
        csvTransformer = null;
    }
    
    /**
     * Copies the gathered schema files with outputDir and rootDir, then closes any report stream
     * still open.
     */
    @Override
    public void endDocument() throws SAXException {
         try {
             // The copy runs before the close, inside the same try block; if the copy throws, the
             // close is skipped and the exception is discarded without being reported.
             copyFiles.copy(outputDir, rootDir);
             if (m_outputStream != null) {
                 m_outputStream.close();
                 m_outputStream = null;
             }
        }
        catch (Exception e) {}
    }
}
