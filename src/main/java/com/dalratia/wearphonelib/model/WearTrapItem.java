/*
 * Holds one trap's data for the wear app as a bean of paired getters and setters, which Jackson
 * fills from JSON; the class-level annotation makes it skip JSON properties that have no matching
 * setter instead of failing.
 */
package com.dalratia.wearphonelib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class saves information about a trap that was synced to the wear app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WearTrapItem {
    /**
     * Primitive int, so a trap whose JSON lacks this property keeps the default 0.
     */
    private int trapId;
    /**
     * All five start as null when their property is missing from the JSON.
     */
    private String trapNumber, trapKindName, posDescription, pathDescription, type;
    private int trapColor;
    /**
     * Stays false unless the JSON sets it.
     */
    private boolean hidden;

    public int getTrapId() {
        return trapId;
    }

    public void setTrapId(int trapId) {
        this.trapId = trapId;
    }

    public String getTrapNumber() {
        return trapNumber;
    }

    public void setTrapNumber(String trapNumber) {
        this.trapNumber = trapNumber;
    }

    public int getTrapColor() {
        return trapColor;
    }

    public void setTrapColor(int trapColor) {
        this.trapColor = trapColor;
    }

    public String getTrapKindName() {
        return trapKindName;
    }

    public void setTrapKindName(String trapKindName) {
        this.trapKindName = trapKindName;
    }

    public String getPosDescription() {
        return posDescription;
    }

    public void setPosDescription(String posDescription) {
        this.posDescription = posDescription;
    }

    public String getPathDescription() {
        return pathDescription;
    }

    public void setPathDescription(String pathDescription) {
        this.pathDescription = pathDescription;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Jackson derives the property name "hidden" from this is-prefixed boolean getter and its
     * setter.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
