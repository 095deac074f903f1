package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.application.Application;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@Table(name = "pesttype", version = "1", importMessage = R.string.ImportSchaedling)
class PestTypeSchema {

	/**
	 * Id of the "no pest specified" entry built in getCaptureTrapPestTypes. This entry is created
	 * in memory, not read from the table.
	 */
	public static final int PEST_NOT_SPECIFIED_ID = 0;

    @Column(name = "pk_pesttype", id = true)
    Integer id;
    @Column(name = "fk_pestgroup", foreignKey = "PestGroup")
    Integer pestGroupId;
    @Column(name = "flag_active")
    boolean isActive;
    @Column(name = "flag_default")
    boolean isDefault;
    @Column(name = "flag_group")
    boolean isGroup;
    @Column(name = "sequence_num")
    String sequeneceNum;
    @Column(name = "pest_name", translate = "PestType")
    String pestName;
    @Column(name = "flag_favorite")
    boolean isFavorite;
    @Column(name = "link_website")
    String linkWebsite;

    /**
     * This method is necessary to prepare all the active pest types for
     * pest selection. Favorites come first, then the rest, each ordered
     * by sequence number.
     */
	public static List<PestType> getAllPestTypes() {
        // Two queries instead of one keep favorites ahead of the rest. Inactive types appear in
        // neither list.
        List<PestType> allPestTypes = new ArrayList<PestType>();

        // get favorites
        List<PestType> pestTypes = Select.from(PestType.class)
                .whereColumnTrue(PestType.FLAG_ACTIVE)
                .whereColumnTrue(PestType.FLAG_FAVORITE)
                .orderByInt(PestType.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
        allPestTypes.addAll(pestTypes);

        // get rest
        pestTypes = Select.from(PestType.class)
                .whereColumnTrue(PestType.FLAG_ACTIVE)
                .whereColumnFalse(PestType.FLAG_FAVORITE)
                .orderByInt(PestType.SEQUENCE_NUM, Select.ORDER.ASC)
                .queryAll();
        allPestTypes.addAll(pestTypes);

        return allPestTypes;
    }
	
    /**
     * This method is necessary to prepare all the pest types for pest selection in
     * capture trap activity. Pest types of the trap kind's pest groups come first,
     * followed by all other active pest types.
     */
	public static LinkedHashSet<PestType> getCaptureTrapPestTypes(int trapKind, boolean showNotSpecified) {
        // A LinkedHashSet keeps the order of first insertion and ignores later duplicates, which
        // are judged by id through equals and hashCode. For example, a type already added through
        // a trap kind's group keeps that earlier place when getAllPestTypes adds it again.
        LinkedHashSet<PestType> sortedTrapPestTaken = new LinkedHashSet<PestType>();
        
        // get available pest groups for trapkind
        List<Integer> pestGroupIds = TrapKindPestGroup.getTrapKindPestGroupIds(trapKind);
        
        // When requested, the placeholder always comes first. Its name comes from resources, not
        // from the table.
        if (showNotSpecified) {
            PestType trapPestTakenWithoutPest = new PestType(PEST_NOT_SPECIFIED_ID);
        	trapPestTakenWithoutPest.pestName(Application.getContext().getResources().getString(R.string.Schaedling));
        	sortedTrapPestTaken.add(trapPestTakenWithoutPest);           	
        }
        
        // get pest types of the trap kind's pest groups first
        for (Integer id : pestGroupIds) {
            // Groups are added in the order getTrapKindPestGroupIds returns them. Within each
            // group, types are ordered by sequence number.
            sortedTrapPestTaken.addAll(Select.from(PestType.class)
                    .whereColumnTrue(PestType.FLAG_ACTIVE)
                    .whereColumnEquals(PestType.FK_PESTGROUP, id.intValue())
                    .orderByInt(PestType.SEQUENCE_NUM, Select.ORDER.ASC)
                    .queryAll());
        }
        
        // Adds every remaining active type, favorites first. Types already in the set are skipped.
        sortedTrapPestTaken.addAll(PestType.getAllPestTypes());
        return sortedTrapPestTaken;
    }

    @Override
    public String toString() { return pestName; }

    @Override
    public boolean equals(java.lang.Object object) {
        if (null == object) return false;
        if (!(object instanceof PestType)) return false;

        PestType pestType = (PestType)object;
        // Equality looks only at id, so name and flags are ignored. The id-0 placeholder equals
        // any row with id 0.
        return id.equals(pestType.id());
    }

    @Override
    public int hashCode() { return id; }
}
