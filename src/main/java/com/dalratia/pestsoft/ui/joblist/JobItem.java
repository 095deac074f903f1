/*
 * Builds one row of a sectioned job list on FlexibleAdapter, either around a PlanMobileJob or, for
 * a row known only by its order number, around that number alone. bindViewHolder fills the row
 * from the job and its address records, groups the job's contact addresses into a map for the call
 * action, and decides which of six swipe actions are enabled, three on the left side and three on
 * the right. Clicks on those actions open maps, an info dialog, a contact helper, or the delete,
 * forward and disposition screens. The static comparators order rows by date, order number or zip
 * code. When the sort-by-status preference is on, they first move jobs in the edit state (workflow
 * status 4 or state 7) ahead of the rest. expandLeft sets a flag that the next bind reads.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.Employee;
import com.dalratia.pestsoft.db.PlanMobileDetails;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.ui.DispositionActivity_;
import com.dalratia.pestsoft.ui.EditOrderDeleteActivity_;
import com.dalratia.pestsoft.ui.EditOrderForwardActivity_;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Each row belongs to a JobHeaderItem section. Its identity for equals and sorting rests on the
 * job id and the order number, while all display data is read fresh from the job on every bind.
 */
class JobItem extends AbstractSectionableItem<JobItem.ViewHolder, JobHeaderItem> {


    /**
     * The wrapped job, or null for rows made with the order-number-only constructor;
     * bindViewHolder, the comparators and contains all have to cope with that case.
     */
    private final PlanMobileJob mPlanMobileJob;
    /**
     * Set by both constructors, so it is the one key every row carries. equals uses it, and
     * ORDER_NUMBER_COMPARATOR falls back to it when a row has no job.
     */
    private final String mOrderNumber;
    /**
     * Set by expandLeft and read in bindViewHolder, which then applies the swipe layout's item
     * state 0. This class only ever sets it to true.
     */
    private boolean mExpand = false;
    /**
     * Receives the order number before navigation or the contact helper opens; null for
     * order-number-only rows.
     */
    private final JobListAdapter.SwipeListener mSwipeListener;
    /**
     * Swipe action indices are counted per side, so equal values on the two sides do not clash. On
     * the left, 0 to 2 are navigation, instruction and call; on the right, 0 to 2 are delete,
     * forward and date. The boolean passed with each index in setEnabled names the side and
     * matches the left flag in onSwipeItemClick.
     */
    private static final int SWIPE_NAVIGATION = 0;
    private static final int SWIPE_INSTRUCTION = 1;
    private static final int SWIPE_FORWARD = 1;
    private static final int SWIPE_DELETE = 0;
    private static final int SWIPE_CALL = 2;
    private static final int SWIPE_DATE = 2;

    /**
     * Builds a full job row that is selectable only when hasContacts is true. The order number is
     * copied from the job so that equals and sorting can treat full rows and placeholder rows
     * alike.
     */
    JobItem(JobHeaderItem header, PlanMobileJob planMobileJob, boolean hasContacts, JobListAdapter.SwipeListener swipeListener) {
        super(header);
        setSelectable(hasContacts);
        mOrderNumber = planMobileJob.orderNumber();
        mPlanMobileJob = planMobileJob;
        mSwipeListener = swipeListener;
    }

    /**
     * Builds a placeholder row that has only an order number. With no job and no swipe listener,
     * bindViewHolder takes its reduced branch and every swipe action stays disabled.
     */
    JobItem(JobHeaderItem header, String orderNumber, boolean hasContacts) {
        super(header);
        setSelectable(hasContacts);
        mOrderNumber = orderNumber;
        mPlanMobileJob = null;
        mSwipeListener = null;

    }

