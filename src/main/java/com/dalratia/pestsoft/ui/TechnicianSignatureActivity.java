/*
 * Lets the current user draw a signature, shows an already stored one in place of the pad, and on
 * save stores the image and uploads it. init runs once the views are bound: it loads the user's
 * EmployeeSignature record and its bitmap. mSignatureAvailable is set there or on the first save,
 * and it decides whether clearing swaps back to the pad and whether a new file name is made.
 * onSaveClick saves the record, writes the bitmap to the record's file path and runs a
 * FileUploader in a ProgressDialog. Only after that upload ends with neither error nor cancel
 * reason does the same dialog run a DatabaseExporterTask for the record.
 */
package com.dalratia.pestsoft.ui;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.EmployeeSignature;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.ftp.DatabaseExporterTask;
import com.dalratia.pestsoft.ftp.FileUploader;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_technician_signature)
public class TechnicianSignatureActivity extends ThemeAndLanguageChangeActivity {

	/**
	 * True once a stored or saved signature exists for this user; it keeps later saves on the same
	 * file name and makes a clear show the pad again instead of disabling the buttons.
	 */
	private boolean mSignatureAvailable = false;

	@ViewById(R.id.signature_pad)
	SignaturePad 			mSignaturePad;

	@ViewById(R.id.clear_button)
	Button 					mClearButton;
	@ViewById(R.id.save_button)
	Button 					mSaveButton;
	@ViewById(R.id.stored_signature)
	ImageView 				mStoredSignatureImageView;
	@ViewById(R.id.signature_pad_container)
	RelativeLayout 			mSignatureContainerLayout;

	@ViewById(R.id.signature_layout)
	LinearLayout 			mSignatureLayout;

	@ViewById(R.id.ll_signature_background)
	LinearLayout 			mSignatureBackground;
	
	/**
	 * Current user's record, loaded in init or created on the first save; null until one of those
	 * happens.
	 */
	EmployeeSignature mSignature;

