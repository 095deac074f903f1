/*
 * Maps each row of the action_type_view SQL view, which joins action types to the plan mobile
 * detail rows that point at them, onto a Java object. register queues statements that drop and
 * recreate the view. fromCursor reads one query row into a new instance by column name. The
 * chained setters let code build rows in memory. The fields are declared in ActionTypeViewSchema,
 * and getActionType and getPlanMobileJob load the linked records on first use.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

public final class ActionTypeView extends ActionTypeViewSchema {

    public static final String TABLE_NAME = "action_type_view";

    /**
     * These are the view's column names, and fromCursor and the queries in ActionTypeViewSchema
     * use them to name columns. They must match the aliases in the CREATE VIEW statement:
     * fk_actiontype is pk_actiontype renamed, and sort is sequence_num renamed.
     */
    public static final String FK_ACTIONTYPE = "fk_actiontype";
    public static final String FK_PLANMOBILEJOB = "fk_planmobilejob";
    public static final String TYPE_NAME = "type_name";
    public static final String FLAG_ACTIVE = "flag_active";
    public static final String FILTER_TYPE = "filter_type";
    public static final String SORT = "sort";
    public static final String FLAG_TRAP_ACTION = "flag_trap_action";
    public static final String FLAG_OBJECT_ACTION = "flag_object_action";
    public static final String REFERENCE_TYPE = "reference_type";
    public static final String REFERENCE_PK = "reference_pk";

    public static void register() {
        // The drop comes before the create because CREATE VIEW IF NOT EXISTS leaves an existing
        // view untouched. Without it, a changed SELECT would never replace the old definition.
        Database.addViewSchema("DROP VIEW IF EXISTS action_type_view", null);
        // This SELECT must stay identical to the one in the @View annotation on
        // ActionTypeViewSchema. Only planmobiledetail rows with entity_type 13 are joined, and an
        // action type with several such rows gives one view row per detail row.
        Database.addViewSchema("CREATE VIEW IF NOT EXISTS action_type_view AS SELECT a.pk_actiontype AS fk_actiontype, a.flag_active, d.fk_planmobilejob, a.type_name, d.filter_type, a.sequence_num as sort, d.reference_type, d.reference_pk, a.flag_trap_action, a.flag_object_action FROM actiontype a INNER JOIN planmobiledetail d ON a.pk_actiontype = d.entity_pk WHERE d.entity_type = 13 ORDER BY sequence_num", "DROP VIEW IF EXISTS action_type_view");
    }

    public Integer actionTypeId() {
        return actionTypeId;
    }

    /**
     * Each setter returns this so calls can be chained, as createActionTypeView does.
     */
    public ActionTypeView actionTypeId(Integer actionTypeId) {
        this.actionTypeId = actionTypeId;
        return this;
    }

    /**
     * Cache for getActionType. It stays null until a lookup finds a record, so a lookup that
     * returns null is repeated on the next call.
     */
    private ActionType __getActionType = null;

    public ActionType getActionType() {
        if (__getActionType == null) {
            __getActionType =  ActionType.findById(actionTypeId);
        }
        return __getActionType;
    }

    public boolean isActive() {
        return isActive;
    }

    public ActionTypeView isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public Integer planMobileJobId() {
        return planMobileJobId;
    }

    public ActionTypeView planMobileJobId(Integer planMobileJobId) {
        this.planMobileJobId = planMobileJobId;
        return this;
    }

    /**
     * Cache for getPlanMobileJob, filled on the first lookup that returns a record.
     */
    private PlanMobileJob __getPlanMobileJob = null;

    public PlanMobileJob getPlanMobileJob() {
        if (__getPlanMobileJob == null) {
            __getPlanMobileJob =  PlanMobileJob.findById(planMobileJobId);
        }
        return __getPlanMobileJob;
    }

    public String typeName() {
        return typeName;
    }

    public ActionTypeView typeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public Integer filterType() {
        return filterType;
    }

    public ActionTypeView filterType(Integer filterType) {
        this.filterType = filterType;
        return this;
    }

    public Integer sort() {
        return sort;
    }

    public ActionTypeView sort(Integer sort) {
        this.sort = sort;
        return this;
    }

    public Integer referenceType() {
        return referenceType;
    }

    public ActionTypeView referenceType(Integer referenceType) {
        this.referenceType = referenceType;
        return this;
    }

    public Integer referenceId() {
        return referenceId;
    }

    public ActionTypeView referenceId(Integer referenceId) {
        this.referenceId = referenceId;
        return this;
    }

    public boolean isTrapAction() {
        return isTrapAction;
    }

    public ActionTypeView isTrapAction(boolean isTrapAction) {
        this.isTrapAction = isTrapAction;
        return this;
    }

    public boolean isObjectAction() {
        return isObjectAction;
    }

    public ActionTypeView isObjectAction(boolean isObjectAction) {
        this.isObjectAction = isObjectAction;
        return this;
    }

    /**
     * Every column is read by name, so the cursor must come from a query that selects all ten view
     * columns listed above.
     */
    static public ActionTypeView fromCursor(Cursor cursor) {
        ActionTypeView actionTypeView = new ActionTypeView();
        actionTypeView.actionTypeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ACTIONTYPE);
        actionTypeView.isActive = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_ACTIVE);
        actionTypeView.planMobileJobId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_PLANMOBILEJOB);
        actionTypeView.typeName = DatabaseUtils.getStringColumnFromCursor(cursor, TYPE_NAME);
        actionTypeView.filterType = DatabaseUtils.getIntColumnFromCursor(cursor, FILTER_TYPE);
        actionTypeView.sort = DatabaseUtils.getIntColumnFromCursor(cursor, SORT);
        actionTypeView.referenceType = DatabaseUtils.getIntColumnFromCursor(cursor, REFERENCE_TYPE);
        actionTypeView.referenceId = DatabaseUtils.getIntColumnFromCursor(cursor, REFERENCE_PK);
        actionTypeView.isTrapAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_TRAP_ACTION);
        actionTypeView.isObjectAction = DatabaseUtils.getBooleanColumnFromCursor(cursor, FLAG_OBJECT_ACTION);
        return actionTypeView;
    }

    /**
     * Takes no id and adds no condition: it returns whatever single object queryObject yields for
     * an unfiltered query on the view.
     */
    public static ActionTypeView findById() {
        return Select.from(ActionTypeView.class).queryObject();
    }
}
