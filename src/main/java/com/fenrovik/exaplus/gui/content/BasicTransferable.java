package com.fenrovik.exaplus.gui.content;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.plaf.UIResource;

public class BasicTransferable implements Transferable,UIResource {
    static private List<DataFlavor> supportedFlavors = new ArrayList<DataFlavor>(3);

    static {
        try {
            supportedFlavors.add(new DataFlavor("text/html;class=java.lang.String"));
            supportedFlavors.add(new DataFlavor("text/html;class=java.io.Reader"));
            supportedFlavors.add(new DataFlavor("text/html;charset=unicode;class=java.io.InputStream"));
            supportedFlavors.add(new DataFlavor("text/plain;class=java.lang.String"));
            supportedFlavors.add(new DataFlavor("text/plain;class=java.io.Reader"));
            supportedFlavors.add(new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream"));
        } catch (ClassNotFoundException cle) {
            cle.printStackTrace();
        }
    }

    private final String html;
    private final String plainText;

    public BasicTransferable(String html,String plainText) {
        this.html = html;
        this.plainText = plainText;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return (DataFlavor[])supportedFlavors.toArray(new DataFlavor[supportedFlavors.size()]);
    }
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {

        return supportedFlavors.contains(flavor);
    }
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        String content = plainText;
        if(flavor.getMimeType().contains("text/html")) {
            content = html;
        }

        if (String.class.equals(flavor.getRepresentationClass())) {
            return content;
        } else if (Reader.class.equals(flavor.getRepresentationClass())) {
            return new StringReader(content);
        } else if (InputStream.class.equals(flavor.getRepresentationClass())) {
            return new StringBufferInputStream(content);
        }
        throw new UnsupportedFlavorException(flavor);
    }


    /**
     * The various fields of the CF_HTML header.  All these fields
     * are initialized to a fixed number of zero digits, so the
     * header size is known up front.
     */
    static final String sep = "\r\n";
    static final String header =
            "Version:1.0" + sep +
                    "StartHTML:00000000000" + sep +
                    "EndHTML:00000000000" + sep +
                    "StartFragment:00000000000" + sep +
                    "EndFragment:00000000000" + sep;

    /**
     * Converts a given string (which is assumed to contain
     * HTML markup, but does not have to if plainText is
     * the same) to CF_HTML format.
     */
    static byte[] convertToHTMLFormat(String htmlString)
            throws UnsupportedEncodingException {
        byte[] converted;

        String fragment =
                "<!--StartFragment-->" + htmlString +
                        "<!--EndFragment-->" + sep + "\u0000"; // terminated by a 0 char

        converted = fragment.getBytes("UTF-8");
        int headerLength = header.length();
        int epilogueLength = converted.length;


        int startHTML = headerLength - 1;
        int endHTML = startHTML + epilogueLength;
        int startFragment = startHTML;
        int endFragment = endHTML;

        StringBuffer cfHTMLBuffer = new StringBuffer(header);
        setValue(cfHTMLBuffer, "StartHTML", startHTML);
        setValue(cfHTMLBuffer, "EndHTML", endHTML);
        setValue(cfHTMLBuffer, "StartFragment", startFragment);
        setValue(cfHTMLBuffer, "EndFragment", endFragment);
        byte[] header = cfHTMLBuffer.toString().getBytes("UTF-8");

        byte[] result = new byte[headerLength + epilogueLength];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(converted, 0, result, header.length, converted.length);

        return result;
    }

    private static void setValue(StringBuffer cfHTMLBuffer, String key, int value) {
        String key2 = key+":00000000000";
        int keystart = cfHTMLBuffer.indexOf(key2);
        if (keystart == -1)
            return;

        boolean negtive = value < 0;
        if(negtive) {
            value = -value;
        }
        cfHTMLBuffer.replace(keystart+key2.length()-(value+"").length(), keystart+key2.length(), value+"");

        if(negtive) {
            cfHTMLBuffer.setCharAt(keystart+key.length()+1,'-');
        }
    }


}
