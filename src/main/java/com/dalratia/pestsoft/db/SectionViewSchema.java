/*
 * Builds the queries behind section_view for a job. These select rows with no mobile job whose
 * unique id is not among the job's mobile section ids, together with the rows that belong to the
 * job, optionally narrowed to one building. getMobileSectionIds produces the quoted id list that
 * whereMobileJobX puts into its NOT IN clause, and whereMobileJobY matches the job's own rows;
 * getSectionsToBuilding combines the two. Other helpers pick one row by id or uuid, pull id or
 * uuid lists out of results, count sections that have rooms for a user, and turn a row into a
 * MobileSection set up for an update.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

@Table(name = "section_view")
@View(select = "SELECT section.pk_section AS fk_section, section.unique_id AS unique_id, section.fk_building AS fk_building, section.section_name AS section_name, " +
                "NULL AS uuid_building, NULL AS fk_mobilejob " +
                "FROM section " +
                "WHERE section.flag_active = 1 " +
                "UNION " +
                "SELECT mobilesection.pk_section AS fk_section, mobilesection.unique_id AS unique_id, mobilesection.fk_building AS fk_building, mobilesection.section_name AS section_name, " +
                "mobilesection.uuid_building AS uuid_building, mobilesection.fk_mobilejob AS fk_mobilejob " +
                "FROM mobilesection " +
                "WHERE mobilesection.actiontype = 'u'")
public class SectionViewSchema {
    @Column(name = "fk_section") Integer sectionId;
    @Column(name = "unique_id") String sectionUuid;
    @Column(name = "section_name") String sectionName;
    @Column(name = "fk_building") Integer buildingId;
    @Column(name = "uuid_building") String buildingUuid;
    @Column(name = "fk_mobilejob") String mobileJobUUID;
    @Column(name = "flag_filtered") boolean flagFiltered;

    /**
     * This builds the first half of the job filter: rows with no mobile job whose unique id is not
     * in mobileSectionIds. For input "UPPER('a'), UPPER('b')" the result is
     * "(section_view.fk_mobilejob IS NULL AND UPPER(section_view.unique_id) NOT IN (UPPER('a'),
     * UPPER('b')))". For null or empty input only "section_view.fk_mobilejob IS NULL " is
     * returned, without parentheses.
     */
    public static String whereMobileJobX(String mobileSectionIds)
    {
        String whereClause = "";

        // The same check guards both the opening parenthesis and the closing "AND ... )" part, so
        // the two are always added together or not at all.
        if (mobileSectionIds != null && !mobileSectionIds.isEmpty())
        {
            whereClause += "(";
        }

        whereClause += SectionView.TABLE_NAME + "." + SectionView.FK_MOBILEJOB + " IS NULL ";

        if (mobileSectionIds != null && !mobileSectionIds.isEmpty())
        {
            whereClause += "AND UPPER(" + SectionView.TABLE_NAME + "." + SectionView.UNIQUE_ID + ") NOT IN (" + mobileSectionIds + "))";
        }

        return whereClause;
    }

    private static String whereMobileJobY(String mobileJobUUID)
    {
        // The uuid is placed inside single quotes exactly as given, so a null uuid yields the text
        // "= 'null'".
        return SectionView.TABLE_NAME + "." + SectionView.FK_MOBILEJOB + " = '" + mobileJobUUID + "'";
    }

    public static String getMobileSectionIds(String mobileJobUUID)
    {
        String sectionIds = "";

        List<MobileSection> targetList = MobileSection.getMobileSectionsToJob(mobileJobUUID);

        if (!targetList.isEmpty())
        {
            for (MobileSection mb : targetList)
            {
                // Each id is wrapped as UPPER('id') so that it compares case-insensitively with
                // the UPPER(unique_id) side built in whereMobileJobX.
                sectionIds += "UPPER(" + "\'" + mb.id + "\'" + "), ";
            }

            // Cuts at the last comma to drop the trailing ", ". For ids a and b, "UPPER('a'),
            // UPPER('b'), " becomes "UPPER('a'), UPPER('b')". An empty list skips this step and
            // returns the empty string.
            sectionIds = sectionIds.substring(0, sectionIds.lastIndexOf(","));
        }

        return sectionIds;
    }

    public static SectionView getSectionToIdOrUuid(Integer sectionId, String sectionUUID)
    {
        // A non-zero id wins over the uuid, and null or 0 counts as no id. With neither an id nor
        // a uuid, the method returns null.
        if (sectionId == null || sectionId == 0)
        {
            if (sectionUUID != null)
            {
                return Select.from(SectionView.class)
                        .whereColumnEquals(SectionView.UNIQUE_ID, sectionUUID)
                        .queryObject();
            }
        }
        else
        {
            return Select.from(SectionView.class)
                    .whereColumnEquals(SectionView.FK_SECTION, sectionId.intValue())
                    .queryObject();
        }

        return null;
    }

    public static List<SectionView> getSectionsToBuilding(String mobileJobUUID, Integer buildingId, String buildingUUID) {
        Select select = Select.from(SectionView.class)
                // Sections not overridden by the job's mobile sections, or the job's own mobile sections
                .whereXorY(whereMobileJobX(getMobileSectionIds(mobileJobUUID)),
                        whereMobileJobY(mobileJobUUID));

        // Uses the same precedence as getSectionToIdOrUuid. Filtering by uuid_building can only
        // match mobilesection rows, since section rows carry NULL there. With neither an id nor a
        // uuid, no building filter is added and every row matching the job condition is returned.
        if (buildingId == null || buildingId == 0)
        {
            if (buildingUUID != null)
            {
                select = select.whereColumnEquals(SectionView.UUID_BUILDING, buildingUUID);
            }
        }
        else
        {
            select = select.whereColumnEquals(SectionView.FK_BUILDING, buildingId.intValue());
        }

        return select.queryAll();
    }

    public static List<String> getSectionIds(List<SectionView> sections)
    {
        List<String> sectionIds = new ArrayList<>();

        for(SectionView view : sections)
        {
            // Rows whose sectionId is null or 0 are left out, so the result can be shorter than
            // the input. Ids are returned as decimal strings.
            if (view.sectionId != null && view.sectionId != 0)
            {
                sectionIds.add(String.valueOf(view.sectionId));
            }
        }

        return sectionIds;
    }

    public static List<String> getSectionUuids(List<SectionView> sections)
    {
        List<String> sectionIds = new ArrayList<>();

        for(SectionView view : sections)
        {
            // Unlike getSectionIds, nothing is skipped here. A null uuid goes through
            // String.valueOf(Object) and becomes the text "null".
            sectionIds.add(String.valueOf(view.sectionUuid));
        }

        return sectionIds;
    }

    public static long countSectionsToBuilding(String mobileJobUUID, Integer buildingId, String buildingUUID, int currentUserId) {
        List<SectionView> sections = new ArrayList<>();
        sections.addAll(getSectionsToBuilding(mobileJobUUID, buildingId, buildingUUID));

        long counter = 0;

        // A currentUserId of -1 counts every returned row. Any other value counts only the rows
        // for which RoomView.countRoomsToSection returns more than 0.5.
        if (currentUserId != -1)
        {
            for (SectionView sec : sections)
            {
                double roomsToSection = RoomView.countRoomsToSection(sec.mobileJobUUID, sec.sectionId, sec.sectionUuid, currentUserId);

                if (roomsToSection > 0.5)
                {
                    counter += 1;
                }
            }
        }
        else if (sections != null)
        {
            counter = sections.size();
        }

        return counter;
    }

    @Override
    public String toString(){
        return sectionName;
    }

    public BuildingView getBuilding(){
        // Looks the building up again on every call; nothing is cached on this object.
        return BuildingView.getBuildingToIdOrUuid(buildingId, buildingUuid);
    }

    public MobileSection getMobileSection(String mobileJobUUID)
    {
        MobileSection mobileSection = MobileSection.getMobileSectionToJobAndUuid(this.sectionUuid, mobileJobUUID);
        if (mobileSection == null)
        {
            // When no mobile section exists for this uuid and job, a new one is created from the
            // section uuid and tied to the job.
            mobileSection = new MobileSection(this.sectionUuid);
            mobileSection.mobileJobUUID(mobileJobUUID);
        }

        // Whether found or newly created, the object gets action type UPDATE, the current user,
        // and this row's section id, name, building uuid and building id. Any earlier values on a
        // found MobileSection are therefore replaced.
        mobileSection.actionType(ExportActionType.UPDATE)
                .actionUser(PrefUtils.getCurrentUserId())
                .sectionId(this.sectionId)
                .sectionName(this.sectionName)
                .uuidBuilding(this.buildingUuid)
                .buildingId(this.buildingId);

        return mobileSection;
    }
}
