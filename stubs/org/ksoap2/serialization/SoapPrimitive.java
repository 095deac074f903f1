package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapPrimitive: the text of a response element without child elements,
 * with that element's namespace and name. toString() gives the text.
 */
public class SoapPrimitive {

    private final String mNamespace;
    private final String mName;
    private final String mValue;

    public SoapPrimitive(String namespace, String name, String value) {
        mNamespace = namespace;
        mName = name;
        mValue = value;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue != null ? mValue : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SoapPrimitive && toString().equals(o.toString())
                && (mName == null ? ((SoapPrimitive) o).mName == null : mName.equals(((SoapPrimitive) o).mName));
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
