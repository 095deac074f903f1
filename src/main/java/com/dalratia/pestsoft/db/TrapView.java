/*
 * Reads rows of trap_view, a SQL view that joins each trap to its room, section, building and
 * object. The view exposes the trap's own columns together with the ids and unique ids of those
 * enclosing places. register() hands the view's drop and create statements to Database, fromCursor
 * copies one view row into the TrapViewSchema fields, and findById selects by the trap's primary
 * key. Each get method resolves one id into its table object on first call and caches it, while
 * plain accessors and setters only touch the fields.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

/**
 * Viewschnittstelle fuer {@link Trap}
 */
public final class TrapView extends TrapViewSchema {
    /**
     * The CREATE VIEW string spells the name out literally as trap_view instead of using this
     * constant, so both must change together.
     */
    public static final String TABLE_NAME = "trap_view";

    /**
     * Each constant is an alias from the view; UNIQUE_ID is the trap's own unique_id, while the
     * room, section and building unique ids arrive under the FK_..._UUID aliases.
     */
    public static final String UNIQUE_ID = "unique_id";
    public static final String DETECTION_SEQUENCE_NUM = "detection_sequence_num";
    public static final String POS_DESCRIPTION = "pos_description";
    public static final String FLAG_ACTIVE = "flag_active";
    // Fremdschluessel
    public static final String FK_ZONE = "fk_zone";
    /**
     * FK_TRAP carries trap.pk_trap under an alias, and findById filters on it.
     */
    public static final String FK_TRAP = "fk_trap";
    public static final String FK_TRAPKIND = "fk_trapkind";
    public static final String FK_TRAPSYSTEM = "fk_trapsystem";
    public static final String FK_TRAPTYPE = "fk_traptype";
    public static final String FK_TRAPUNIT = "fk_trapunit";
    public static final String FK_ROOM = "fk_room";
    public static final String FK_ROOM_UUID = "fk_room_uuid";
    public static final String FK_SECTION = "fk_section";
    public static final String FK_SECTION_UUID = "fk_section_uuid";
    public static final String FK_BUILDING = "fk_building";
    public static final String FK_BUILDING_UUID = "fk_building_uuid";
    public static final String FK_OBJECT = "fk_object";
    /**
     * FK_ADDRESS comes from room.fk_address, not from a column of trap.
     */
    public static final String FK_ADDRESS = "fk_address";
    public static final String TRAP_NUMBER = "trap_number";
    public static final String LIMIT_VALUE = "limit_value";
    public static final String HIGHEST_NUMBER = "highest_number";
    /**
     * Cache der Fremdtabellen
     */
    private Trap __getTrap = null;
    /**
     * There is one cache field per resolvable id, each filled by the first successful call of its
     * getter and never cleared, so changing an id afterwards does not change what the getter
     * returns.
     */
    private TrapType __getTrapType = null;
    private TrapKind __getTrapKind = null;
    private TrapSystem __getTrapSystem = null;
    private TrapUnit __getTrapUnit = null;
    private Room __getRoom = null;
    private MobileRoom __getRoomUuid = null;
    private Section __getSection = null;
    private MobileSection __getSectionUuid = null;
    private Building __getBuilding = null;
    private MobileBuilding __getBuildingUuid = null;
    /**
     * Object here resolves to this package's Object table class, which takes precedence over
     * java.lang.Object throughout this file, including in getObject and its findById call.
     */
    private Object __getObject = null;
    private Address __getTenantAddress = null;
    private MobileSystem __getUuid = null;

    public TrapView() {
    }

    /**
     * Sets only trapId; the other fields stay unset until their setters or fromCursor fill them.
     */
    public TrapView(Integer trapId) {
        this.trapId = trapId;
    }

    // Schemabeschreibung, die der View-Erzeugungsmethode der Datenbank uebergeben wird:
    public static void register() {
        // In Datenbank eintragen
        Database.addViewSchema("DROP VIEW IF EXISTS " + TABLE_NAME, null);

        // The inner joins leave out any trap whose room, section, building or object row is
        // missing, so such traps never appear in the view or in findById. Inactive traps are kept,
        // and flag_active is passed through for callers to filter on.
        String create = "CREATE VIEW IF NOT EXISTS trap_view AS SELECT pk_trap AS fk_trap, "
                + "trap.flag_active as flag_active, trap.fk_zone as fk_zone, "
                + "trap.detection_sequence_num AS detection_sequence_num, "
                + "trap.pos_description AS pos_description, trap.fk_traptype AS fk_traptype, "
                + "trap.fk_trapkind AS fk_trapkind, trap.fk_trapsystem AS fk_trapsystem, "
                + "trap.unique_id AS unique_id, trap.highest_number AS highest_number, "
                + "trap.fk_trapunit AS fk_trapunit, trap.trap_number AS trap_number, "
                + "room.pk_room AS fk_room, room.unique_id AS fk_room_uuid, "
                + "trap.limit_value AS limit_value, section.pk_section AS fk_section, "
                + "section.unique_id AS fk_section_uuid, room.fk_address as fk_address, "
                + "building.pk_building AS fk_building, building.unique_id AS fk_building_uuid, "
                + "object.pk_object AS fk_object FROM trap "
                + "INNER JOIN room ON trap.fk_room = room.pk_room "
                + "INNER JOIN section ON room.fk_section = section.pk_section "
                + "INNER JOIN building ON section.fk_building = building.pk_building "
                + "INNER JOIN object ON building.fk_object = object.pk_object";

        // The bare drop statement is registered first as a separate entry. When Database runs
        // entries in registration order, an existing view is therefore removed before CREATE VIEW
        // IF NOT EXISTS, which would otherwise keep the old definition.
        Database.addViewSchema(create, "DROP VIEW IF EXISTS " + TABLE_NAME);
    }

