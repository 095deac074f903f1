package com.dalratia.wearphonelib.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * This class is used to store informations about trap capture details (infestation-amount / pest type in the trap)
 * in a wearable optimized model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WearTrapCaptureDetail {

    private String trapUnit; //e.g. pieces

    private List<WearStatusType> statusTypeNames;

    public String getTrapUnit() {
        return trapUnit;
    }

    public void setTrapUnit(String trapUnit) {
        this.trapUnit = trapUnit;
    }

    /**
     * Jackson names this property after the accessors, so the JSON key is statusTypes, not
     * statusTypeNames; renaming these methods changes the wire format.
     */
    public List<WearStatusType> getStatusTypes() {
        return statusTypeNames;
    }

    public void setStatusTypes(List<WearStatusType> statusTypeNames) {
        this.statusTypeNames = statusTypeNames;
    }
}