    /**
     * Two rows are equal when both have jobs with equal ids, or else when their order numbers are
     * equal. A full row and a placeholder with the same order number therefore count as the same
     * item wherever the adapter compares items by equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof JobItem) {
            JobItem inItem = (JobItem) o;
            return ((mPlanMobileJob != null) && (inItem.mPlanMobileJob != null) && (mPlanMobileJob.id().equals(inItem.mPlanMobileJob.id()))) || (mOrderNumber.equals(inItem.mOrderNumber));
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.job_list_item;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleFlexibleAdapter) {
        return new ViewHolder(view, flexibleFlexibleAdapter);
    }

    /**
     * View holders are recycled, so each branch sets the visibility of the views it shows or hides
     * rather than relying on what an earlier bind left behind.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads) {
        if (mPlanMobileJob != null) {
            final Address addressObject = mPlanMobileJob.getAddressObject();
            ServiceType serviceType = mPlanMobileJob.getServiceTypePlanned();
            ServiceTypeAdd serviceTypeAdd = mPlanMobileJob.getServiceTypeAddPlanned();
            ServiceTypeAdd serviceTypeAdd2 = mPlanMobileJob.getServiceTypeAddPlanned2();
            String adress1 = "", company1 = "", company2 = "", serviceTypePlanned = "";
            // The main text is "company1 company2", a line break, then the street, an optional
            // house number and "zip city". For example, "Foo Bar\nMain St 5, 1010 Town". With an
            // empty house number, the comma follows the street directly.
            if (addressObject != null) {
                //Adress
                company1 = addressObject.company1();
                company2 = addressObject.company2();
                adress1 = addressObject.adress1();
                String mainText = company1 + ' ' + company2 + '\n' + adress1;
                if (!addressObject.adress1Nr().isEmpty()) {
                    mainText += ' ' + addressObject.adress1Nr();
                }
                mainText += ", " + addressObject.zipCode() + ' ' + addressObject.city();
                holder.mainText.setText(mainText);
            } else {
                holder.mainText.setText("");
            }

            holder.mainText.setVisibility(View.VISIBLE);

            // Joins the planned type with up to two additional types. Type "A" with extras "B" and
            // "C" gives "A B, C"; with only "C" it gives "A C". The space is added whenever any
            // extra exists, so a job with no main type starts with a space.
            if (serviceType != null) {
                serviceTypePlanned = serviceTypePlanned + serviceType.typeName();
            }
            if ((serviceTypeAdd != null) || (serviceTypeAdd2 != null)) {
                serviceTypePlanned += ' ';
            }

            if (serviceTypeAdd != null) {
                serviceTypePlanned += serviceTypeAdd.typeName();
                if (serviceTypeAdd2 != null) {
                    serviceTypePlanned += ", ";
                }
            }

            if (serviceTypeAdd2 != null) {
                serviceTypePlanned += serviceTypeAdd2.typeName();
            }

            holder.subText.setText(serviceTypePlanned);
            holder.subText.setVisibility(View.VISIBLE);

            String dateToShow = mPlanMobileJob.getDateToShow();
            holder.dateText.setText(dateToShow);

            String datePlanLines = "";

            // The date turns bold and the timer icon shows when any worker line is notified. Both
            // are reset to plain and hidden first so a recycled holder does not keep the bold
            // style, and the loop stops at the first notified line.
            List<PlanMobileWorker> planMobileWorkers = mPlanMobileJob.getPlanMobileWorkers(true);
            holder.dateText.setTypeface(Typeface.DEFAULT);
            holder.timerImageView.setVisibility(View.INVISIBLE);
            if(planMobileWorkers != null){

                for(PlanMobileWorker planWorker: planMobileWorkers){
                    if(planWorker == null){
                        continue;
                    }
                    if(planWorker.isNotified()){
                        holder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.timerImageView.setVisibility(View.VISIBLE);
                        break;
                    }
                    else{
                        holder.dateText.setTypeface(Typeface.DEFAULT);
                        holder.timerImageView.setVisibility(View.INVISIBLE);
                    }
                }

                // Per-line dates appear only for two or more worker lines. Each non-null line adds
                // its date plus " / ", then the last three characters are cut, so "d1" and "d2"
                // give "d1 / d2". With one line or none, the text stays empty and the view is
                // hidden below.
                if(planMobileWorkers.size() > 1){
                    for(PlanMobileWorker workers: planMobileWorkers){
                        if(workers == null){
                            continue;
                        }
                        datePlanLines = datePlanLines + workers.getDetailedDateToShow() + " / ";
                    }
                    if(!datePlanLines.isEmpty()){
                        datePlanLines = datePlanLines.substring(0, datePlanLines.length() - 3);
                    }
                }
            }

            holder.datePlanLines.setText(datePlanLines);

            if(datePlanLines.isEmpty()){
                holder.datePlanLines.setVisibility(View.GONE);
            }
            else{
                holder.datePlanLines.setVisibility(View.VISIBLE);
            }


            String auftragID = '#' + mPlanMobileJob.orderNumber();
            holder.numberText.setText(auftragID);
            holder.numberText.setVisibility(View.VISIBLE);

            // Uses the same test as the comparators' status sorting, so the edit icon shows
            // exactly on the rows those comparators move to the top.
            holder.inEditImageView.setVisibility(PrefUtils.getSortJobByStatus() && ((mPlanMobileJob.worflowStatus() == 4) || (mPlanMobileJob.getState() == 7)) ? View.VISIBLE : View.GONE);

            //AnsprechpartnerInfos

            HashMap<Integer, List<Address>> addressMap = new HashMap<>();
            // Final because the swipe click listener captures it for the call action. Key 0 holds
            // the object group, key 1 the customer group and key 2 all other contacts; key 0 is
            // always put, and keys 1 and 2 are put only in some cases.
            final HashMap<Integer, List<Address>> contactsMap = new HashMap<>();
            List<PlanMobileDetails> details = PlanMobileDetails.getMobileDetails(mPlanMobileJob.id(), PlanMobileDetailsSchema.EntityType.CONTACT);
            List<Address> sortedAddresses = new ArrayList<>();

            // Groups the contact addresses by parent. An address whose parentId is 0 or equals its
            // own id is a parent and gets an empty child list; any other address is added to its
            // parent's list. sortedAddresses keeps each parent once, whether it was seen directly
            // or first through a child. A null record, or a child whose parent lookup returns
            // null, is skipped.
            for(PlanMobileDetails planMobileDetails: details){
                Address addressContact = Address.findById(planMobileDetails.entityId());

                if(addressContact == null || addressContact.parentId() == 0 || addressContact.id().equals(addressContact.parentId())){//Parent Address
                    if(addressContact == null) continue;
                    if(addressMap.containsKey(addressContact.id())) continue;

                    addressMap.put(addressContact.id(), new ArrayList<Address>());
                    sortedAddresses.add(addressContact);
                    continue;
                }

                Address parentAddress = Address.findById(addressContact.parentId());
                if(parentAddress == null) continue;

                if(addressMap.containsKey(parentAddress.id())){
                    List<Address> addressList = addressMap.get(parentAddress.id());
                    addressList.add(addressContact);
                }
                else{
                    List<Address> addresses = new ArrayList<>();
                    addresses.add(addressContact);
                    addressMap.put(parentAddress.id(), addresses);
                    sortedAddresses.add(parentAddress);
                }
            }

            // The job's object and customer address ids are matched against the parent ids; any
            // parent that matches neither ends up in the rest group under key 2.
            if(!addressMap.isEmpty()){
                int auftragsObjektID = mPlanMobileJob.addressObjectId();
                int auftragsKundenID = mPlanMobileJob.addressCustomerId();

                Set<Integer> parentAddressKeys =  addressMap.keySet();

                // Orders the children inside each group and the list of parents by last name,
                // ignoring case.
                Comparator<Address> comparator = new Comparator<Address>() {
                    @Override
                    public int compare(Address lhs, Address rhs) {
                        return lhs.nameLast().compareToIgnoreCase(rhs.nameLast());
                    }
                };

                for(Integer key: parentAddressKeys){
                    List<Address> ansprechpartner = addressMap.get(key);
                    Collections.sort(ansprechpartner, comparator);
                }

                Collections.sort(sortedAddresses, comparator);

                boolean objectAddressisParentAddress = false;

                Address objectAddress = null;
                // If the job's object address is one of the parents, group 0 is that parent
                // followed by its sorted children. Otherwise group 0 is just the job's object
                // address, or empty when the object address id is 0 or the lookup returns null.
                for(Address address: sortedAddresses){
                    if(address.id().equals(auftragsObjektID)){
                        objectAddressisParentAddress = true;
                        objectAddress = address;
                        break;
                    }
                }



                List<Address> objectAdressenList = new ArrayList<>();

                if(objectAddressisParentAddress){
                    objectAdressenList.add(sortedAddresses.get(sortedAddresses.indexOf(objectAddress)));
                    objectAdressenList.addAll(addressMap.get(objectAddress.id()));
                }
                else{
                    if(mPlanMobileJob.addressObjectId() != 0){
                        Address mainAddress = mPlanMobileJob.getAddressObject();
                        if(mainAddress != null) {
                            objectAdressenList.add(mainAddress);
                        }
                    }
                }

                contactsMap.put(0, objectAdressenList);

                // The customer group under key 1 is built only when the customer and object ids
                // differ, with the same parent-then-children rule; when they are equal, group 0
                // already covers the customer.
                if(auftragsKundenID != auftragsObjektID){
                    Address kundenAddress = null;
                    boolean kundenAddressIsParentAddress = false;

                    for(Address address: sortedAddresses){
                        if(address.id().equals(auftragsKundenID)){
                            kundenAddressIsParentAddress = true;
                            kundenAddress = address;
                            break;
                        }
                    }

                    List<Address> kundenAdressenList = new ArrayList<>();

                    if(kundenAddressIsParentAddress){
                        kundenAdressenList.add(sortedAddresses.get(sortedAddresses.indexOf(kundenAddress)));
                        kundenAdressenList.addAll(addressMap.get(kundenAddress.id()));
                    }
                    else{
                        if(mPlanMobileJob.addressCustomerId() != 0){
                            Address customerAddress = mPlanMobileJob.getAddressCustomer();
                            if(customerAddress != null){
                                kundenAdressenList.add(customerAddress);
                            }
                        }
                    }

                    contactsMap.put(1, kundenAdressenList);
                }

                // Key 2 gets every remaining parent, each followed by its children, skipping the
                // parents already used for the object and customer groups. The list may be empty.
                List<Address> restList = new ArrayList<>();
                for(Address address: sortedAddresses){
                    if(address.id().equals(auftragsObjektID) || address.id().equals(auftragsKundenID)){
                        continue;
                    }
                    restList.add(sortedAddresses.get(sortedAddresses.indexOf(address)));
                    restList.addAll(addressMap.get(address.id()));
                }
                contactsMap.put(2, restList);
            }
            else{
                // With no contact details, the groups come from the Address lookups by id. Key 0
                // combines getObjectAddress and getCustomerAddress for the object id. Key 1 is
                // added only when the ids differ and combines getCustomerParentAddress and
                // getCustomerAddress for the customer id.
                List<Address> objectAddress = new ArrayList<>();
                objectAddress.addAll(Address.getObjectAddress(mPlanMobileJob.addressObjectId()));
                objectAddress.addAll(Address.getCustomerAddress(mPlanMobileJob.addressObjectId()));
                contactsMap.put(0, objectAddress);

                if(!mPlanMobileJob.addressObjectId().equals(mPlanMobileJob.addressCustomerId())){
                    ArrayList<Address> customerAddress = new ArrayList<>();
                    customerAddress.addAll(Address.getCustomerParentAddress(mPlanMobileJob.addressCustomerId()));
                    customerAddress.addAll(Address.getCustomerAddress(mPlanMobileJob.addressCustomerId()));
                    contactsMap.put(1, customerAddress);
                }
            }

            // The call action and the number icon are enabled only when at least one group has an
            // entry.
            boolean atLeastOneItem = false;

            for(Integer key: contactsMap.keySet()){
                if(contactsMap.get(key) != null && !contactsMap.get(key).isEmpty()){
                    atLeastOneItem = true;
                    break;
                }
            }

            // Every setEnabled call receives these colors, which the swipe layout uses to draw an
            // action when it is disabled.
            int disabledItemBackgroundColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled);
            int disabledItemTextColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled);

            boolean userHasDispoRights;
            boolean jobInCorrectStateForDispo;

            // Disposition rights require that the current user id resolves to an Employee with
            // disposition enabled.
            userHasDispoRights = Employee.findById(PrefUtils.getCurrentUserId()) != null && Employee.findById(PrefUtils.getCurrentUserId()).isDispositionEnabled();

            // Forward follows the disposition rights, and delete is enabled for every job row.
            // These settings only govern the swipe menu; the click handler adds the edit-state
            // check and the per-line permission check.
            holder.swipeLayout.setEnabled(false, SWIPE_FORWARD, userHasDispoRights, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(false, SWIPE_DELETE, true, disabledItemBackgroundColor, disabledItemTextColor);

            int state = mPlanMobileJob.getState();

            // The date action needs both disposition rights and a job state of 13, 4, 21 or 22;
            // any other state disables it.
            if(userHasDispoRights){
                switch (state){
                    case 13:
                    case 4:
                    case 21:
                    case 22:
                        jobInCorrectStateForDispo = true;
                        break;
                    default:
                        jobInCorrectStateForDispo = false;
                }
            }
            else{
                jobInCorrectStateForDispo = false;
            }

            holder.swipeLayout.setEnabled(false, SWIPE_DATE, jobInCorrectStateForDispo, disabledItemBackgroundColor, disabledItemTextColor);

            // Navigation needs an object address because the click handler builds the map query
            // from that address. Instruction needs a non-empty job or site instruction, and the
            // same test decides the info icon below.
            holder.swipeLayout.setEnabled(true, SWIPE_NAVIGATION, mPlanMobileJob.getAddressObject() != null, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(true, SWIPE_CALL, atLeastOneItem, disabledItemBackgroundColor, disabledItemTextColor);
            boolean infoEnabled = (mPlanMobileJob.jobInstruction() != null && !mPlanMobileJob.jobInstruction().isEmpty()) || (mPlanMobileJob.siteInstruction() != null && !mPlanMobileJob.siteInstruction().isEmpty());
            holder.swipeLayout.setEnabled(true, SWIPE_INSTRUCTION, infoEnabled, disabledItemBackgroundColor, disabledItemTextColor);
            holder.numberImageView.setVisibility(atLeastOneItem ? View.VISIBLE : View.INVISIBLE);
            holder.separator.setVisibility(View.VISIBLE);

            boolean showAlertIcon = false;
            if(mPlanMobileJob.jobInstruction() != null && !mPlanMobileJob.jobInstruction().isEmpty() || mPlanMobileJob.siteInstruction() != null && !mPlanMobileJob.siteInstruction().isEmpty()){
                showAlertIcon = true;
            }

            holder.infoImageView.setVisibility(showAlertIcon ? View.VISIBLE : View.INVISIBLE);

            // Once expandLeft has been called, every bind applies item state 0 to the swipe
            // layout, because the flag is not cleared here.
            if (mExpand) {
                holder.swipeLayout.setItemState(0, false);
            }

            // A new listener is set on each bind so that it captures this row's job, holder and
            // contactsMap.
            holder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                @Override
                public void onSwipeItemClick(boolean left, int position) {
                    final Context activityContext = holder.swipeLayout.getContext();
                    if (left) {
                        switch (position) {
                            case SWIPE_NAVIGATION:
                                // Builds a query of the form "geo:0,0?q=street nr, zip city", for
                                // example "geo:0,0?q=Main St 5, 1010 Town", and limits the intent
                                // to the Google Maps package. The swipe state is stored under the
                                // order number before the map activity starts.
                                Address address = mPlanMobileJob.getAddressObject();
                                String uri = address.adress1() + ' ' + address.adress1Nr() + ", " + address.zipCode() + ' ' + address.city();
                                uri = "geo:0,0?q=" + uri;
                                Uri gmmIntentUri = Uri.parse(uri);

                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                mSwipeListener.storeSwipeState(mPlanMobileJob.orderNumber());
                                activityContext.startActivity(mapIntent);
                                break;
                            case SWIPE_INSTRUCTION:
                                String infoString = activityContext.getString(R.string.Info);
                                UiUtils.showInfoDialog(activityContext, infoString, mPlanMobileJob.getInstruction());
                                break;
                            // The contact helper gets the grouped contacts built in this bind, and
                            // the swipe state is stored under the order number.
                            case SWIPE_CALL:
                                new JobAddressHelper(activityContext, contactsMap);
                                mSwipeListener.storeSwipeState(mPlanMobileJob.orderNumber());
                                break;
                        }
                    }
                    else {

                        // While the job state is 7, every right-side action is refused with a
                        // toast before any worker lines are loaded.
                        if(mPlanMobileJob.getState() == 7){ //Job is in Progress and not editable
                            Toast.makeText(activityContext, activityContext.getResources().getString(R.string.AuftragGestartet), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        final List<PlanMobileWorker> planMobileWorkerList = mPlanMobileJob.getPlanMobileWorkers(false);

                        switch (position) {
                            case SWIPE_DELETE:
                                // With exactly one worker line, the delete screen opens for that
                                // line directly and without a permission check. Any other count,
                                // including zero, shows a dialog that lists the lines to choose
                                // from.
                                if(planMobileWorkerList.size() == 1){
                                    PlanMobileWorker planWorker = planMobileWorkerList.get(0);
                                    EditOrderDeleteActivity_.intent(activityContext).mMobileJobId(mPlanMobileJob.id()).mPlanMobileWorkerId(planWorker.id()).start();

                                } else{
                                    new MaterialDialog.Builder(activityContext)
                                            .title(R.string.PlanzeileWaehlen)
                                            .items(planMobileWorkerList)
                                            .itemsCallback(new MaterialDialog.ListCallback(){
                                                @Override
                                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                    // A chosen line is accepted only if its employee is
                                                    // the current user or the current user is
                                                    // responsible for the job. Otherwise an error
                                                    // snackbar is shown on the row and nothing opens.
                                                    Employee planEmployee = planMobileWorkerList.get(which).getEmployee();
                                                    if((planEmployee == null || planEmployee.id().intValue() != PrefUtils.getCurrentUserId()) && !mPlanMobileJob.isEmployeeResponsible(PrefUtils.getCurrentUserId())){
                                                        UiUtils.showErrorSnackbar(holder.swipeLayout, holder.swipeLayout.getContext().getString(R.string.KeineBerechtigung));
                                                        return;
                                                    }

                                                    EditOrderDeleteActivity_.intent(activityContext)
                                                            .mMobileJobId(mPlanMobileJob.id())
                                                            .mPlanMobileWorkerId(planMobileWorkerList.get(which).id()).start();
                                                }
                                            })
                                            .negativeText(R.string.Abbrechen)
                                            .show();
                                }
                                break;
                            case SWIPE_FORWARD:
                                // Forward works like delete: a single worker line goes straight to
                                // the forward screen, and any other count goes through a
                                // single-choice dialog with the same permission check.
                                if(planMobileWorkerList.size() == 1){
                                    PlanMobileWorker planWorker = planMobileWorkerList.get(0);
                                    EditOrderForwardActivity_.intent(activityContext).mPlanMobileJobId(mPlanMobileJob.id()).mPlanMobileWorkerId(planWorker.id()).start();

                                } else{
                                    new MaterialDialog.Builder(activityContext)
                                            .title(R.string.PlanzeileWaehlen)
                                            .items(planMobileWorkerList)
                                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                                @Override
                                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                                    Employee planEmployee = planMobileWorkerList.get(which).getEmployee();
                                                    if ((planEmployee == null || planEmployee.id().intValue() != PrefUtils.getCurrentUserId()) && !mPlanMobileJob.isEmployeeResponsible(PrefUtils.getCurrentUserId())) {
                                                        UiUtils.showErrorSnackbar(holder.swipeLayout, holder.swipeLayout.getContext().getString(R.string.KeineBerechtigung));
                                                        // Both paths return false from the single-choice
                                                        // callback, so the dialog does not mark the tapped
                                                        // line as selected.
                                                        return false;
                                                    }

                                                    PlanMobileWorker selectedPlanWorker = planMobileWorkerList.get(which);

                                                    EditOrderForwardActivity_.intent(activityContext)
                                                            .mPlanMobileJobId(mPlanMobileJob.id())
                                                            .mPlanMobileWorkerId(selectedPlanWorker.id()).start();
                                                    return false;
                                                }
                                            })
                                            .negativeText(R.string.Abbrechen)
                                            .show();
                                }
                                break;
                            case SWIPE_DATE:
                                // Rights are checked again at click time rather than relying on
                                // the enabled state set during the bind, so a user without
                                // disposition rights gets a toast instead of the disposition
                                // screen.
                                Employee currentEmployee = Employee.findById(PrefUtils.getCurrentUserId());
                                if(currentEmployee == null || !currentEmployee.isDispositionEnabled()){
                                    Toast.makeText(activityContext, activityContext.getString(R.string.KeineBerechtigung), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                DispositionActivity_.intent(activityContext).mPlanMobileJobId(mPlanMobileJob.id()).start();
                                break;
                        }
                    }
                }
            });
        } else {//Item with only an order number

            // A placeholder row shows only its order number, in plain type in the date field. All
            // six swipe actions are disabled, and the icons, number, separator, line dates and
            // edit marker are hidden.
            holder.mainText.setVisibility(View.GONE);
            holder.dateText.setText(mOrderNumber);
            holder.dateText.setTypeface(Typeface.DEFAULT);
            holder.subText.setVisibility(View.GONE);

            int disabledItemBackgroundColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled);
            int disabledItemTextColor = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled);

            holder.swipeLayout.setEnabled(false, SWIPE_FORWARD, false, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(false, SWIPE_DELETE, false, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(false, SWIPE_DATE, false, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(true, SWIPE_NAVIGATION, false, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(true, SWIPE_CALL, false, disabledItemBackgroundColor, disabledItemTextColor);
            holder.swipeLayout.setEnabled(true, SWIPE_INSTRUCTION, false, disabledItemBackgroundColor, disabledItemTextColor);

            holder.numberImageView.setVisibility(View.GONE);
            holder.infoImageView.setVisibility(View.GONE);
            holder.timerImageView.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.datePlanLines.setVisibility(View.GONE);
            holder.inEditImageView.setVisibility(View.GONE);

        }
    }

    /**
     * Matches the search string, ignoring case, against the object address search string or the
     * order number. Any exception counts as a match, so a row with no job or no object address
     * stays in the filtered list.
     */
    boolean contains(String searchString) {
        try {
            Address objectAddress = mPlanMobileJob.getAddressObject();
            return objectAddress.getAddressSearchString().toUpperCase().contains(searchString.toUpperCase()) || mPlanMobileJob.orderNumber().toUpperCase().contains(searchString.toUpperCase());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * An id of -1 matches every job; any other id must equal the job's planned service type id.
     * This requires a row that has a job.
     */
    boolean ofType(int serviceTypeId) {
        return serviceTypeId == -1 || mPlanMobileJob.serviceTypePlannedId() == serviceTypeId;
    }


    /**
     * Only sets the flag; the left side state is applied on the row's next bind, so the adapter
     * has to rebind the item for the change to show.
     */
    public void expandLeft() {
        mExpand = true;
    }

    /**
     * Looks up the row's views once per holder. Click and long click on the swipe layout go to
     * FlexibleViewHolder's handlers, so item clicks and selection work on the swipeable area.
     */
    class ViewHolder extends FlexibleViewHolder {
        final SwipeLayout swipeLayout;
        final TextView mainText;
        final TextView subText;
        final TextView dateText;
        final TextView dateText2;
        final TextView datePlanLines;
        final TextView numberText;
        View separator;
        final ImageView numberImageView;
        final ImageView infoImageView;
        final ImageView timerImageView;
        final ImageView inEditImageView;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.sl_layout);
            swipeLayout.setOnClickListener(this);
            swipeLayout.setOnLongClickListener(this);
            mainText = (TextView) itemView.findViewById(R.id.mainText);
            subText = (TextView) itemView.findViewById(R.id.subText);
            dateText = (TextView) itemView.findViewById(R.id.date);
            dateText2 = (TextView) itemView.findViewById(R.id.date2);
            datePlanLines = (TextView) itemView.findViewById(R.id.tv_planline_date);
            timerImageView = (ImageView) itemView.findViewById(R.id.iv_timer);
            numberText = (TextView) itemView.findViewById(R.id.ordernumber);
            numberImageView = (ImageView) itemView.findViewById(R.id.iv_number);
            infoImageView = (ImageView) itemView.findViewById(R.id.iv_info);
            inEditImageView = (ImageView) itemView.findViewById(R.id.iv_inedit);
            separator = itemView.findViewById(R.id.v_separator);
        }
    }

