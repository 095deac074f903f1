/*
 * Declares the stored fields of a section record, with annotations naming their columns, and adds
 * static queries over the mobilesection table built with Select. The queries filter by unique id,
 * by job UUID and by building. Two of the queries change rows: one rewrites the dirty flag of a
 * job's dirty UPDATE rows, and the other reconciles every row with the Section table by unique id.
 * MobileSection extends this class and supplies the setters, save() and remove() that these
 * queries call.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;
import android.os.Environment;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.Date;
import java.util.List;

/**
 * Table metadata matching the export in MobileSection, which writes mobilesection with the tag v1
 * and the user id.
 */
@Table(action = Table.ACTION.EXPORT, name = "mobilesection", version = "1", user = true)
class MobileSectionSchema
{
    @Column(name = "actiontype")
    ExportActionType 	actionType;

    @Column(name = "action_user")
    Integer 			actionUser;

    @Column(name = "action_datetime", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date 				actionDateTime;

    @Column(name = "unique_id", id = true)
    String 				id;

    @Column(name = "pk_section", foreignKey = "Section")
    Integer 			sectionId;

    @Column(name = "fk_building", foreignKey = "Building")
    Integer 			buildingId;

    @Column(name = "sequencenum")
    Integer 			sequenceNum;

    @Column(name = "section_name")
    String 				sectionName;

    @Column(name = "volume")
    float 				sectionVolume;

    @Column(name = "fk_groundplan_vrs")
    Integer 	        groundPlanVrs;

    @Column(name = "groundplan_src")
    String 	            groundPlanSrc;

    @Column(name = "uuid_building")
    String 				uuidBuilding;

    @Column(name = "fk_site")
    Integer 			objectId;

    @Column(name = "fk_mobilejob")
    String 				mobileJobUUID;

    @Column(name = "flag_dirty", internalOnly = true) // ONLY USED FOR MOBILE VERSION INTERNAL
    boolean 			flagDirty = false;

    /**
     * Both the unique id and the job must match, so a section that belongs to another job yields
     * no result.
     */
    public static MobileSection getMobileSectionToJobAndUuid(String orderUuid, String MobileJobUuid)
    {
        return Select.from(MobileSection.class).
                whereColumnEquals(MobileSection.UNIQUE_ID, orderUuid)
                .whereColumnEquals(MobileSection.FK_MOBILEJOB, MobileJobUuid)
                .queryObject();
    }

    public static List<MobileSection> getMobileSectionsToBuildingIdOrBuildingUuid(String orderUuid, Integer buildingId, String uuidBuilding)
    {
        Select select = Select.from(MobileSection.class)
                .whereColumnEquals(MobileSection.FK_MOBILEJOB, orderUuid);

        // A building id of 0, the value the setters write for null, counts as missing, and the
        // building UUID is used instead. With neither, every section of the job is returned.
        if(buildingId != null && buildingId != 0)
            return select.whereColumnEquals(MobileSection.FK_BUILDING, buildingId.intValue()).queryAll();
        else if(uuidBuilding != null)
            return select.whereColumnEquals(MobileSection.UUID_BUILDING, uuidBuilding).queryAll();
        return select.queryAll();
    }

    public static MobileSection getMobileSectionToSectionUuid(String uuidSection)
    {
        return Select.from(MobileSection.class).
                whereColumnEquals(MobileSection.UNIQUE_ID, uuidSection)
                .queryObject();
    }

    public static List<MobileSection> getMobileSectionsToJob(String uuidJob)
    {
        return Select.from(MobileSection.class)
                .whereColumnEquals(MobileSection.FK_MOBILEJOB, uuidJob)
                .queryAll();
    }

    /**
     * Only rows of the job with action type UPDATE that are currently dirty are touched. Each row
     * is saved on its own, so its flag write goes through save()'s update by id.
     */
    public static void updateFlagDirty(boolean flagDirty, String uuidOrder)
    {
        List<MobileSection> mobileSections = Select.from(MobileSection.class)
                .whereColumnEquals(MobileSection.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileSection.FK_MOBILEJOB, uuidOrder)
                .whereColumnTrue(MobileSection.FLAG_DIRTY)
                .queryAll();

        for(MobileSection ms : mobileSections)
        {
            ms.flagDirty(flagDirty);
            ms.save();
        }
    }

    /**
     * Walks every row in the table. A row with a Section of the same unique id is kept and given
     * that section's id if it is dirty, and is removed otherwise. Rows without a matching Section
     * are left alone.
     */
    public static void deleteMobileSectionConsiderFlagDirty()
    {
        List<MobileSection> mobileSectionsToOrder = Select.from(MobileSection.class).queryAll();

        for(MobileSection ms : mobileSectionsToOrder)
        {
            Section section = Section.getSectionToUniqueId(ms.id);
            if(section != null)
            {
                if(ms.flagDirty || (ms.flagDirty && ms.sectionId == 0))
                {
                    ms.sectionId(section.id);
                    ms.save();
                }
                else
                {
                    ms.remove();
                }
            }
        }
    }

    public String getFilePath(Context context)
    {
        // Ground plan images are looked up by their groundPlanSrc name under the app's external
        // pictures directory.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.groundPlanSrc;
    }

}
