/*
 * Holds the stored fields of a section, described by @Column annotations that mirror the section
 * table, plus static queries that return the active sections of a building in sequence_num order.
 * Two of these queries take a job id and keep only sections for which Room.countRoomsToSection
 * reports rooms in that job; a job id of -1 turns that filter off. The count method runs the same
 * filter but only tallies the matches.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "section", importMessage = R.string.ImportSektion, version = "4")
class SectionSchema {

    /**
     * Fields are package-private, so Section in the same package reads and writes them directly in
     * fromCursor and in its setters.
     */
    @Column(id = true, name = "pk_section")        Integer id;
    @Column(name = "flag_active")                  boolean isActive;
    @Column(foreignKey = "Building", name = "fk_building") Integer building;
    @Column(name = "sequence_num")                 Integer sequenceNum;
    @Column(name = "section_name")                 String sectionName;
    @Column(name = "volume")                       float volume;
    @Column(foreignKey = "Address", name = "fk_address") Integer tenantAddressId;
    @Column(name = "fk_groundplan_vrs")            int groundplanVersion;
    @Column(name = "groundplan_src")               String groundPlanSrc;
    @Column(name = "unique_id")                    String uuid;

    public static Section getSectionToUniqueId(String uniqueId){
        return Select.from(Section.class)
                .whereColumnEquals(Section.UNIQUE_ID, uniqueId)
                .whereColumnTrue(Section.FLAG_ACTIVE)
                .queryObject();
    }

    /**
     * Filtering keeps the query's sequence_num order. Example: with jobId 5 and room counts 0, 2
     * and 1 for three sections, the first is dropped and the other two come back in their original
     * order.
     */
    public static List<Section> getSectionsToBuilding(int buildingId, int jobId){
        List<Section> sections = Select.from(Section.class)
                .whereColumnEquals(Section.FK_BUILDING, buildingId)
                .whereColumnTrue(Section.FLAG_ACTIVE)
                .orderByInt(Section.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();

        if (jobId != -1)
        {
            List<Section> matchedSections = new ArrayList<>();

            for (Section sec : sections)
            {
                double roomsToSection = Room.countRoomsToSection(sec.id(), jobId);
                // The count is held as a double, so comparing it with 0.5 lets any count of one or
                // more pass and a count of zero fail.
                if (roomsToSection > 0.5)
                {
                    matchedSections.add(sec);
                }
            }

            sections = matchedSections;
        }

        return sections;
    }

    /**
     * Uses the same building and active filter, but drops sections whose unique_id is in
     * filteredSectionUuids instead of filtering by rooms.
     */
    public static List<Section> getSectionsToBuilding(int buildingId, List<String> filteredSectionUuids) {
        return Select.from(Section.class)
                .whereColumnEquals(Section.FK_BUILDING, buildingId)
                .whereColumnNotIn(Section.UNIQUE_ID, filteredSectionUuids)
                .whereColumnTrue(Section.FLAG_ACTIVE)
                .orderByInt(Section.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
    }

    /**
     * Counts the sections that getSectionsToBuilding(buildingId, jobId) would return, without
     * building the filtered list.
     */
    public static long countSectionsToBuilding(int buildingId, int jobId){
        List<Section> sections = Select.from(Section.class)
                .whereColumnEquals(Section.FK_BUILDING, buildingId)
                .whereColumnTrue(Section.FLAG_ACTIVE)
                .orderByInt(Section.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();

        long counter = 0;

        if (jobId != -1)
        {
            for (Section sec : sections)
            {
                double roomsToSection = Room.countRoomsToSection(sec.id(), jobId);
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
}
