/*
 * Builds a SOAP 1.1 request string around bodyOut and reads a response Envelope into bodyIn: a
 * SoapFault for a Fault, otherwise whatever parseBody returns.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapEnvelope (SOAP 1.1): writes the Envelope with an empty Header and
 * the Body that a subclass writes from bodyOut, and reads a response Envelope: a Fault in its
 * Body becomes a SoapFault in bodyIn, any other first Body element is read by the subclass.
 */
public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The body read from the response: a parsed element or a SoapFault. */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;
    public int version;

    /**
     * version is stored but read nowhere here, so VER12 still gets SOAP 1.1 namespaces and faults,
     * unlike ksoap2, which switches to SOAP 1.2 ones.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        xml.append("<v:Header />");
        xml.append("<v:Body>");
        writeBody(xml);
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    protected void writeBody(StringBuilder xml) {
        if (bodyOut != null) {
            xml.append(escape(bodyOut.toString()));
        }
    }

    /** Reads a response Envelope; the parser must process namespaces. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        int event = parser.nextTag();
        if (event == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
            // Header content is dropped here, whereas ksoap2 keeps the header elements in
            // headerIn.
            skip(parser);
            event = parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        event = parser.nextTag();
        if (event == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            bodyIn = parseFault(parser);
        } else {
            bodyIn = parseBody(parser);
        }
    }

    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Returns only the element's text, whereas ksoap2 parses it into a Node.
        return readText(parser);
    }

    private SoapFault parseFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = readText(parser);
            if ("faultcode".equals(name)) {
                fault.faultcode = text;
            } else if ("faultstring".equals(name)) {
                fault.faultstring = text;
            } else if ("faultactor".equals(name)) {
                fault.faultactor = text;
            } else if ("detail".equals(name)) {
                fault.detail = text;
            }
        }
        return fault;
    }

    /** The text inside the current element (of all its descendants), leaving the parser on its end tag. */
    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
        return text.toString();
    }

    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        readText(parser);
    }

    protected static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