	/**
	 * Called from onViewChanged after the fields are bound. If the record exists but its image
	 * fails to load, the pad stays shown and nothing is marked available.
	 */
	@AfterViews
	void init() {

		Toolbar tbToolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		setSupportActionBar(tbToolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.Unterschrift));
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0);
		}

		// Looked up by the current user id as text, the same key used when a record is created in
		// onSaveClick.
		mSignature = EmployeeSignature.findById(String.valueOf(PrefUtils.getCurrentUserId()));
		if (mSignature != null) {
			Bitmap storedSignature = BitmapUtils.loadImage(mSignature.getFilePath(this));
			if (storedSignature != null) {
				mSignatureAvailable = true;
				// Stored signature replaces the pad; clear is enabled so the user can get back to
				// the pad and sign again.
				mSignatureContainerLayout.setVisibility(View.GONE);
				mStoredSignatureImageView.setImageBitmap(storedSignature);
				mStoredSignatureImageView.setVisibility(View.VISIBLE);
				mClearButton.setEnabled(true);
			}
		}

		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				mSaveButton.setEnabled(true);
				mClearButton.setEnabled(true);
			}

			// With a stored signature, clearing swaps the stored image back to an empty pad and
			// leaves the buttons as they are; without one, nothing is left to save or clear.
			@Override
			public void onClear() {
				if (mSignatureAvailable) {
					mStoredSignatureImageView.setVisibility(View.GONE);
					mSignatureContainerLayout.setVisibility(View.VISIBLE);
				} else {
					mSaveButton.setEnabled(false);
					mClearButton.setEnabled(false);
				}
			}
		});

		// Only theme id 1 gets its own signature background colour; other themes keep the layout's
		// background.
		if(PrefUtils.getThemeId() == 1) {
			mSignatureBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.ThemeBlackSignatureBackground));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// back button
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Click(R.id.clear_button)
	void onClearClick() {
		mSignaturePad.clear();
	}

	@Click(R.id.save_button)
	void onSaveClick() {
		// Disabled at once so a second tap can't start another upload; onSigned re-enables it
		// after a new stroke.
		mSaveButton.setEnabled(false);
		Bitmap bitmap = mSignaturePad.getSignatureBitmap();

		// First save only: creates the record if none was loaded, marks it for export as UPDATE,
		// and names the file with an upper-case random UUID plus ".jpg". Later saves overwrite
		// that same file.
		if (!mSignatureAvailable) {
			if (mSignature == null) {
				mSignature = new EmployeeSignature(String.valueOf(PrefUtils.getCurrentUserId()));
				mSignature.actionType(ExportActionType.UPDATE);
			}
			mSignature.customerSignatureFilename(UUID.randomUUID().toString().toUpperCase() + ".jpg");
			mSignatureAvailable = true;
		}
		// Timestamp and time zone are refreshed on every save, not only the first.
		mSignature.dateTime(DateUtils.now("yyyy-MM-dd HH:mm:ss"));
		mSignature.timeZone(DateUtils.TIMEZONE);
		mSignature.save();
		
		// The scaled image is written before the uploader is built with this path.
		final String filePath = mSignature.getFilePath(this);
		BitmapUtils.saveScaledImage(filePath, bitmap);

		final FileUploader uploader = new FileUploader(filePath);
		final ProgressDialog uploadProgressDialog = new ProgressDialog(this, getString(R.string.Upload), uploader);
		// Kept open after the upload so the same dialog can run the export step.
		uploadProgressDialog.setDismissOnCompletion(false);
		uploadProgressDialog.setResultListener(new ResultListener() {
			@Override
			public void onResult(String errorMessage, String cancelReason) {
				if (errorMessage != null) {
					// A host-resolution failure is shown as a short no-network snackbar; any other
					// error text goes into a dialog.
					if (errorMessage.contains("Unable to resolve host")) {
						UiUtils.showErrorSnackbar(mSignatureLayout, getResources().getString(R.string.KeinNetz));
					} else {
						UiUtils.showInfoDialog(TechnicianSignatureActivity.this, getResources().getString(R.string.Fehler),
								getResources().getString(R.string.FehlerAufgetreten) + " " + errorMessage);
					}
				} else if (cancelReason != null) {
					Toast.makeText(TechnicianSignatureActivity.this, R.string.Abgebrochen, Toast.LENGTH_LONG).show();
				} else {

					// Upload succeeded: the dialog is retitled and allowed to close, and its
					// listener is replaced before startTask so the export result reaches the new
					// listener.
					uploadProgressDialog.setTitle(getResources().getString(R.string.Unterschrift) + " "
							+ getResources().getString(R.string.Upload));
					uploadProgressDialog.setDismissOnCompletion(true);

					// Export the signature record
					DatabaseExporterTask task = new DatabaseExporterTask(EmployeeSignature.createExportable(mSignature));
					uploadProgressDialog.setResultListener(new ResultListener() {
						@Override
						public void onResult(String errorMessage, String cancelReason) {
							// Export errors go to a dialog titled with the Abgebrochen string,
							// with a host-resolution failure reworded as the no-network text.
							if (errorMessage != null) {
								// clear message in case of "Host not found"
								if (errorMessage.contains("Unable to resolve host")) {
									errorMessage = getString(R.string.KeinNetz);
								}
								UiUtils.showInfoDialog(TechnicianSignatureActivity.this, getResources().getString(R.string.Abgebrochen),
										getResources().getString(R.string.FehlerAufgetreten) + " " + errorMessage);
							} else if (cancelReason != null) {
								Toast.makeText(TechnicianSignatureActivity.this, R.string.ImportAbbruch, Toast.LENGTH_LONG).show();
							}
						}
					});
					uploadProgressDialog.startTask(task);
				}
			}
		});
		uploadProgressDialog.start();

		// update UI
		mSignatureContainerLayout.setVisibility(View.GONE);
		mStoredSignatureImageView.setImageBitmap(bitmap);
		mStoredSignatureImageView.setVisibility(View.VISIBLE);
	}
}
