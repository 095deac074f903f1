package com.dalratia.pestsoft.ui.objectstructure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.PMSettingSchema;
import com.dalratia.pestsoft.db.SiteSystemTemplate;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.db.TrapType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the site system templates for a job's object. The stored templates come first, sorted; the
 * temporary systems built from trap types follow, sorted on their own, so the two groups never
 * mix.
 */
public class TrapStructureAdapter extends ArrayAdapter<SiteSystemTemplate> {

    private Context mContext;

    /**
     * Instantiates a new Trap structure adapter.
     * Holt alle Tenplates in dem angebenen SektorId. Wenn SektorId null ist oder -1 sind, werden alle Templates
     * zurückgegeben.
     *
     * @param context the context
     * @param job     the job
     * @param sectorId  the sector id
     */
    public TrapStructureAdapter(@NonNull Context context, MobileJob job, Integer sectorId) {
        // The closed spinner and the drop-down rows are both rendered by createViewFromResource
        // with this layout.
        super(context, R.layout.sitesystemtemplate_list_item);
        mContext = context;

        // A null sectorId or -1 returns every template of the object. Any other value limits the
        // result to that sector.
        List<SiteSystemTemplate> templates;
        //Get SublocationSectorSiteSystemTemplates
        if (sectorId == null || sectorId == -1) {
            //all items
            templates = SiteSystemTemplate.getSiteSystemTemplate(job.objectId());            //get items from object
        } else {
            //only from same sublocation sector
            templates = SiteSystemTemplate.getSiteSystemTemplate(job.objectId(), sectorId);  //get items from object
        }

        List<SiteSystemTemplate> temporarySystems = new ArrayList<>();
        //temporarySystems (added if enabled in settings)
        if (PMSettingSchema.canTemporarySystemTypeBeUsed(job.objectId())) {
            for (TrapType trapType : TrapType.getAllTrapTypes()) {
                // Trap types with a limit of 0 are skipped. limitValue must not be null here.
                if (!trapType.limitValue().equals(0)) {
                    SiteSystemTemplate sysTpl = new SiteSystemTemplate();
                    sysTpl.objectId(job.objectId());
                    sysTpl.trapKindId(trapType.trapKindId());
                    sysTpl.trapTypeId(trapType.id());
                    // Every trap type's trapKindId must resolve to a TrapKind, or this line
                    // throws.
                    sysTpl.trapSystemId(TrapKind.findById(trapType.trapKindId()).systemGroupId());
                    sysTpl.trapUnitId(trapType.trapUnitId());
                    sysTpl.limitValue(trapType.limitValue());
                    // Marking these as TEMPORARY is what tells them apart from stored templates.
                    sysTpl.availability(TrapSchema.TrapAvailability.TEMPORARY.value());
                    temporarySystems.add(sysTpl);
                }
            }

            //Sort temporarySystems by TrapKind(system) and for each sublist sort by TrapType(subsystem)
            Collections.sort(temporarySystems, new Comparator<SiteSystemTemplate>() {
                @Override
                public int compare(SiteSystemTemplate o1, SiteSystemTemplate o2) {
                    // Sorts case-insensitively by kind name, then by type name. For example,
                    // "bait"/"Rat" sorts before "Bait"/"mouse"? No: the kinds tie, so "mouse"
                    // comes before "Rat". Both getTrapKind and getTrapType must be non-null.
                    int kind = o1.getTrapKind().kindName().compareToIgnoreCase(o2.getTrapKind().kindName());
                    if (kind == 0) {
                        //kind name is same (alphanumeric result for subtype)
                        return o1.getTrapType().typeName().compareToIgnoreCase(o2.getTrapType().typeName());
                    }
                    return kind;    //alphanumeric result for kind
                }
            });
        }


        //Sort Normal systems by TrapKind(system) and for each sublist sort by TrapType(subsystem)
        Collections.sort(templates, new Comparator<SiteSystemTemplate>() {
            @Override
            public int compare(SiteSystemTemplate o1, SiteSystemTemplate o2) {
                int kind = o1.getTrapKind().kindName().compareToIgnoreCase(o2.getTrapKind().kindName());
                if (kind == 0) {
                    //kind name is same (alphanumeric result for subtype)
                    return o1.getTrapType().typeName().compareToIgnoreCase(o2.getTrapType().typeName());
                }
                return kind;    //alphanumeric result for kind
            }
        });


        //add normal systems to list
        addAll(templates);
        //add temp. systems (if enabled) to bottom od the list.
        addAll(temporarySystems);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    /**
     * Reuses convertView when one is given. Only templates with a siteSystemTplId show the filter
     * icon. INVISIBLE rather than GONE keeps the text aligned across rows.
     */
    private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sitesystemtemplate_list_item, parent, false);
        }

        SiteSystemTemplate template = getItem(position);
        if (template != null) {
            TextView titleTextView = convertView.findViewById(R.id.tv_name);
            titleTextView.setText(template.getDescription(convertView.getContext()));

            ImageView icon = convertView.findViewById(R.id.iv_icon);
            if(template.siteSystemTplId()!=null){
                icon.setBackgroundResource(R.drawable.ic_filter);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }

        }

        return convertView;
    }
}
