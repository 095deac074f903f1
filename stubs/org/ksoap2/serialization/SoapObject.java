package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject: an element (namespace, name) with named properties in
 * order. A request's properties are written as its child elements; a response element's child
 * elements are read into SoapPrimitive (text) or SoapObject (with children) properties.
 */
public class SoapObject {

    private final String mNamespace;
    private final String mName;
    private final List<String> mNames = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public SoapObject addProperty(String name, Object value) {
        mNames.add(name);
        mValues.add(value);
        return this;
    }

    /** Adds the properties of another object (same names and values). */
    SoapObject addAllFrom(SoapObject other) {
        mNames.addAll(other.mNames);
        mValues.addAll(other.mValues);
        return this;
    }

    public int getPropertyCount() {
        return mValues.size();
    }

    public Object getProperty(int index) {
        return mValues.get(index);
    }

    public String getPropertyName(int index) {
        return mNames.get(index);
    }

    /** The first property of this name; RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = mNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return mValues.get(index);
    }

    public boolean hasProperty(String name) {
        return mNames.contains(name);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(mName).append("{");
        for (int i = 0; i < mNames.size(); i++) {
            text.append(mNames.get(i)).append("=").append(mValues.get(i)).append("; ");
        }
        return text.append("}").toString();
    }
}
