/*
 * Runs the customer signature screen, where a contact is picked from a spinner, a signature is
 * drawn on a SignaturePad, and the result goes back to the calling screen. init reads the job
 * named by mMobileJobId, sets the toolbar subtitle from it and fills the spinner with the job
 * object's contact addresses. onAddAddress can put an extra name-only contact at the front of that
 * list. onSaveClick writes the signature bitmap to mFile and returns the chosen contact's id and
 * name with RESULT_OK, while back and home return RESULT_CANCELED. Both extras must be set before
 * init runs, because init and onSaveClick read them.
 */
package com.dalratia.pestsoft.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.ObjectContacts;
import com.dalratia.pestsoft.db.ServiceType;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_customer_signature)
public class CustomerSignatureActivity extends ThemeAndLanguageChangeActivity {

    @ViewById(R.id.signature_pad_container)
    RelativeLayout mSignatureContainerLayout;
    @ViewById(R.id.signature_pad)
    SignaturePad mSignaturePad;
    @ViewById(R.id.stored_signature)
    ImageView mStoredSignatureImageView;
    @ViewById(R.id.sp_address)
    Spinner mAddressSpinner;
    @ViewById(R.id.btn_add_address)
    TextView mAddButton;
    @ViewById(R.id.rl_signature_background)
    RelativeLayout mSignatureBackground;

    /**
     * mFile is the path the signature bitmap is written to on save, and mMobileJobId selects the
     * job whose object contacts fill the spinner; both are filled from intent extras before init.
     */
    @Extra
    String mFile;
    @Extra
    String mMobileJobId;

    /**
     * Backs the address spinner; contacts added by the dialog are inserted at position 0, so
     * positions of earlier entries shift by one each time.
     */
    private ArrayAdapter<Address> mAddressAdapter;


    @AfterViews
    void init() {
        // findById may give null; then the subtitle is skipped and object id 0 is used for the
        // contact lookup.
        MobileJob mobileJob = MobileJob.findById(mMobileJobId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle(getResources().getString(R.string.Unterschrift));
            if (mobileJob != null)
                actionBar.setSubtitle(getSubtitle(mobileJob));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        List<Address> addresses = ObjectContacts.getObjectContactAddresses(mobileJob != null ? mobileJob.objectId() : 0);
        mAddressAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_signature, addresses);
        mAddressAdapter.setDropDownViewResource(R.layout.spinner_signature);
        mAddressSpinner.setAdapter(mAddressAdapter);

        // theme id 1 is the black theme
        if (PrefUtils.getThemeId() == 1) {

            mSignatureBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.ThemeBlackSignatureBackground));
        }

        // Tints the add button's drawable with the theme's secondary colour so it matches the
        // active theme.
        UiUtils.setTextViewDrawableColor(mAddButton, PrefUtils.getThemeSecondaryColorId(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.customer_signature_menu, menu);
        // The inflated menu supplies the save and clear actions that onOptionsItemSelected
        // dispatches.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save_button:
                onSaveClick();
                return true;
            case R.id.clear_button:
                onClearClick();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Click(R.id.btn_add_address)
    void onAddAddress() {

        View editTextView = LayoutInflater.from(this).inflate(R.layout.signature_name_dialog, null);

        final TextInputLayout firstNamePref = (TextInputLayout) editTextView.findViewById(R.id.til_firstname);
        final TextInputLayout lastNamePref = (TextInputLayout) editTextView.findViewById(R.id.til_lastname);

        // Each field gets its own filter built for its own TextInputLayout.
        firstNamePref.getEditText().setFilters(new InputFilter[]{UiUtils.getInputFilter(this, firstNamePref)});
        lastNamePref.getEditText().setFilters(new InputFilter[]{UiUtils.getInputFilter(this, lastNamePref)});

        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.DefaultTheme_DialogAlert)
                .setTitle(R.string.Name)
                .setView(editTextView)
                .setPositiveButton(R.string.Speichern, null)
                .setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // the positive button listener is set here so the dialog stays open on invalid input
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String firstName = firstNamePref.getEditText().getText().toString();
                        String lastName = lastNamePref.getEditText().getText().toString();

                        // Only the last name is required; an empty first name is accepted.
                        if (lastName.isEmpty())
                            lastNamePref.setError(getResources().getString(R.string.UngueltigeEingabe));

                        // The contact is accepted only when neither layout shows an error, whether
                        // set just above or earlier by anything else.
                        if (lastNamePref.getError() == null && firstNamePref.getError() == null) {

                            // A contact made here gets id -1, and that id is what onSaveClick
                            // returns as addressId if it is selected.
                            Address contact = new Address(-1);
                            contact.nameFirst(firstName);
                            contact.nameLast(lastName);
                            // Inserting at 0 and selecting 0 makes the new contact the current
                            // choice at once.
                            mAddressAdapter.insert(contact, 0);
                            mAddressSpinner.setSelection(0);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {

        // An empty intent with RESULT_CANCELED tells the caller no signature was saved.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    void onClearClick() {

        mSignaturePad.clear();
    }

    void onSaveClick() {

        // The position is INVALID_POSITION when the spinner has no entries, as when the object has
        // no contacts and none was added; an info dialog is shown and nothing is saved.
        if (mAddressSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), getResources().getString(R.string.KeinKontakt));
            return;
        }

        Address address = mAddressAdapter.getItem(mAddressSpinner.getSelectedItemPosition());

        if (address == null)
            return;

        Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
        // The bitmap is written to mFile before the result is set, so the caller can read the file
        // once it gets RESULT_OK.
        BitmapUtils.saveScaledImage(mFile, signatureBitmap);

        // Last name comes first: nameLast "Doe" with an empty nameFirst gives "Doe " with a
        // trailing space.
        String contactName = address.nameLast() + " " + address.nameFirst();

        Intent intent = new Intent();
        // The caller reads these two extras; addressId is -1 for a contact typed into the dialog.
        intent.putExtra("addressId", address.id());
        intent.putExtra("address", contactName);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Builds "<date> <service type> <add-on type>, <company>, <zip> <city>, <street> <number>,
     * #<order number>"; the service and address parts are dropped when empty, and the date and
     * order number are always present.
     */
    String getSubtitle(MobileJob job) {

        String ret = DateUtils.format(job.orderDateExecuted());

        ServiceType serviceTypePlanned = job.getServiceTypePlanned();
        ServiceTypeAdd serviceTypeAddPlanned = job.getServiceTypeAddPlanned();

        String serviceType = "";
        if (serviceTypePlanned != null)
            serviceType = serviceTypePlanned.typeName();
        if (serviceTypeAddPlanned != null)
            serviceType += " " + serviceTypeAddPlanned.typeName();

        Address addressObject = job.getAddressObject();
        String addressStr = "";

        if (addressObject != null) {
            addressStr = addressObject.company1() + ", " + addressObject.zipCode() + " " +
                    addressObject.city() + ", " + addressObject.adress1();
            // The house number is appended only when it is non-empty, so no stray space is left
            // after the street.
            if (!addressObject.adress1Nr().isEmpty())
                addressStr += " " + addressObject.adress1Nr();
        }

        if (!serviceType.isEmpty())
            ret = ret + " " + serviceType;
        if (!addressStr.isEmpty())
            ret = ret + ", " + addressStr;

        ret = ret + ", #" + job.orderNumber();

        return ret;
    }
}
