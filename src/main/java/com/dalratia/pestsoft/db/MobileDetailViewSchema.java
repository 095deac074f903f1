/*
 * Maps a read-only database view that combines planned detail rows from planmobiledetail
 * (is_planned 1, entity_uuid_pk NULL) with recorded rows from mobiledetail (is_planned 0,
 * filter_type NULL); because the view uses UNION, identical combined rows appear once. Each static
 * helper builds a Select on the view, always filtering by plan mobile job id, and most also by
 * entity type, then narrows further by entity id, an id list or a filter type. The id helpers
 * reduce the matching rows to distinct entity ids as strings. hasMobileJobFilter combines several
 * count queries with a lookup of the job's service type setting.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * View for {@link PlanMobileDetailsSchema} and {@link MobileDetails}
 */
@Table(name = "mobiledetail_view")
@View(select = "SELECT p.fk_planmobilejob AS fk_planmobilejob, p.filter_type AS filter_type, p.entity_type AS entity_type, p.entity_pk AS entity_pk, NULL AS entity_uuid_pk, 1 AS is_planned FROM planmobiledetail p UNION SELECT m.fk_planmobilejob AS fk_planmobilejob, NULL AS filter_type, m.entity_type AS entity_type, m.entity_pk AS entity_pk, m.entity_uuid_pk AS entity_uuid_pk, 0 AS is_planned FROM mobiledetail m")
class MobileDetailViewSchema {

    /**
     * Each field mirrors a view column; the values depend on which source table a row came from,
     * as set by the SELECT in the View annotation.
     */
    @Column(foreignKey = "PlanMobileJob", name = "fk_planmobilejob")
    Integer planMobileJobId;

    /**
     * NULL for every row that comes from mobiledetail, because that half of the union selects NULL
     * for this column.
     */
    @Column(name = "filter_type")
    Integer filterType;

    @Column(name = "entity_type")
    Integer entityType;

    @Column(name = "entity_pk")
    Integer entityId;

    /**
     * NULL for every row that comes from planmobiledetail; only recorded details carry a UUID
     * here.
     */
    @Column(name = "entity_uuid_pk")
    String entityUuid;

    /**
     * Distinguishes the union halves: 1 marks a planned row, 0 a recorded row.
     */
    @Column(name = "is_planned")
    Boolean isPlanned;

    public static List<MobileDetailView> getMobileDetails(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType) {
        return Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .queryAll();
    }

    /**
     * The view can hold both a planned and a recorded row for the same entity, yet queryObject
     * yields a single view row.
     */
    public static MobileDetailView getMobileDetails(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, int entityId) {
        return Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnEquals("entity_pk", entityId)
                .queryObject();
    }

    /**
     * The ids are strings matched against the integer entity_pk column through an IN restriction.
     */
    public static List<MobileDetailView> getMobileDetails(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, List<String> entityIds) {
        return Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnIn("entity_pk", entityIds)
                .queryAll();
    }

    /**
     * Collects entity ids into a set first, so an entity matched by several view rows is listed
     * once.
     */
    public static List<String> getMobileDetailIds(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, PlanMobileDetailsSchema.FilterType filterType, List<String> entityIds) {
        Set<String> entityPks = new HashSet<>();
        List<MobileDetailView> views = Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnIn("entity_pk", entityIds)
                .whereColumnEquals("filter_type", filterType.value())
                .queryAll();
        for (MobileDetailView v : views) {
            entityPks.add(String.valueOf(v.entityId()));
        }
        // The list follows HashSet iteration order, so callers get the ids in no defined order.
        return new ArrayList<>(entityPks);
    }

    /**
     * Returns the entity id itself when a row for this job, type and entity has a filter type in
     * the given list, and 0 otherwise; for example, entity 12 with a listed filter type yields 12.
     */
    public static Integer getMobileDetailIds(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, List<String> filterTypes, int entityId) {
        Integer pickedEntitiyId = 0;
        MobileDetailView detailView = Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnEquals("entity_pk", entityId)
                .whereColumnIn("filter_type", filterTypes)
                .queryObject();
        // With no matching row the preset 0 is returned, which callers can read as "not picked".
        if(detailView != null){
            pickedEntitiyId = detailView.entityId;
        }
        return pickedEntitiyId;
    }

