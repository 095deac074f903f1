/*
 * Row model for the actiontype table, built on the annotated fields of ActionTypeSchema. register
 * adds the table to the importer list and hands its create and drop statements to Database;
 * createTable builds the DDL from the same column-name constants that the schema annotations and
 * fromCursor use. fromCursor turns one query row into an object, replacing name and remark with
 * translated text, and findById looks one up by primary key through Select. The remaining methods
 * are paired getters and chaining setters over the inherited fields.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.utils.LanguageUtils;

public final class ActionType extends ActionTypeSchema {
    public static final String TABLE_NAME = "actiontype";

    public static final String PK_ACTIONTYPE = "pk_actiontype";

    public static final String FLAG_REPLACE_LABEL = "flag_replace_label";

    public static final String FLAG_ACTIVE = "flag_active";

    public static final String FLAG_DEFAULT = "flag_default";

    public static final String TYPE_NAME = "type_name";

    public static final String TYPE_CODE = "type_code";

    public static final String FLAG_TRAP_ACTION = "flag_trap_action";

    public static final String FLAG_OBJECT_ACTION = "flag_object_action";

    public static final String FLAG_OPTION_NUMBER = "flag_option_number";

    public static final String FLAG_OPTION_DATE = "flag_option_date";

    public static final String FLAG_ACTION_PESTCONTROL = "flag_action_pestcontrol";

    public static final String FLAG_ACTION_CUSTOMER = "flag_action_customer";

    public static final String FLAG_ACTION_COMPLETED = "flag_action_completed";

    public static final String FLAG_PRODUCTID = "flag_productid";

    public static final String FLAG_CHECK_CUSTOMER = "flag_check_customer";

    public static final String FLAG_FAVORITE = "flag_favorite";

    public static final String SEQUENCE_NUM = "sequence_num";

    public static final String FLAG_OPTION_PESTTYPE = "flag_option_pesttype";

    public static final String TYPE_REMARK = "type_remark";

    public static final String FLAG_INTERN = "flag_intern";

    public static void register() {
        // Version "2" and R.string.ImportMassNahmen repeat the values in the @Table annotation on
        // ActionTypeSchema.
        DatabaseImporter.BaseImportable importable = new DatabaseImporter.BaseImportable(ActionType.TABLE_NAME, "2", false, R.string.ImportMassNahmen, 20);
        DatabaseImporter.addImportable(ActionType.class, importable);

        // The drop statement travels with the create statement; because the create uses IF NOT
        // EXISTS, an existing table keeps its old layout unless it is dropped first.
        Database.addTableSchema(createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * Flags are stored as INTEGER columns and read back as booleans by fromCursor; the primary key
     * is pk_actiontype alone, so a second row with the same id conflicts with the first.
     */
    static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                PK_ACTIONTYPE + " INTEGER, " +
                FLAG_ACTIVE + " INTEGER, " +
                FLAG_DEFAULT + " INTEGER, " +
                TYPE_NAME + " TEXT, " +
                TYPE_CODE + " TEXT, " +
                FLAG_TRAP_ACTION + " INTEGER, " +
                FLAG_OBJECT_ACTION + " INTEGER, " +
                FLAG_OPTION_NUMBER + " INTEGER, " +
                FLAG_OPTION_DATE + " INTEGER, " +
                FLAG_ACTION_PESTCONTROL + " INTEGER, " +
                FLAG_ACTION_CUSTOMER + " INTEGER, " +
                FLAG_ACTION_COMPLETED + " INTEGER, " +
                FLAG_PRODUCTID + " INTEGER, " +
                FLAG_CHECK_CUSTOMER + " INTEGER, " +
                FLAG_REPLACE_LABEL + " INTEGER, " +
                FLAG_FAVORITE + " INTEGER, " +
                SEQUENCE_NUM + " INTEGER, " +
                FLAG_OPTION_PESTTYPE + " INTEGER, " +
                TYPE_REMARK + " TEXT, " +
                FLAG_INTERN + " INTEGER, " +
                "PRIMARY KEY (" + PK_ACTIONTYPE + "));";
    }

    /**
     * Leaves every field at its Java default: false flags and null id, name, code, sequence number
     * and remark.
     */
    public ActionType() {
        super();
    }

    /**
     * Key-only instance: new ActionType(7) carries id 7 with every other field at its default.
     */
    public ActionType(Integer id) {
        super();
        this.id = id;
    }

    /**
     * Boxed, so null for objects made with the no-argument constructor and not yet filled.
     */
    public Integer id() {
        return id;
    }

    /**
     * Reads every field by column name, so the cursor's column order does not matter.
     */
    public static ActionType fromCursor(final Cursor cursor) {
        final ActionType actionType = new ActionType();
        actionType.id = DatabaseUtils.getIntColumnFromCursor(cursor, PK_ACTIONTYPE);
        actionType.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        actionType.isDefault = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_DEFAULT);
        // The name is not kept raw: the category "ActionType", the row's primary key and the
        // stored text go to LanguageUtils.getTranslatedString, and its result is stored. The
        // category matches the translate value on the schema's typeName annotation.
        actionType.typeName = LanguageUtils.getTranslatedString("ActionType", DatabaseUtils.getIntColumnFromCursor(cursor, PK_ACTIONTYPE), DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_NAME));
        actionType.typeCode = DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_CODE);
        actionType.isTrapAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_TRAP_ACTION);
        actionType.isObjectAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_OBJECT_ACTION);
        actionType.needsOptionNumber = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_OPTION_NUMBER);
        actionType.needsOptionDate = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_OPTION_DATE);
        actionType.isPestControlAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTION_PESTCONTROL);
        actionType.isCustomerAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTION_CUSTOMER);
        actionType.isCompleted = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTION_COMPLETED);
        actionType.needsProduct = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_PRODUCTID);
        actionType.isCheckThroughCustomerAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_CHECK_CUSTOMER);
        actionType.isReplaceLabelAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_REPLACE_LABEL);
        actionType.isFavorite = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_FAVORITE);
        actionType.sequenceNum = DatabaseUtils.getIntColumnFromCursor(cursor, SEQUENCE_NUM);
        actionType.needsPestType = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_OPTION_PESTTYPE);
        // Same translation step as the name, using the "ActionTypeRemark" category.
        actionType.typeRemark = LanguageUtils.getTranslatedString("ActionTypeRemark", DatabaseUtils.getIntColumnFromCursor(cursor, PK_ACTIONTYPE), DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_REMARK));
        actionType.isIntern = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_INTERN);

        return actionType;
    }

    /**
     * Unboxes the id, so a null argument throws NullPointerException before any query runs; the
     * lookup compares pk_actiontype with the int value.
     */
    public static ActionType findById(final Integer id) {
        return Select.from(ActionType.class).whereColumnEquals(PK_ACTIONTYPE, id.intValue()).queryObject();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Setters return this so they chain, e.g. new ActionType(3).isActive(true).isFavorite(false)
     * yields an active, non-favourite type with id 3. They only change the object in memory;
     * nothing is written to the database here.
     */
    public ActionType isActive(boolean active) {
        isActive = active;

        return this;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public ActionType isDefault(boolean aDefault) {
        isDefault = aDefault;

        return this;
    }

    public String typeName() {
        return typeName;
    }

    /**
     * Replaces the translated text set by fromCursor; toString in ActionTypeSchema returns this
     * field.
     */
    public ActionType typeName(String typeName) {
        this.typeName = typeName;

        return this;
    }

    public String typeCode() {
        return typeCode;
    }

    public ActionType typeCode(String typeCode) {
        this.typeCode = typeCode;

        return this;
    }

    public boolean isTrapAction() {
        return isTrapAction;
    }

    public ActionType isTrapAction(boolean trapAction) {
        isTrapAction = trapAction;

        return this;
    }

    public boolean isObjectAction() {
        return isObjectAction;
    }

    public ActionType isObjectAction(boolean objectAction) {
        isObjectAction = objectAction;

        return this;
    }

    public boolean needsOptionNumber() {
        return needsOptionNumber;
    }

    public ActionType needsOptionNumber(boolean optionNumber) {
        needsOptionNumber = optionNumber;

        return this;
    }

    public boolean needsOptionDate() {
        return needsOptionDate;
    }

    public ActionType needsOptionDate(boolean optionDate) {
        needsOptionDate = optionDate;

        return this;
    }

    public boolean isPestControlAction() {
        return isPestControlAction;
    }

    public ActionType isPestControlAction(boolean pestControlAction) {
        isPestControlAction = pestControlAction;

        return this;
    }

    public boolean isCustomerAction() {
        return isCustomerAction;
    }

    public ActionType isCustomerAction(boolean customerAction) {
        isCustomerAction = customerAction;

        return this;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public ActionType isCompleted(boolean completed) {
        isCompleted = completed;

        return this;
    }

    /**
     * This accessor maps to flag_productid; several accessor names differ from their column names,
     * so queries should use the constants.
     */
    public boolean needsProduct() {
        return needsProduct;
    }

    public ActionType needsProduct(boolean product) {
        needsProduct = product;

        return this;
    }

    public boolean isCheckThroughCustomerAction() {
        return isCheckThroughCustomerAction;
    }

    public ActionType isCheckThroughCustomerAction(boolean checkThroughCustomerAction) {
        isCheckThroughCustomerAction = checkThroughCustomerAction;

        return this;
    }

    public boolean isReplaceLabelAction() {
        return isReplaceLabelAction;
    }

    public ActionType isReplaceLabelAction(boolean replaceLabelAction) {
        isReplaceLabelAction = replaceLabelAction;

        return this;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public ActionType isFavorite(boolean favorite) {
        isFavorite = favorite;

        return this;
    }

    /**
     * Boxed, so it can hold null; the schema queries order rows by this column.
     */
    public Integer sequenceNum() {
        return sequenceNum;
    }

    public ActionType sequenceNum(Integer sequenceNum) {
        this.sequenceNum = sequenceNum;

        return this;
    }

    public boolean needsPestType() {
        return needsPestType;
    }

    public ActionType needsPestType(boolean pestType) {
        needsPestType = pestType;

        return this;
    }

    /**
     * After fromCursor this holds the translated remark, not the raw stored text.
     */
    public String typeRemark() {
        return typeRemark;
    }

    public ActionType typeRemark(String typeRemark) {
        this.typeRemark = typeRemark;

        return this;
    }

    public boolean isIntern() {
        return isIntern;
    }

    public ActionType isIntern(boolean intern) {
        isIntern = intern;

        return this;
    }
}
