package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

/**
 * MobileDetails
 */
@Table(name = "mobiledetail", version = "1", user = true, action = Table.ACTION.EXPORT)
public class MobileDetailsSchema {

    @Column(name = "pk_mobiledetail", id = true)
    String id;

    @Column(name = "actiontype")
    ExportActionType actionType;

    @Column(foreignKey = "PlanMobileJob", name = "fk_planmobilejob")
    Integer planMobileJobId;

    @Column(name = "entity_type")
    Integer entityType;

    @Column(name = "entity_pk")
    Integer entityId;

    @Column(name = "entity_uuid_pk")
    String entityUuid;

    /**
     * Get MobileDetails which are child from the provided MobileJOb and with provided entityType
     * @param planMobileJobId MobileJob
     * @param entityType entityType
     * @return List of MobileDetails
     */
    public static List<MobileDetails> getMobileDetails(int planMobileJobId, int entityType) {
        // Reads only the mobiledetail table, not planned rows. Rows whose action type is delete
        // are included.
        return Select.from(MobileDetails.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType)
                .queryAll();
    }

    /**
     * Get MobileDetail with additional restrictions like entityPk and entityUuid
     * @param planMobileJobId MobileJob ID
     * @param entityType type to get
     * @param entityId entityPk (If null or 0 the entityUuid is getting used)
     * @param entityUuid UUID (only used with null or 0 entityPk)
     * @return matched MobileDetail
     */
    public static MobileDetails getMobileDetail(int planMobileJobId, PlanMobileDetailsSchema.EntityType entityType,
                                                Integer entityId, String entityUuid) {
        Select select = Select.from(MobileDetails.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("entity_type", entityType.value());
        // With no usable entityId, the match is by UUID. If the UUID is null too, any row of this
        // job and type may be returned.
        if(entityId == null || entityId == 0){
            return entityUuid != null
                    ? (MobileDetails) select
                    .whereColumnEquals("entity_uuid_pk", entityUuid)
                    .queryObject()
                    : (MobileDetails) select.queryObject();
        }
        // When entityId is set, entityUuid is ignored.
        return (MobileDetails) select
                .whereColumnEquals("entity_pk", entityId.intValue())
                .queryObject();
    }

}
