package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalratia.pestsoft.db.SiteZone;

/**
 * Spinner adapter with the zones of one object, for choosing the zone of a room.
 */
public class RoomZoneAdapter extends ArrayAdapter<SiteZone> {

    public RoomZoneAdapter(Context context, int objectId) {
        super(context, android.R.layout.simple_spinner_item, SiteZone.getZonesForObject(objectId));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
