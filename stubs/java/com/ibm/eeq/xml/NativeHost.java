package com.ibm.eeq.xml;

import com.ibm.eeq.file.HcmFile;
import com.ibm.eeq.report.ReportNodeProxy;
import com.ibm.eeq.util.LibraryLoader;
import com.ibm.eeq.util.Profile;

import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 ===========================================================================================
 = CLASS: NativeHost
 ===========================================================================================
 A stand-in for the native host program, which can't be had here. It does the host's part and
 no more: it loads eeqjni, fills the library's table of report nodes, and makes the calls that
 the host makes into the Java side. It is compiled with the tests, so it is not in the jar.
 */
public class NativeHost
{
    // Natives of the stand-in library that fill its node table; a node's handle is its index.
    static native int newNode(String name, String value);

    static native void addChild(int parent, int child);

    static native void addAttribute(int node, String name, String value);

    //-----------------------------------------------------------------------------------------------------------------
    public static void main(String[] args) throws Exception
    {
        LibraryLoader.loadLibrary();
        String command = args.length > 0 ? args[0] : "";
        boolean isCSV = args.length > 5 && args[5].equals("csv");
        boolean ok = true;

        if (command.equals("layout") && args.length >= 5) {
            ReportLayouter.layoutReport(ReportNodeProxy.newProxy(readTree(args[1])), args[2], args[3], args[4], isCSV);
            ReportLayouter.layoutReport(null, args[2], "", args[4], false);
        }
        else if (command.equals("split") && args.length >= 5) {
            XmlSplitter.layoutReport(args[1], args[2], args[3], args[4], isCSV);
        }
        else if (command.equals("zip") && args.length == 3) {
            int handle = HcmFile.openWrite(args[1], args[2]);
            ok = check(handle, "openWrite");
            byte[] buffer = new byte[4096];
            int len;
            while (ok && (len = System.in.read(buffer)) > 0) {
                ok = check(HcmFile.write(handle, buffer, len), "write");
            }
            ok = ok && check(HcmFile.close(handle), "close");
        }
        else if (command.equals("unzip") && args.length == 2) {
            int handle = HcmFile.openRead(args[1]);
            long size = HcmFile.getSize(handle);
            ok = check(handle, "openRead") && check(size, "getSize");
            byte[] buffer = new byte[4096];
            for (long done = 0; ok && done < size; ) {
                int len = HcmFile.read(handle, buffer);
                ok = check(len, "read");
                if (ok) {
                    System.out.write(buffer, 0, len);
                    done += len;
                }
            }
            System.out.flush();
            ok = ok && check(HcmFile.close(handle), "close");
        }
        else if (command.equals("profile") && args.length >= 2 && args.length <= 5) {
            Profile profile = new Profile(args[1]);
            if (args.length == 2)
                System.out.println(String.join("\n", Arrays.asList(profile.getSections())));
            else if (args.length == 3)
                System.out.println(String.join("\n", Arrays.asList(profile.getKeys(args[2]))));
            else if (args.length == 4)
                System.out.println(profile.getString(args[2], args[3]));
            else
                ok = check(profile.setString(args[2], args[3], args[4]) ? 0 : -1, "setString");
        }
        else {
            System.err.println("Usage: NativeHost layout TREE.xml OUTDIR/ REPORT ROOTDIR/ [csv]\n"
                + "       NativeHost split FILE OUTDIR/ ROOTDIR/ SEPARATOR [csv]\n"
                + "       NativeHost zip ZIP TARGET < DATA\n"
                + "       NativeHost unzip ZIP > DATA\n"
                + "       NativeHost profile INI [SECTION [KEY [VALUE]]]");
            ok = false;
        }
        if (!ok)
            System.exit(1);
    }

    //-----------------------------------------------------------------------------------------------------------------
    private static boolean check(long result, String call)
    {
        if (result == HcmFile.HFILE_ERROR)
            System.err.println("NativeHost: " + call + " failed");
        return result != HcmFile.HFILE_ERROR;
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Reads an XML file into native nodes and returns the root's handle.
     */
    private static int readTree(String filename) throws Exception
    {
        return readNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(filename).getDocumentElement());
    }

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * An element with no child elements becomes a leaf holding its text; any other a group node.
     */
    private static int readNode(Element element)
    {
        boolean isLeaf = element.getElementsByTagName("*").getLength() == 0;
        int handle = newNode(element.getTagName(), isLeaf ? element.getTextContent() : null);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            addAttribute(handle, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element)
                addChild(handle, readNode((Element)child));
        }
        return handle;
    }
}