    public Integer trapId() {
        return trapId;
    }

    public Trap getTrap() {
        // Repeats the lookup on each call while the result is null; every get method below follows
        // the same pattern.
        if (__getTrap == null) {
            __getTrap = Trap.findById(this.trapId);
        }
        return __getTrap;
    }

    public boolean isActive() {
        return isActive;
    }

    public TrapView isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public java.lang.Integer trapTypeId() {
        return trapTypeId;
    }

    public TrapView trapTypeId(java.lang.Integer trapTypeId) {
        this.trapTypeId = trapTypeId;
        return this;
    }

    /**
     * TrapType.findById unboxes trapTypeId, so a null trapTypeId throws NullPointerException here.
     */
    public TrapType getTrapType() {
        if (__getTrapType == null) {
            __getTrapType = TrapType.findById(this.trapTypeId);
        }
        return __getTrapType;
    }

    public java.lang.Integer trapKindId() {
        return trapKindId;
    }

    public TrapView trapKindId(java.lang.Integer trapKindId) {
        this.trapKindId = trapKindId;
        return this;
    }

    public TrapKind getTrapKind() {
        if (__getTrapKind == null) {
            __getTrapKind = TrapKind.findById(this.trapKindId);
        }
        return __getTrapKind;
    }

    /**
     * Unlike the other ids, this accessor has no Id suffix, but it still holds the fk_trapsystem
     * key that getTrapSystem resolves.
     */
    public java.lang.Integer trapSystem() {
        return trapSystem;
    }

    public TrapView trapSystem(java.lang.Integer trapSystem) {
        this.trapSystem = trapSystem;
        return this;
    }

    public TrapSystem getTrapSystem() {
        if (__getTrapSystem == null) {
            __getTrapSystem = TrapSystem.findById(this.trapSystem);
        }
        return __getTrapSystem;
    }

    public java.lang.Integer trapUnitId() {
        return trapUnitId;
    }

    public TrapView trapUnitId(java.lang.Integer trapUnitId) {
        this.trapUnitId = trapUnitId;
        return this;
    }

    /**
     * TrapUnit.findById unboxes trapUnitId, so a null trapUnitId throws NullPointerException here.
     */
    public TrapUnit getTrapUnit() {
        if (__getTrapUnit == null) {
            __getTrapUnit = TrapUnit.findById(this.trapUnitId);
        }
        return __getTrapUnit;
    }

    public java.lang.Integer trapNumber() {
        return trapNumber;
    }

    public TrapView trapNumber(java.lang.Integer trapNumber) {
        this.trapNumber = trapNumber;
        return this;
    }

    /**
     * This is the trap's own limit_value from the trap table, kept apart from the limitValue held
     * by TrapType.
     */
    public java.lang.Integer limitValue() {
        return limitValue;
    }

    public TrapView limitValue(java.lang.Integer limitValue) {
        this.limitValue = limitValue;
        return this;
    }

    public java.lang.String posDescription() {
        return posDescription;
    }

    public TrapView posDescription(java.lang.String posDescription) {
        this.posDescription = posDescription;
        return this;
    }

    public java.lang.Integer roomId() {
        return roomId;
    }

    public TrapView roomId(java.lang.Integer roomId) {
        this.roomId = roomId;
        return this;
    }

    public Room getRoom() {
        if (__getRoom == null) {
            __getRoom = Room.findById(this.roomId);
        }
        return __getRoom;
    }

    public java.lang.String roomUuid() {
        return roomUuid;
    }

    public TrapView roomUuid(java.lang.String roomUuid) {
        this.roomUuid = roomUuid;
        return this;
    }

    /**
     * Resolves the room's unique_id string through MobileRoom.findById, a second lookup path
     * beside getRoom's integer key; the section and building pairs below work the same way.
     */
    public MobileRoom getRoomUuid() {
        if (__getRoomUuid == null) {
            __getRoomUuid = MobileRoom.findById(this.roomUuid);
        }
        return __getRoomUuid;
    }

    public java.lang.Integer sectionId() {
        return sectionId;
    }

    public TrapView sectionId(java.lang.Integer sectionId) {
        this.sectionId = sectionId;
        return this;
    }

    public Section getSection() {
        if (__getSection == null) {
            __getSection = Section.findById(this.sectionId);
        }
        return __getSection;
    }

    public java.lang.String sectionUuid() {
        return sectionUuid;
    }

