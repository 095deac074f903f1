package com.dalratia.wearphonelib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A status type as the watch shows it: its name and colour.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WearStatusType {
    private String name;
    private int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
