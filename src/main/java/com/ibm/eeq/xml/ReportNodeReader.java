/*
 * Presents a ReportNode tree to a JAXP transformer as a SAX XMLReader: parse ignores its input,
 * walks the tree depth first and sends start, characters and end events to the content handler the
 * transformer installed. setContentHandler must therefore be called before parse. Handlers,
 * features and properties other than the content handler are accepted and discarded. In CSV mode
 * attribute and text values have their quote characters doubled before they are sent.
 */
package com.ibm.eeq.xml;

import com.ibm.eeq.report.ReportNode;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class ReportNodeReader implements XMLReader 
{
    /**
     * With an empty namespace URI every element and attribute is unqualified, and its qualified
     * name equals its local name.
     */
    private static final String c_namespaceUri = "";

    private ReportNode m_root;
    private ContentHandler m_handler;
    private boolean m_isCSV;
		  
    public  ReportNodeReader(ReportNode root, boolean isCSV)
    {
        m_root = root;
        m_isCSV = isCSV;
    }
    
    public void setContentHandler( ContentHandler handler )
    {
        m_handler = handler;
    }

    public ContentHandler getContentHandler()
    {
        return m_handler;
    }

    public void parse( InputSource input ) throws IOException, SAXException
    {
        parse();
    }

    public void parse( String systemId ) throws IOException, SAXException
    {
        parse();
    }
    
    /**
     * Wraps the recursive walk in a single startDocument/endDocument pair, so the handler sees
     * exactly one document.
     */
    private void parse() throws SAXException
    {
        if( m_handler == null )
            throw new SAXException( "No content handler" );

        m_handler.startDocument();
        parseTree( m_root );
        m_handler.endDocument();
    }
    
// doubles quote characters for CSV output
private String conv( String src)
{    	
	// XML output returns the value unchanged because the serializer escapes it; in CSV mode a
	// value like say "hi" becomes say ""hi"".
	if( !m_isCSV )
		return src;
	
	StringBuffer sbf = new StringBuffer();	
	int l = src.length();	
	
	for( int i = 0; i < l; i++ )
	{
		if( src.charAt(i) == '"' )
			sbf.append(src.charAt(i));
		sbf.append(src.charAt(i));
	}	
	
	return sbf.toString();	
}

    private void parseTree( ReportNode node ) throws SAXException
    {
        String name = node.getName();

        AttributesImpl atts = new AttributesImpl();
        // Attributes keep the node's order, and each is typed CDATA.
        for( int i = 0 ; i < node.getNumberOfAttributes() ; i++ )
        {	
        	String attrValue = conv(node.getAttributeValue(i));	
            atts.addAttribute( c_namespaceUri, node.getAttributeName(i), node.getAttributeName(i), "CDATA", attrValue);
        }
        m_handler.startElement( c_namespaceUri, name, name, atts );

        // A leaf contributes only its text and its children are never visited; an inner node
        // contributes only child elements and no text. Recursion depth equals tree depth.
        if( node.isLeaf() )
        {
        	String value = conv(node.getValue());	
            m_handler.characters( value.toCharArray(), 0, value.length() );	            	
        }
        else
        {
            int numOfChildren = node.getNumberOfChildren();
            for( int i = 0 ; i < numOfChildren ; i++ )
            {
                ReportNode child = node.getChild(i);
                parseTree( child );
            }
        }
        m_handler.endElement( c_namespaceUri, name, name );
    }

    public void setDTDHandler( DTDHandler handler ){}

    public DTDHandler getDTDHandler( )
    {
        return null;
    }

    public void setEntityResolver( EntityResolver resolver ){}

    public EntityResolver getEntityResolver()
    {
        return null;
    }

    public void setErrorHandler( ErrorHandler handler ){}

    public ErrorHandler getErrorHandler()
    {
        return null;
    }

    public void setFeature( String name, boolean value ) throws SAXNotRecognizedException, SAXNotSupportedException{}
    
    /**
     * Reports false for every feature name instead of throwing SAXNotRecognizedException, and the
     * setters keep nothing.
     */
    public boolean getFeature( String name ) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return false;
    }

    public void setProperty( String name, Object value ) throws SAXNotRecognizedException, SAXNotSupportedException{}

    public Object getProperty( String name ) throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return null;
    }
}
