/*
 * Declares the columns of action_type_view and builds ordered lists of action types for a plan
 * mobile job. Each getFilteredActionTypes overload loads rows for four categories (suggestion,
 * favourite, filter, disabled) through the query helpers at the end. It then collects their action
 * type ids and gets every other active type from getAllActionTypes, which wraps ActionType records
 * with createActionTypeView. Categorised rows come first, the uncategorised rest next and disabled
 * rows last. With no categorised rows, only the full list is returned.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.annotation.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Table(name = ActionTypeView.TABLE_NAME)
@View(select = "SELECT a.pk_actiontype AS fk_actiontype, a.flag_active, d.fk_planmobilejob, a.type_name, d.filter_type, a.sequence_num as sort, d.reference_type, d.reference_pk, a.flag_trap_action, a.flag_object_action FROM actiontype a INNER JOIN planmobiledetail d ON a.pk_actiontype = d.entity_pk WHERE d.entity_type = 13 ORDER BY sequence_num")
class ActionTypeViewSchema {

    @Column(name = ActionTypeView.FK_ACTIONTYPE, foreignKey = "ActionType")
    Integer actionTypeId;

    @Column(name = ActionTypeView.FLAG_ACTIVE)
    boolean isActive;

    @Column(name = ActionTypeView.FK_PLANMOBILEJOB, foreignKey = "PlanMobileJob")
    Integer planMobileJobId;

    @Column(name = ActionTypeView.TYPE_NAME)
    String typeName;

    @Column(name = ActionTypeView.FILTER_TYPE)
    Integer filterType;

    @Column(name = ActionTypeView.SORT)
    Integer sort;

    @Column(name = ActionTypeView.REFERENCE_TYPE)
    Integer referenceType;

    @Column(name = ActionTypeView.REFERENCE_PK)
    Integer referenceId;

    @Column(name = ActionTypeView.FLAG_TRAP_ACTION)
    boolean isTrapAction;

    @Column(name = ActionTypeView.FLAG_OBJECT_ACTION)
    boolean isObjectAction;

    /**
     * Builds a row from ActionType values rather than from the view. planMobileJobId and
     * filterType are set to 0, referenceType and referenceId stay null, and both action flags stay
     * false whatever the source record holds.
     */
    public static ActionTypeView createActionTypeView(final int actionTypeId, final String typeName, final Integer sequenceNum) {
        ActionTypeView actionTypeView = new ActionTypeView();
        actionTypeView.actionTypeId(actionTypeId)
                .isActive(true)
                .planMobileJobId(0)
                .typeName(typeName)
                .filterType(0)
                .sort(sequenceNum);
        return actionTypeView;
    }

    /**
     * Any code that turns the object into text shows the action's name. The result is null if
     * typeName was never set.
     */
    @Override
    public String toString() {
        return typeName;
    }

    /**
     * Lists trap actions for a job and a reference id in this order: suggestions, favourites,
     * filters, the uncategorised rest, disabled rows matching the reference, then the job's other
     * disabled rows. Example: job 5 suggests action 7 and job 0 suggests action 9. suggestions
     * becomes [7, 9], both ids go into alreadySelected, and every other active trap action follows
     * them.
     */
    static public List<ActionTypeView> getFilteredActionTypes(final int planMobileJobId, final int referenceId) {
        List<ActionTypeView> actionTypes = new ArrayList<>();
        List<PlanMobileDetails> mobileDetails;
        List<ActionTypeView> suggestions;
        List<ActionTypeView> suggestionsGlobal;
        List<ActionTypeView> favourites;
        List<ActionTypeView> favouritesGlobal;
        List<ActionTypeView> filters;
        List<ActionTypeView> filtersGlobal;
        List<ActionTypeView> disabledActionsWithId;
        List<ActionTypeView> disabledActionsWithoutId;
        List<ActionTypeView> disabledActionsGlobal;

        // Each category is fetched twice, first for the job and then with job id 0 for entries not
        // tied to a job. The job-0 rows are appended after the job's own. The detail rows decide
        // which action type ids qualify, and getActionTypesWithIds loads the view rows for those
        // ids.
        int actionId = PlanMobileDetailsSchema.EntityType.AKTION.value();
        int systemTypeRef = PlanMobileDetailsSchema.ReferenceType.SYSTEMTYPE.value();
        mobileDetails = PlanMobileDetails.getMobileDetails(planMobileJobId, actionId, PlanMobileDetailsSchema.FilterType.SUGGESTION.value(), systemTypeRef, referenceId);
        suggestions = ActionTypeView.getActionTypesWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.SUGGESTION.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        mobileDetails = PlanMobileDetails.getMobileDetails(0, actionId, PlanMobileDetailsSchema.FilterType.SUGGESTION.value(), systemTypeRef, referenceId);
        suggestionsGlobal = ActionTypeView.getActionTypesWithIds(0, PlanMobileDetailsSchema.FilterType.SUGGESTION.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        suggestions.addAll(suggestionsGlobal);

        mobileDetails = PlanMobileDetails.getMobileDetails(planMobileJobId, actionId, PlanMobileDetailsSchema.FilterType.FAVOURITE.value(), systemTypeRef, referenceId);
        favourites = ActionTypeView.getActionTypesWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.FAVOURITE.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        mobileDetails = PlanMobileDetails.getMobileDetails(0, actionId, PlanMobileDetailsSchema.FilterType.FAVOURITE.value(), systemTypeRef, referenceId);
        favouritesGlobal = ActionTypeView.getActionTypesWithIds(0, PlanMobileDetailsSchema.FilterType.FAVOURITE.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        favourites.addAll(favouritesGlobal);

        mobileDetails = PlanMobileDetails.getMobileDetails(planMobileJobId, actionId, PlanMobileDetailsSchema.FilterType.FILTER.value(), systemTypeRef, referenceId);
        filters = ActionTypeView.getActionTypesWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.FILTER.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        mobileDetails = PlanMobileDetails.getMobileDetails(0, actionId, PlanMobileDetailsSchema.FilterType.FILTER.value(), systemTypeRef, referenceId);
        filtersGlobal = ActionTypeView.getActionTypesWithIds(0, PlanMobileDetailsSchema.FilterType.FILTER.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        filters.addAll(filtersGlobal);

        mobileDetails = PlanMobileDetails.getMobileDetails(planMobileJobId, actionId, PlanMobileDetailsSchema.FilterType.DISABLED.value(), systemTypeRef, referenceId);
        // Holds the job's disabled rows whose action type id is not among those disabled for this
        // reference. This query has no reference or trap flag condition.
        disabledActionsWithoutId = ActionTypeView.getActionTypesWithoutIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.DISABLED.value(), PlanMobileDetails.getEntityIds(mobileDetails));
        disabledActionsWithId = ActionTypeView.getActionTypesWithIds(planMobileJobId, PlanMobileDetailsSchema.FilterType.DISABLED.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        mobileDetails = PlanMobileDetails.getMobileDetails(0, actionId, PlanMobileDetailsSchema.FilterType.DISABLED.value(), systemTypeRef, referenceId);
        disabledActionsGlobal = ActionTypeView.getActionTypesWithIds(0, PlanMobileDetailsSchema.FilterType.DISABLED.value(), PlanMobileDetails.getEntityIds(mobileDetails), referenceId);
        disabledActionsWithId.addAll(disabledActionsGlobal);

        // When all five lists are empty, the result is simply every active trap action in sequence
        // order.
        if (suggestions.isEmpty() && favourites.isEmpty() && filters.isEmpty() && disabledActionsWithoutId.isEmpty() && disabledActionsWithId.isEmpty()) {
            List<ActionTypeView> allActionTypeViews  = ActionTypeView.getAllActionTypes(new ArrayList<String>(), false);
            actionTypes.addAll(allActionTypeViews);
        } else {
            // Ids are kept as strings because whereColumnNotIn in getAllActionTypes takes a list
            // of strings. An id found in several categories is added more than once.
            List<String> alreadySelected = new ArrayList<>();
            for (ActionTypeView suggestion : suggestions) {
                alreadySelected.add(String.valueOf(suggestion.actionTypeId()));
            }
            for (ActionTypeView favourite : favourites) {
                alreadySelected.add(String.valueOf(favourite.actionTypeId()));
            }
            for (ActionTypeView filter : filters) {
                alreadySelected.add(String.valueOf(filter.actionTypeId));
            }
            // A type from disabledActionsWithoutId is taken out of favourites and filters, but not
            // out of suggestions, and only the first matching entry in each list is removed. The
            // break right after remove ends the inner loop at once. Continuing an enhanced for
            // loop over an ArrayList after a removal throws ConcurrentModificationException.
            for (ActionTypeView disabledAction : disabledActionsWithoutId) {
                alreadySelected.add(String.valueOf(disabledAction.actionTypeId));
                for (ActionTypeView favourite : favourites) {
                    if (favourite.actionTypeId.equals(disabledAction.actionTypeId)) {
                        favourites.remove(favourite);
                        break;
                    }
                }
                for (ActionTypeView filter : filters) {
                    if (filter.actionTypeId.equals(disabledAction.actionTypeId)) {
                        filters.remove(filter);
                        break;
                    }
                }
            }
            for (ActionTypeView disabledAction : disabledActionsWithId) {
                alreadySelected.add(String.valueOf(disabledAction.actionTypeId()));
            }
            List<ActionTypeView> allActionTypeViews = getAllActionTypes(alreadySelected, false);

            // The order of these calls sets the display order. An action type that sits in two
            // categories appears once in each.
            actionTypes.addAll(suggestions);
            actionTypes.addAll(favourites);
            actionTypes.addAll(filters);
            actionTypes.addAll(allActionTypeViews);
            actionTypes.addAll(disabledActionsWithId);
            actionTypes.addAll(disabledActionsWithoutId);
        }

        return actionTypes;
    }

    /**
     * Object-action variant for the job alone. getActionTypeViews has no reference condition and
     * no job-0 lookup. Disabled rows are not removed from other categories; they are only placed
     * last.
     */
    static public List<ActionTypeView> getFilteredActionTypes(final int planMobileJobId) {
        List<ActionTypeView> actionTypes = new ArrayList<>();
        List<ActionTypeView> suggestions;
        List<ActionTypeView> favourites;
        List<ActionTypeView> filters;
        List<ActionTypeView> disabledActions;

        suggestions = ActionTypeView.getActionTypeViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.SUGGESTION.value());
        favourites = ActionTypeView.getActionTypeViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.FAVOURITE.value());
        filters = ActionTypeView.getActionTypeViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.FILTER.value());
        disabledActions = ActionTypeView.getActionTypeViews(planMobileJobId, PlanMobileDetailsSchema.FilterType.DISABLED.value());

        if (suggestions.isEmpty() && favourites.isEmpty() && filters.isEmpty() && disabledActions.isEmpty()) {
            List<ActionTypeView> allActionTypeViews = getAllActionTypes(new ArrayList<String>(), true);
            actionTypes.addAll(allActionTypeViews);
        } else {
            List<String> alreadySelected = new ArrayList<>();
            for (ActionTypeView suggestion : suggestions) {
                alreadySelected.add(String.valueOf(suggestion.actionTypeId()));
            }
            for (ActionTypeView favourite : favourites) {
                alreadySelected.add(String.valueOf(favourite.actionTypeId()));
            }
            for (ActionTypeView filter : filters) {
                alreadySelected.add(String.valueOf(filter.actionTypeId()));
            }
            for (ActionTypeView disabledAction : disabledActions) {
                alreadySelected.add(String.valueOf(disabledAction.actionTypeId()));
            }
            List<ActionTypeView> allActionTypeViews = getAllActionTypes(alreadySelected, true);

            actionTypes.addAll(suggestions);
            actionTypes.addAll(favourites);
            actionTypes.addAll(filters);
            actionTypes.addAll(allActionTypeViews);
            actionTypes.addAll(disabledActions);
        }

        return actionTypes;
    }

    /**
     * Reads the ActionType table directly, so types with no plan detail rows are included.
     * isObjectAction true keeps object actions and false keeps trap actions. The exclusion
     * condition is added only when there are ids to exclude. Rows are ordered by sequence number,
     * then by case-insensitive name.
     */
    static public List<ActionTypeView> getAllActionTypes(List<String> alreadySelected, final boolean isObjectAction) {
        List<ActionType> allActionTypes = new ArrayList<>();
        List<ActionTypeView> allActionTypeViews = new ArrayList<>();
        Select select = Select.from(ActionType.class)
                .whereColumnTrue("flag_active");
        if (isObjectAction) {
            select.whereColumnTrue("flag_object_action");
        } else {
            select.whereColumnTrue("flag_trap_action");
        }
        if (!alreadySelected.isEmpty()) {
            select = select.whereColumnNotIn("pk_actiontype", alreadySelected);
        }
        select.orderBy(Arrays.asList("sequence_num", "UPPER(type_name)"), Select.ORDER.ASC);
        allActionTypes.addAll(select.queryAll());
        for (ActionType actionType : allActionTypes) {
            allActionTypeViews.add(createActionTypeView(actionType.id(), actionType.typeName(), actionType.sequenceNum()));
        }

        return allActionTypeViews;
    }

    /**
     * The view has one row per matching detail record, and grouping by action type id leaves one
     * row per action type. actionTypeIds lists the ids to leave out.
     */
    static public List<ActionTypeView> getActionTypesWithoutIds(final int planMobileJobId, final int filterType, final List<String> actionTypeIds) {
        return Select.from(ActionTypeView.class)
                .whereColumnTrue(ActionTypeView.FLAG_ACTIVE)
                .whereColumnEquals(ActionTypeView.FK_PLANMOBILEJOB, planMobileJobId)
                .whereColumnEquals(ActionTypeView.FILTER_TYPE, filterType)
                .whereColumnNotIn(ActionTypeView.FK_ACTIONTYPE, actionTypeIds)
                .orderBy(Arrays.asList(ActionTypeView.SORT, "UPPER(" + ActionTypeView.TYPE_NAME + ")"), Select.ORDER.ASC)
                .groupBy(ActionTypeView.FK_ACTIONTYPE)
                .queryAll();
    }

    /**
     * Keeps only the given ids, the system-type reference with the given reference id, and trap
     * actions. Grouping again leaves one row per action type.
     */
    static public List<ActionTypeView> getActionTypesWithIds(final int planMobileJobId, final int filterType, final List<String> actionTypeIds, final int referenceId) {
        return Select.from(ActionTypeView.class)
                .whereColumnTrue(ActionTypeView.FLAG_ACTIVE)
                .whereColumnEquals(ActionTypeView.FK_PLANMOBILEJOB, planMobileJobId)
                .whereColumnEquals(ActionTypeView.FILTER_TYPE, filterType)
                .whereColumnIn(ActionTypeView.FK_ACTIONTYPE, actionTypeIds)
                .whereColumnEquals(ActionTypeView.REFERENCE_TYPE, PlanMobileDetailsSchema.ReferenceType.SYSTEMTYPE.value())
                .whereColumnEquals(ActionTypeView.REFERENCE_PK, referenceId)
                .whereColumnTrue(ActionTypeView.FLAG_TRAP_ACTION)
                .orderBy(Arrays.asList(ActionTypeView.SORT, "UPPER(" + ActionTypeView.TYPE_NAME + ")"), Select.ORDER.ASC)
                .groupBy(ActionTypeView.FK_ACTIONTYPE)
                .queryAll();
    }

    /**
     * Object actions for one job and filter type, with no id list or reference condition. Ordering
     * and grouping match the two queries above.
     */
    static public List<ActionTypeView> getActionTypeViews(final int planMobileJobId, final int filterType) {
        return Select.from(ActionTypeView.class)
                .whereColumnTrue(ActionTypeView.FLAG_ACTIVE)
                .whereColumnEquals(ActionTypeView.FK_PLANMOBILEJOB, planMobileJobId)
                .whereColumnEquals(ActionTypeView.FILTER_TYPE, filterType)
                .whereColumnTrue(ActionTypeView.FLAG_OBJECT_ACTION)
                .orderBy(Arrays.asList(ActionTypeView.SORT, "UPPER(" + ActionTypeView.TYPE_NAME +")"), Select.ORDER.ASC)
                .groupBy(ActionTypeView.FK_ACTIONTYPE)
                .queryAll();
    }

}