    /**
     * Orders rows by the date taken from their worker lines. Any pair that includes a placeholder
     * compares as equal, so placeholders have no defined position relative to job rows.
     */
    static final JobItemComparator DATE_COMPARATOR = new JobItemComparator() {
        @Override
        public int compare(JobItem left, JobItem right) {

            if(left.mPlanMobileJob == null || right.mPlanMobileJob == null){
                return 0;
            }

            Date leftDate, rightDate;
            leftDate = left.mPlanMobileJob.getDateTimeFromPlanMobileWorkers();
            rightDate = right.mPlanMobileJob.getDateTimeFromPlanMobileWorkers();

            // With status sorting on, a row in the edit state (workflow status 4 or state 7) sorts
            // before a row that is not, and two rows that are both in that state fall back to date
            // order. For example, a left row with workflow status 4 against a right row with
            // neither mark gives -1. Pairs where neither row is in that state fall through to the
            // date comparison.
            if(PrefUtils.getSortJobByStatus()){
                if((left.mPlanMobileJob.worflowStatus() == 4 || left.mPlanMobileJob.getState() == 7) && (right.mPlanMobileJob.worflowStatus() == 4 || right.mPlanMobileJob.getState() == 7)){
                    return leftDate.compareTo(rightDate);
                }
                else if((left.mPlanMobileJob.worflowStatus() == 4 && right.mPlanMobileJob.worflowStatus() != 4) || (left.mPlanMobileJob.getState() == 7 && right.mPlanMobileJob.getState() != 7)){ //Left has status in edit, should be first in list
                    return -1;
                }
                else if((left.mPlanMobileJob.worflowStatus() != 4 && right.mPlanMobileJob.worflowStatus() == 4) || (left.mPlanMobileJob.getState() != 7 && right.mPlanMobileJob.getState() == 7)){ //Right has status in edit, should be first in list
                    return 1;
                }
            }

            // Both dates have to be non-null, since compareTo is called on the left date with the
            // right date as its argument.
            return leftDate.compareTo(rightDate);
        }
    };

