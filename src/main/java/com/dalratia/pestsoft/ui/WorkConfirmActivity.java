/*
 * init() sets up the toolbar and an empty string adapter, then calls reload(). reload() rebuilds
 * both the adapter and mAttachments from the job's attachment rows. Adding goes through the system
 * document picker. onDocumentPicked copies the chosen content into a file named by a fresh UUID,
 * saves a new row and reloads. A long press asks for confirmation before deleting that row and
 * reloading.
 */
package com.dalratia.pestsoft.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJobAttachment;
import com.dalratia.pestsoft.db.MobileJobAttachmentSchema;
import com.dalratia.pestsoft.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * The work confirmations of one mobile job: documents (a scanned or photographed confirmation
 * sheet) picked from the device, copied into the documents folder and stored as
 * mobilejobattachment rows of category WORKCONFIRMATION, which travel with the job on upload.
 * A long press marks one as deleted.
 */
@EActivity(R.layout.activity_work_confirm)
public class WorkConfirmActivity extends ThemeAndLanguageChangeActivity {

    /**
     * Matched by the result dispatch in the subclass, which passes the result to onDocumentPicked.
     */
    static final int REQUEST_PICK_DOCUMENT = 1;

    /**
     * Filled from the launching intent before init() runs. reload() uses it to pick the job's
     * attachments and each new attachment is stored with it.
     */
    @Extra
    String mMobileJobId;

    @ViewById(R.id.lv_work_confirm)
    ListView mListView;

    @ViewById(R.id.tv_no_entries)
    TextView mNoEntriesTextView;

    /**
     * Kept parallel to mAdapter: index i of this list is the attachment shown at list position i,
     * which onItemLongClick relies on.
     */
    private final List<MobileJobAttachment> mAttachments = new ArrayList<>();

    private ArrayAdapter<String> mAdapter;

    @AfterViews
    void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.Arbeitsbestaetigung));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        reload();
    }

    /**
     * Both lists are cleared and refilled in the same loop, keeping their positions aligned.
     */
    void reload() {
        mAttachments.clear();
        mAdapter.clear();
        for (MobileJobAttachment attachment : MobileJobAttachment.getAttachmentsForMobileJob(mMobileJobId)) {
            // Rows without a category are skipped, as are rows of any other category.
            if (attachment.categoryType() != null && attachment.categoryType()
                    == MobileJobAttachmentSchema.CategoryType.WORKCONFIRMATION.value()) {
                mAttachments.add(attachment);
                mAdapter.add(attachment.description());
            }
        }
        mNoEntriesTextView.setVisibility(mAttachments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.btn_add_work_confirm)
    void onAddClick() {
        // Any MIME type is accepted. CATEGORY_OPENABLE limits the choice to content that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent,
                getResources().getString(R.string.Arbeitsbestaetigung)), REQUEST_PICK_DOCUMENT);
    }

    @OnActivityResult(REQUEST_PICK_DOCUMENT)
    void onDocumentPicked(int resultCode, Intent data) {
        // Cancelling the picker or getting no URI back does nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String name = getDisplayName(uri);
        // Keeps the text from the last dot onward as the extension. For example "scan.pdf" has its
        // dot at index 4, giving ".pdf", so the file becomes the uppercase UUID plus ".pdf".
        // "report.tar.gz" keeps only ".gz". A name with no dot, or an empty name, gets no
        // extension.
        int dot = name.lastIndexOf('.');
        String filename = UUID.randomUUID().toString().toUpperCase() + (dot >= 0 ? name.substring(dot) : "");

        // The filename is set before getFilePath is asked for the destination file.
        MobileJobAttachment attachment = new MobileJobAttachment(null);
        attachment.filename(filename);
        File file = new File(attachment.getFilePath(this));
        // The result of mkdirs is not checked, so an existing folder is simply reused.
        file.getParentFile().mkdirs();
        // Both streams are closed by try-with-resources. A null input stream shows up as the
        // NullPointerException caught below.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            // On a failed copy the partial file is removed, an error dialog shows the exception
            // message, and no row is saved.
            file.delete();
            UiUtils.showInfoDialog(this, getResources().getString(R.string.Fehler),
                    getResources().getString(R.string.FehlerAufgetreten) + " " + e.getMessage());
            return;
        }
        // The row's fields are set and saved only after the copy has finished without an
        // exception.
        attachment.actionType(ExportActionType.UPDATE);
        attachment.mobileJobId(mMobileJobId);
        attachment.description(name);
        attachment.categoryType(MobileJobAttachmentSchema.CategoryType.WORKCONFIRMATION.value());
        attachment.save();
        reload();
    }

    @ItemLongClick(R.id.lv_work_confirm)
    void onItemLongClick(int position) {
        // position indexes mAttachments directly, which holds only because reload keeps it aligned
        // with the adapter.
        final MobileJobAttachment attachment = mAttachments.get(position);
        new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert)
                .setTitle(R.string.Info)
                .setMessage(attachment.description())
                .setPositiveButton(R.string.Loeschen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reload() after delete() rebuilds the list from the stored rows.
                        attachment.delete();
                        reload();
                    }
                })
                .setNegativeButton(R.string.Abbrechen, null)
                .show();
    }

    /**
     * Tries the provider's DISPLAY_NAME for content URIs and falls back to the URI's last path
     * segment. The result is "" rather than null, so the caller can run lastIndexOf on it without
     * a check.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name != null ? name : "";
    }
}
