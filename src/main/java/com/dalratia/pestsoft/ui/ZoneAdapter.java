/*
 * Fills a spinner adapter with site zones. It uses the zones named by the mobile job's zone
 * details, or the object's zones when the job has no details. A synthetic first entry labelled
 * from R.string.Alle always heads the list.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.SiteZone;

import java.util.ArrayList;
import java.util.List;

public class ZoneAdapter extends ArrayAdapter<SiteZone> {

    //constructor
    public ZoneAdapter(Context context, int mObjectId, int mMobileJobId) {
        super(context, R.layout.spinner_filter);

        List<MobileDetailView> mobileDetails = MobileDetailView.getMobileDetails(mMobileJobId, PlanMobileDetailsSchema.EntityType.ZONE);

        List<SiteZone> zones = new ArrayList<>();

        // The fallback to the object's zones happens only when the job has no zone details at all.
        // If details exist but none resolve through findById, the list holds only the leading
        // entry.
        if (!mobileDetails.isEmpty()) {
            for (MobileDetailView zoneModel:mobileDetails) {
                SiteZone z = SiteZone.findById(zoneModel.entityId());
                if(z != null)
                    zones.add(z);
            }
        } else {
            zones = SiteZone.getZonesForObject(mObjectId);
        }



        if(zones != null && !zones.isEmpty()) {
            addAll(zones);
        }

        // The synthetic entry gets zoneType -1 and is inserted at index 0 after addAll, so it
        // stays first whatever zones were added.
        SiteZone allZone = new SiteZone();
        allZone.zoneType(-1);
        allZone.descriptionShort(context.getResources().getString(R.string.Alle));


        insert(allZone, 0);
    }
}
