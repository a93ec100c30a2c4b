/*
 * Turns a ReportNode tree into a report file: layout streams the tree as SAX events from
 * ReportNodeReader into a JAXP transformer, writing XML with a stylesheet link or, for CSV,
 * applying a per-report CSV stylesheet. The static layoutReport is the entry point and lazily
 * creates one shared layouter and one shared FileCopyList. Each XML report adds the stylesheet,
 * CSS and schema files it needs to that list, and a later call with an empty report name copies
 * everything collected so far, so the copy call belongs after the XML reports that need those
 * files.
 */
package com.ibm.eeq.xml;

import com.ibm.eeq.file.FileCopyList;
import com.ibm.eeq.report.ReportNode;
import com.ibm.eeq.util.IMT;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

public class ReportLayouter
{
    /**
     * Single instance created on the first layoutReport call and reused by all later calls.
     */
    private static ReportLayouter c_layouter;
    /**
     * Accumulates support files across every XML report laid out since it was created; the
     * empty-name call in layoutReport reads it.
     */
    private static FileCopyList c_copyFiles;

    /**
     * Replaced on each layout call, either by an identity transformer for XML or by one compiled
     * from the CSV stylesheet.
     */
    private Transformer m_transformer;
    /**
     * Adds to c_copyFiles every table row whose report name equals reportname, as a target file
     * name and a relative source path; an unknown name adds nothing and raises no error.
     */
    private void updateCopyList(String reportname)
    {      // Report name,   target filename,     source location 
       // Each report lists its own .xsl and .css plus the schemas it depends on; cable.xsd and
       // types.xsd appear for every report, so laying out several reports adds those entries more
       // than once. Source paths use backslashes, like the report-xsl prefix that layout builds
       // for the CSV stylesheet.
       String[][] copylist = {
                     {"used-cable",       "used-cable-report.xsl",       "report-xsl\\used-cable-report.xsl"       },
                     {"used-cable",       "used-cable-report.css",       "report-xsl\\used-cable-report.css"       },
                     {"used-cable",       "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"used-cable",       "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"unused-cable",     "unused-cable-report.xsl",     "report-xsl\\unused-cable-report.xsl"     },
                     {"unused-cable",     "unused-cable-report.css",     "report-xsl\\unused-cable-report.css"     },
                     {"unused-cable",     "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"unused-cable",     "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"fiber-link",       "fiber-link-report.xsl",       "report-xsl\\fiber-link-report.xsl"       },
                     {"fiber-link",       "fiber-link-report.css",       "report-xsl\\fiber-link-report.css"       },
                     {"fiber-link",       "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"fiber-link",       "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"fiber-link",       "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"cabinet",          "cabinet-report.xsl",          "report-xsl\\cabinet-report.xsl"          },
                     {"cabinet",          "cabinet-report.css",          "report-xsl\\cabinet-report.css"          },
                     {"cabinet",          "cabinet.xsd",                 "report-xsd\\cabinet.xsd"                 },
                     {"cabinet",          "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"cabinet",          "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"cabinet",          "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"controller",       "controller-report.xsl",       "report-xsl\\controller-report.xsl"       },
                     {"controller",       "controller-report.css",       "report-xsl\\controller-report.css"       },
                     {"controller",       "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"controller",       "controller.xsd",              "report-xsd\\controller.xsd"              },
                     {"controller",       "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"controller",       "string.xsd",                  "report-xsd\\string.xsd"                  },
                     {"controller",       "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"string",           "string-report.xsl",           "report-xsl\\string-report.xsl"           },
                     {"string",           "string-report.css",           "report-xsl\\string-report.css"           },
                     {"string",           "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"string",           "controller.xsd",              "report-xsd\\controller.xsd"              },
                     {"string",           "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"string",           "string.xsd",                  "report-xsd\\string.xsd"                  },
                     {"string",           "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"crossbar-switch",  "crossbar-switch-report.xsl",  "report-xsl\\crossbar-switch-report.xsl"  },
                     {"crossbar-switch",  "crossbar-switch-report.css",  "report-xsl\\crossbar-switch-report.css"  },
                     {"crossbar-switch",  "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"crossbar-switch",  "crossbar-switch.xsd",         "report-xsd\\crossbar-switch.xsd"         },
                     {"crossbar-switch",  "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"crossbar-switch",  "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"proc-summary",     "proc-summary-report.xsl",     "report-xsl\\proc-summary-report.xsl"     },
                     {"proc-summary",     "proc-summary-report.css",     "report-xsl\\proc-summary-report.css"     },
                     {"proc-summary",     "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"proc-summary",     "controller.xsd",              "report-xsd\\controller.xsd"              },
                     {"proc-summary",     "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"proc-summary",     "processor.xsd",               "report-xsd\\processor.xsd"               },
                     {"proc-summary",     "string.xsd",                  "report-xsd\\string.xsd"                  },
                     {"proc-summary",     "types.xsd",                   "report-xsd\\types.xsd"                   },

                     {"switch",           "switch-report.xsl",           "report-xsl\\switch-report.xsl"           },
                     {"switch",           "switch-report.css",           "report-xsl\\switch-report.css"           },
                     {"switch",           "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"switch",           "controller.xsd",              "report-xsd\\controller.xsd"              },
                     {"switch",           "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"switch",           "processor.xsd",               "report-xsd\\processor.xsd"               },
                     {"switch",           "string.xsd",                  "report-xsd\\string.xsd"                  },
                     {"switch",           "switch.xsd",                  "report-xsd\\switch.xsd"                  },
                     {"switch",           "types.xsd",                   "report-xsd\\types.xsd"                   },
         
                     {"ctc",              "ctc-report.xsl",              "report-xsl\\ctc-report.xsl"              },
                     {"ctc",              "ctc-report.css",              "report-xsl\\ctc-report.css"              },
                     {"ctc",              "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"ctc",              "controller.xsd",              "report-xsd\\controller.xsd"              },
                     {"ctc",              "ctc.xsd",                     "report-xsd\\ctc.xsd"                     },
                     {"ctc",              "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"ctc",              "processor.xsd",               "report-xsd\\processor.xsd"               },
                     {"ctc",              "string.xsd",                  "report-xsd\\string.xsd"                  },
                     {"ctc",              "switch.xsd",                  "report-xsd\\switch.xsd"                  },
                     {"ctc",              "types.xsd",                   "report-xsd\\types.xsd"                   },

                     {"chpid",            "chpid-report.xsl",            "report-xsl\\chpid-report.xsl"            },
                     {"chpid",            "chpid-report.css",            "report-xsl\\chpid-report.css"            },
                     {"chpid",            "cable.xsd",                   "report-xsd\\cable.xsd"                   },
                     {"chpid",            "chpid.xsd",                   "report-xsd\\chpid.xsd"                   },
                     {"chpid",            "controller.xsd",              "report-xsd\\controller.xsd"              },
                     {"chpid",            "fiber-link.xsd",              "report-xsd\\fiber-link.xsd"              },
                     {"chpid",            "processor.xsd",               "report-xsd\\processor.xsd"               },
                     {"chpid",            "string.xsd",                  "report-xsd\\string.xsd"                  },
                     {"chpid",            "switch.xsd",                  "report-xsd\\switch.xsd"                  },
                     {"chpid",            "types.xsd",                   "report-xsd\\types.xsd"                   }
                   };
                   
       // Scans the whole table, so it does not depend on a report's rows being grouped together.
       // Example: "cabinet" matches six rows and "ctc" matches ten.
       for( int i = 0; i < copylist.length ; i++ )
       {
           // compareTo returning 0 means exact, case-sensitive equality, so "Cabinet" matches
           // nothing; a null reportname throws NullPointerException.
           if( reportname.compareTo(copylist[i][0]) == 0 )
               c_copyFiles.add(copylist[i][1], copylist[i][2]);
       }
   }
    /**
     * This method transforms a report to XML, or to CSV if requested.
     * 
     * @param root The root of the report node hierarchy.
     * @param outdir The output directory.
     * @throws FileNotFoundException
     * @throws TransformerException
     */

    public void layout(ReportNode root, String outdir, String reportname, String rootdir, boolean isCSV) throws TransformerException, FileNotFoundException, IOException
    {
        // A fresh factory on each call; the CSV branch uses it to compile a stylesheet, the XML
        // branch to make an identity transformer that copies the SAX events unchanged.
        TransformerFactory transformerFactory = TransformerFactory.newInstance(); 
        
        // Support files are registered only for XML output, because only the XML file links to a
        // stylesheet that has to be copied beside it.
        if( !isCSV )
            updateCopyList(reportname);

        PrintWriter writer;

        if( !isCSV )
        {
            // outdir is joined by plain concatenation, so it must end with a path separator; for
            // example outdir "out\" and report "cabinet" give "out\cabinet-report.xml".
            IMT.printf("Write XML to file %s", outdir + reportname + "-report.xml");
            // The stream is encoded as UTF-8 to match the declaration written next; an existing
            // file is overwritten, and a missing directory throws FileNotFoundException.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outdir + reportname + "-report.xml"), "UTF-8"));
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // For the example above the instruction points at "./cabinet-report.xsl", the same
            // target name updateCopyList registers, so the report can render once the support
            // files are copied next to it.
            writer.println("<?xml-stylesheet type=\"text/xsl\" href=\"./" + reportname + "-report.xsl" + "\"?>");
            // newTransformer() without a stylesheet is the identity transform, which serialises
            // the SAX events as XML.
            m_transformer = transformerFactory.newTransformer();
        }
        else
        {
            // CSV output gets no hand-written prolog and no copy-list entries; its content comes
            // entirely from the CSV stylesheet.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outdir + reportname + "-report.csv"), "UTF-8"));
           
            // The path is rootdir, then report-xsl\, then the name, so "chpid" reads rootdir +
            // "report-xsl\chpid-report-csv.xsl"; rootdir must end with a separator, and a missing
            // or invalid stylesheet throws TransformerConfigurationException here.
            m_transformer = transformerFactory.newTransformer(new StreamSource(rootdir + "report-xsl\\" + reportname + "-report-csv.xsl"));
        }	
        
        try
        {
            // These properties override the stylesheet's own output settings for the same keys;
            // indenting makes the nested XML readable.
            m_transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
            // The Xalan-namespaced key sets the indent width to three spaces; the standard INDENT
            // key alone does not fix a width.
            m_transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3");
            // The XML declaration was already written by hand before the stylesheet instruction,
            // so the serializer must not emit a second one after it.
            m_transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");

            // The transformer installs its handler on ReportNodeReader and calls parse; the empty
            // InputSource is only a placeholder, since the reader ignores its argument and walks
            // root instead. The output goes into writer after any prolog lines already written.
            m_transformer.transform(new SAXSource(new ReportNodeReader(root, isCSV), new InputSource()), new StreamResult(writer));
        }
        finally
        {
            // Closing flushes the buffered writer; without it the output file can be left incomplete.
            // It runs when the stylesheet or the transform fails too, so the file is not left open.
            writer.close();
        }
    }
    
    /**
     * For a non-empty reportname this lays out one report; for an empty one it hands outdir and
     * rootdir to the copy list's copy, and root and isCSV are then ignored. A null reportname
     * throws NullPointerException.
     */
    static void layoutReport(ReportNode root, String outdir, String reportname, String rootdir, boolean isCSV) throws TransformerException, FileNotFoundException, IOException
	{
		// Both statics are created together on the first call, so c_copyFiles is never null once
		// c_layouter is set.
		if (c_layouter == null)
		{
			c_layouter = new ReportLayouter();
			c_copyFiles = new FileCopyList();
		}

		// an empty report name copies the collected support files
		if( reportname.length() == 0 )
			c_copyFiles.copy(outdir, rootdir);
		else
			c_layouter.layout(root, outdir, reportname, rootdir, isCSV);
	}
}
