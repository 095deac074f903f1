package com.dalratia.wearphonelib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The trap list of an order as the phone sends it to the watch, with the status filter shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WearTrapData {
    private List<WearTrapItem> trapItems = new ArrayList<>();
    private String filterName;
    private String orderNumber;

    public List<WearTrapItem> getTrapItems() {
        return trapItems;
    }

    public void setTrapItems(List<WearTrapItem> trapItems) {
        this.trapItems = trapItems;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