    /**
     * Unlike the other comparators, this one still orders rows without a job, using the order
     * number every row carries. Order numbers compare as strings, so "10" sorts before "9".
     */
    static final JobItemComparator ORDER_NUMBER_COMPARATOR = new JobItemComparator() {
        @Override
        public int compare(JobItem left, JobItem right) {

            if (left.mPlanMobileJob != null && right.mPlanMobileJob != null) {

                if(PrefUtils.getSortJobByStatus()){
                    if((left.mPlanMobileJob.worflowStatus() == 4 || left.mPlanMobileJob.getState() == 7) && (right.mPlanMobileJob.worflowStatus() == 4 || right.mPlanMobileJob.getState() == 7)){
                        return left.mPlanMobileJob.orderNumber().compareTo(right.mPlanMobileJob.orderNumber());
                    }

                    else if((left.mPlanMobileJob.worflowStatus() == 4 && right.mPlanMobileJob.worflowStatus() != 4) || (left.mPlanMobileJob.getState() == 7 && right.mPlanMobileJob.getState() != 7)){ //Left has status in edit, should be first in list
                        return -1;
                    }
                    else if((left.mPlanMobileJob.worflowStatus() != 4 && right.mPlanMobileJob.worflowStatus() == 4) || (left.mPlanMobileJob.getState() != 7 && right.mPlanMobileJob.getState() == 7)){ //Right has status in edit, should be first in list
                        return 1;
                    }
                }

                return left.mPlanMobileJob.orderNumber().compareTo(right.mPlanMobileJob.orderNumber());
            } else {
                return left.mOrderNumber.compareTo(right.mOrderNumber);
            }
        }
    };