    /**
     * Same as the filtered variant but across all filter types, giving the distinct ids of every
     * planned or recorded entity of this type.
     */
    public static List<String> getMobileDetailIds(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType) {
        Set<String> entityPks = new HashSet<>();
        List<MobileDetailView> views = Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .queryAll();
        for (MobileDetailView v : views) {
            entityPks.add(String.valueOf(v.entityId()));
        }
        return new ArrayList<>(entityPks);
    }

    public static List<String> getMobileDetailIds(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, PlanMobileDetailsSchema.FilterType filterType) {
        Set<String> entityPks = new HashSet<>();
        List<MobileDetailView> views = Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnEquals("filter_type", filterType.value())
                .queryAll();
        for (MobileDetailView v : views) {
            entityPks.add(String.valueOf(v.entityId()));
        }
        return new ArrayList<>(entityPks);
    }

    /**
     * Returns whole view rows rather than ids, so callers can still read isPlanned and the UUID.
     */
    public static List<MobileDetailView> getMobileDetails(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, PlanMobileDetailsSchema.FilterType filterType) {
        return Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnEquals("filter_type", filterType.value())
                .queryAll();
    }

    /**
     * Yields the filter type of the row found for this entity, or 0 when the view has no row for
     * it.
     */
    public static int getFilterType(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType, int entityId) {
        MobileDetailView detailView = Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value())
                .whereColumnEquals("entity_pk", entityId)
                .queryObject();
        if(detailView != null){
            return detailView.filterType;
        }
        return 0;
    }

    /**
     * Answers true as soon as the job has a building, section, room, tenant or zone row; the &&
     * chain stops at the first nonzero count, so later queries only run while earlier ones found
     * nothing.
     */
    public static boolean hasMobileJobFilter(int planMobileJobId){
        if(Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.BUILDING.value())
                .count() == 0
                && Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.SECTION.value())
                .count() == 0
                && Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.ROOM.value())
                .count() == 0
                && Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.TENANT.value())
                .count() == 0
                && Select.from(MobileDetailView.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.ZONE.value())
                .count() == 0){
            // Reached only when all five location counts were zero; the job is looked up to check
            // its planned service type.
            PlanMobileJob planMobileJob = PlanMobileJob.findById(planMobileJobId);
            // When adding service types is enabled for the planned service type, the job is
            // treated as having no filter.
            if(ServiceTypeAdd.getServiceTypeAddEnabled(planMobileJob.serviceTypeAddPlannedId())){
                return false;
            } else {
                // a filter exists only if a system kind or system type carries one of these filter types
                return !(Select.from(MobileDetailView.class)
                        .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                        .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value())
                        .whereCustom("(filter_type = "+ PlanMobileDetailsSchema.FilterType.WITH_INFESTATION.value()+" OR "
                                +"filter_type = "+ PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD.value()+" OR "
                                +"filter_type = "+ PlanMobileDetailsSchema.FilterType.FILTER.value()+")").count() == 0
                        && Select.from(MobileDetailView.class)
                        .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                        .whereColumnEquals("entity_type", PlanMobileDetailsSchema.EntityType.SYSTEMTYPE.value())
                        .whereCustom("(filter_type = "+ PlanMobileDetailsSchema.FilterType.WITH_INFESTATION.value()+" OR "
                                +"filter_type = "+ PlanMobileDetailsSchema.FilterType.WITH_INFESTATION_TRESHHOLD.value()+" OR "
                                +"filter_type = "+ PlanMobileDetailsSchema.FilterType.FILTER.value()+")").count() == 0);
            }
        }
        // Reached when at least one location-type row exists for the job.
        return true;
    }

}