    public TrapView sectionUuid(java.lang.String sectionUuid) {
        this.sectionUuid = sectionUuid;
        return this;
    }

    public MobileSection getSectionUuid() {
        if (__getSectionUuid == null) {
            __getSectionUuid = MobileSection.findById(this.sectionUuid);
        }
        return __getSectionUuid;
    }

    public java.lang.Integer buildingId() {
        return buildingId;
    }

    public TrapView buildingId(java.lang.Integer buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public Building getBuilding() {
        if (__getBuilding == null) {
            __getBuilding = Building.findById(this.buildingId);
        }
        return __getBuilding;
    }

    public java.lang.String buildingUuid() {
        return buildingUuid;
    }

    public TrapView buildingUuid(java.lang.String buildingUuid) {
        this.buildingUuid = buildingUuid;
        return this;
    }

    public MobileBuilding getBuildingUuid() {
        if (__getBuildingUuid == null) {
            __getBuildingUuid = MobileBuilding.findById(this.buildingUuid);
        }
        return __getBuildingUuid;
    }

    public java.lang.Integer objectId() {
        return objectId;
    }

    public TrapView objectId(java.lang.Integer objectId) {
        this.objectId = objectId;
        return this;
    }

    public Object getObject() {
        if (__getObject == null) {
            __getObject = Object.findById(this.objectId);
        }
        return __getObject;
    }

    public java.lang.Integer tenantAddressId() {
        return tenantAddressId;
    }

    public TrapView tenantAddressId(java.lang.Integer tenantAddressId) {
        this.tenantAddressId = tenantAddressId;
        return this;
    }

    /**
     * tenantAddressId holds the room's fk_address from the view, so this resolves the address
     * attached to the trap's room.
     */
    public Address getTenantAddress() {
        if (__getTenantAddress == null) {
            __getTenantAddress = Address.findById(this.tenantAddressId);
        }
        return __getTenantAddress;
    }

    public java.lang.Integer detectionSequenceNum() {
        return detectionSequenceNum;
    }

    public TrapView detectionSequenceNum(java.lang.Integer detectionSequenceNum) {
        this.detectionSequenceNum = detectionSequenceNum;
        return this;
    }

    public java.lang.Integer zoneId() {
        return zoneId;
    }

    public TrapView zoneId(java.lang.Integer zoneId) {
        this.zoneId = zoneId;
        return this;
    }

    public java.lang.String uuid() {
        return uuid;
    }

    public TrapView uuid(java.lang.String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Resolves the trap's own unique_id through MobileSystem.findById and caches the result in
     * __getUuid.
     */
    public MobileSystem getUuid() {
        if (__getUuid == null) {
            __getUuid = MobileSystem.findById(this.uuid);
        }
        return __getUuid;
    }

    public java.lang.Integer highestNumber() {
        return highestNumber;
    }

    public TrapView highestNumber(java.lang.Integer highestNumber) {
        this.highestNumber = highestNumber;
        return this;
    }

    /**
     * Copies each view column into its field by alias name. posDescription and the four unique ids
     * are read as strings, the active flag as a boolean, and every other value as an integer.
     */
    public static TrapView fromCursor(Cursor cursor) {
        TrapView ret = new TrapView();
        ret.trapId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_TRAP);
        ret.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, TrapView.FLAG_ACTIVE);
        ret.trapTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_TRAPTYPE);
        ret.trapKindId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_TRAPKIND);
        ret.trapSystem = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_TRAPSYSTEM);
        ret.trapUnitId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_TRAPUNIT);
        ret.trapNumber = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.TRAP_NUMBER);
        ret.limitValue = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.LIMIT_VALUE);
        ret.posDescription = DatabaseUtils.getStringColumnFromCursor(cursor, TrapView.POS_DESCRIPTION);
        ret.roomId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_ROOM);
        ret.roomUuid = DatabaseUtils.getStringColumnFromCursor(cursor, TrapView.FK_ROOM_UUID);
        ret.sectionId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_SECTION);
        ret.sectionUuid = DatabaseUtils.getStringColumnFromCursor(cursor, TrapView.FK_SECTION_UUID);
        ret.buildingId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_BUILDING);
        ret.buildingUuid = DatabaseUtils.getStringColumnFromCursor(cursor, TrapView.FK_BUILDING_UUID);
        ret.objectId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_OBJECT);
        ret.tenantAddressId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_ADDRESS);
        ret.detectionSequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.DETECTION_SEQUENCE_NUM);
        ret.zoneId = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.FK_ZONE);
        // uuid takes the trap's own unique_id, not one of the place unique ids read above.
        ret.uuid = DatabaseUtils.getStringColumnFromCursor(cursor, TrapView.UNIQUE_ID);
        ret.highestNumber = DatabaseUtils.getIntColumnFromCursor(cursor, TrapView.HIGHEST_NUMBER);

        return ret;

    }

    public static TrapView findById(Integer pk) {
        // Matches on fk_trap, the alias of trap.pk_trap, so pk is a trap primary key; a null pk
        // throws NullPointerException at intValue().
        return Select.from(TrapView.class).whereColumnEquals("fk_trap", pk.intValue()).queryObject();
    }
}