    /**
     * Zip codes are parsed as integers. A missing object address, or a zip that is not a whole
     * number such as "AB12", counts as 0 and sorts with address-less rows ahead of any positive
     * zip. The status rule is applied before the zip comparison.
     */
    static final JobItemComparator ZIP_NUMERIC_COMPARATOR = new JobItemComparator() {
        @Override
        public int compare(JobItem left, JobItem right) {

            if(left.mPlanMobileJob == null || right.mPlanMobileJob == null){
                return 0;
            }

            Integer leftZIP = 0;
            Integer rightZIP = 0;

            try {
                if(left.mPlanMobileJob.getAddressObject() != null){
                    leftZIP = Integer.valueOf(left.mPlanMobileJob.getAddressObject().zipCode());
                }
            } catch (NumberFormatException nfe) {
                leftZIP = 0;
            }

            try {
                if(right.mPlanMobileJob.getAddressObject() != null){
                    rightZIP = Integer.valueOf(right.mPlanMobileJob.getAddressObject().zipCode());
                }
            } catch (NumberFormatException nfe) {
                rightZIP = 0;
            }

            if(PrefUtils.getSortJobByStatus()){
                if((left.mPlanMobileJob.worflowStatus() == 4 || left.mPlanMobileJob.getState() == 7) && (right.mPlanMobileJob.worflowStatus() == 4 || right.mPlanMobileJob.getState() == 7)){
                    return leftZIP.compareTo(rightZIP);
                }
                else if((left.mPlanMobileJob.worflowStatus() == 4 && right.mPlanMobileJob.worflowStatus() != 4) || (left.mPlanMobileJob.getState() == 7 && right.mPlanMobileJob.getState() != 7)){ //Left has status in edit, should be first in list
                    return -1;
                }
                else if((left.mPlanMobileJob.worflowStatus() != 4 && right.mPlanMobileJob.worflowStatus() == 4) || (left.mPlanMobileJob.getState() != 7 && right.mPlanMobileJob.getState() == 7)){ //Right has status in edit, should be first in list
                    return 1;
                }
            }
            return leftZIP.compareTo(rightZIP);
        }
    };

