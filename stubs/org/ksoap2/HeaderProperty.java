package org.ksoap2;

/**
 * Stand-in for ksoap2's HeaderProperty: one HTTP header (name and value) sent with a call.
 */
public class HeaderProperty {

    private String mKey;
    private String mValue;

    public HeaderProperty(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
