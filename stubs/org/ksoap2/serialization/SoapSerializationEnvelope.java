package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject body as the method
 * element with one child element per property (numbers, booleans and strings as text, null
 * as i:nil, SoapObjects nested) and reads the response element into a SoapObject. With dotNet
 * the method element declares its namespace as the default one, so the parameters are in it and
 * carry no types (as .NET / Dynamics NAV services expect); otherwise it is prefixed and the
 * parameters are unqualified with xsi types.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The result of the call: nothing for an empty response element, its only property, or a
     * Vector of all its properties.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        Vector<Object> values = new Vector<>();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            values.add(response.getProperty(i));
        }
        return values;
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        if (bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) bodyOut, true);
        } else {
            super.writeBody(xml);
        }
    }

    private void writeObject(StringBuilder xml, SoapObject object, boolean top) {
        String ns = object.getNamespace();
        String tag;
        if (dotNet || !top || ns == null) {
            tag = object.getName();
            xml.append('<').append(tag);
            if (ns != null && (dotNet || !top)) {
                xml.append(" xmlns=\"").append(escape(ns)).append('"');
            }
        } else {
            tag = "n0:" + object.getName();
            xml.append('<').append(tag).append(" xmlns:n0=\"").append(escape(ns)).append('"');
        }
        xml.append('>');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeProperty(xml, object.getPropertyName(i), object.getProperty(i));
        }
        xml.append("</").append(tag).append('>');
    }

    private void writeProperty(StringBuilder xml, String name, Object value) {
        if (value instanceof SoapObject) {
            SoapObject child = (SoapObject) value;
            writeObject(xml, new SoapObject(child.getNamespace(), name).addAllFrom(child), false);
            return;
        }
        xml.append('<').append(name);
        if (value == null) {
            xml.append(" i:nil=\"true\" />");
            return;
        }
        if (!dotNet) {
            xml.append(" i:type=\"d:").append(xsdType(value)).append('"');
        }
        xml.append('>').append(escape(value.toString())).append("</").append(name).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        return "string";
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readObject(parser);
    }

    /** Reads the current element: a SoapObject when it has child elements, else a SoapPrimitive. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skip(parser);
            return null;
        }
        StringBuilder text = new StringBuilder();
        SoapObject object = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
        }
        return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
    }

    /** The response element as a SoapObject (also when it has no child elements). */
    private SoapObject readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object element = readElement(parser);
        return element instanceof SoapObject ? (SoapObject) element : new SoapObject(namespace, name);
    }
}