    /**
     * Zip codes compare as strings, so "9000" sorts after "10000". A job without an object address
     * sorts first, and the status rule is applied before the zip comparison in the same way as in
     * the other comparators.
     */
    static final JobItemComparator ZIP_ALPHA_NUMERIC_COMPARATOR = new JobItemComparator() {
        @Override
        public int compare(JobItem left, JobItem right) {

            if (left.mPlanMobileJob == null || right.mPlanMobileJob == null) {
                return 0;
            }

            if(PrefUtils.getSortJobByStatus()){
                if((left.mPlanMobileJob.worflowStatus() == 4 || left.mPlanMobileJob.getState() == 7) && (right.mPlanMobileJob.worflowStatus() == 4 || right.mPlanMobileJob.getState() == 7)){
                    if(left.mPlanMobileJob.getAddressObject() != null && right.mPlanMobileJob.getAddressObject() != null){
                        return left.mPlanMobileJob.getAddressObject().zipCode().compareTo(right.mPlanMobileJob.getAddressObject().zipCode());
                    } else if (left.mPlanMobileJob.getAddressObject() == null) {
                        return -1; //Left first, because is null
                    } else if (right.mPlanMobileJob.getAddressObject() == null) {
                        return 1; //Right first, because is null
                    }
                }
                else if((left.mPlanMobileJob.worflowStatus() == 4 && right.mPlanMobileJob.worflowStatus() != 4) || (left.mPlanMobileJob.getState() == 7 && right.mPlanMobileJob.getState() != 7)){ //Left has status in edit, should be first in list
                    return -1;
                }
                else if((left.mPlanMobileJob.worflowStatus() != 4 && right.mPlanMobileJob.worflowStatus() == 4) || (left.mPlanMobileJob.getState() != 7 && right.mPlanMobileJob.getState() == 7)){ //Right has status in edit, should be first in list
                    return 1;
                }
            }

            if(left.mPlanMobileJob.getAddressObject() != null && right.mPlanMobileJob.getAddressObject() != null){
                return left.mPlanMobileJob.getAddressObject().zipCode().compareTo(right.mPlanMobileJob.getAddressObject().zipCode());
            }
            else if(left.mPlanMobileJob.getAddressObject() == null){
                return -1; //Left first, because is null
            }
            else if(right.mPlanMobileJob.getAddressObject() == null) {
                return 1; //Right first, because is null
            }
            else{
                return 0;
            }
        }
    };

    /**
     * Returns null for placeholder rows made with the order-number-only constructor.
     */
    public PlanMobileJob getmPlanMobileJob() {
        return mPlanMobileJob;
    }

    /**
     * Common type for the four static comparators, so callers can hold any of them through one
     * type.
     */
    abstract static class JobItemComparator implements Comparator<JobItem> {
    }


}
