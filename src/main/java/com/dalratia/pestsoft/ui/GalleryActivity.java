/*
 * Shows a job's picture attachments as swipeable pages with a dot indicator, an action-bar
 * subtitle naming the current picture, and buttons to rotate, redraw or delete it. The
 * mOpenActionMode extra picks one of two modes. In that mode an OpenGalleryPagerAdapter built from
 * the passed ids is shown read-only and the button row is hidden. Otherwise a GalleryPagerAdapter
 * gets its ids from the extra or from the database. init runs once after the views are bound and
 * creates the adapter; onResume, which follows it, reloads that adapter and refreshes the buttons.
 * Pictures taken or picked from the menu go to saveTakenPicture with mMobileJobId and mActionId.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.JobActionAttach;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gallery)
public class GalleryActivity extends ResultReceiverActivity {

    @ViewById(R.id.vp_gallery)
    ViewPager mGalleryPager;
    @ViewById(R.id.ci_galleryindicator)
    CircleIndicator mIndicator;
    @ViewById(R.id.buttons_container)
    LinearLayout mButtonContainer;
    @ViewById(R.id.btn_edit)
    Button btnEdit;
    @ViewById(R.id.btn_delete)
    Button btnDelete;

    /**
     * Together with mActionId this selects which attachments are queried when no id list is
     * passed, and it is handed on when new pictures or drawings are saved.
     */
    @Extra
    String mMobileJobId;
    @Extra
    String mActionId;
    /**
     * When this list arrives as an extra, onResume keeps it as it is; otherwise init and onResume
     * rebuild it from the database query.
     */
    @Extra
    ArrayList<String> mAttachIds;

    /**
     * True gives the read-only mode: only the passed ids are shown, the button row is hidden and
     * both add-picture menu items are removed.
     */
    @Extra
    boolean mOpenActionMode = false;

    /**
     * init creates only one of these two adapters, chosen by mOpenActionMode, and the other stays
     * null.
     */
    GalleryPagerAdapter mAdapter;
    OpenGalleryPagerAdapter mOpenAdapter;
    /**
     * Taken from the Application in onCreate, which runs before init, and used to log a
     * picture-taking click.
     */
    Tracker mTracker;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @AfterViews
    void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.Gallerie));
        }

        if(mOpenActionMode) {
            mOpenAdapter = new OpenGalleryPagerAdapter(this, mAttachIds);
            mButtonContainer.setVisibility(View.GONE);
            mGalleryPager.setAdapter(mOpenAdapter);
            mIndicator.setViewPager(mGalleryPager);
            mOpenAdapter.registerDataSetObserver(mIndicator.getDataSetObserver());
        } else {
            // The database is queried only when no ids were passed; if the query finds nothing,
            // mAttachIds stays null and the adapter starts empty.
            if (mAttachIds == null) {
                List<MobileJobAttach> attaches = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(mMobileJobId, mActionId);
                if (attaches.size() > 0) {
                    mAttachIds = new ArrayList<>();
                    for (MobileJobAttach a : attaches) {
                        mAttachIds.add(a.id());
                    }
                }
            }

            mAdapter = new GalleryPagerAdapter(this, mAttachIds);
            mGalleryPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mGalleryPager);
            // The indicator's observer lets its dots follow count changes, for example after
            // removeEntry drops a page.
            mAdapter.registerDataSetObserver(mIndicator.getDataSetObserver());
        }

        // Called once here because the page listener reports only later page changes, not the
        // first page shown.
        reloadSubtitle();

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                reloadSubtitle();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        };

        mGalleryPager.addOnPageChangeListener(pageListener);
    }

    private void reloadSubtitle() {
        if (getSupportActionBar() != null) {
            // Fallback used when there is no attachment at the current page or its title is empty.
            String title = getString(R.string.KeineBezeichnung);
            if (mOpenActionMode) {
                JobActionAttach attach = mOpenAdapter.getAttachment(mGalleryPager.getCurrentItem());
                if (attach != null) {
                    if (!attach.dataTitle().isEmpty()) {
                        title = attach.dataTitle();
                    }
                }
            } else {
                // getAttachment returns null on an empty adapter, for example after every
                // attachment was deleted, so the fallback title stays.
                MobileJobAttach attach = mAdapter.getAttachment(mGalleryPager.getCurrentItem());

                if (attach != null) {
                    if (!attach.dataTitle().isEmpty()) {
                        title = attach.dataTitle();
                    }
                }
            }

            getSupportActionBar().setSubtitle(title);
        }
    }

    /**
     * Re-reads the attachments on every resume, so pictures added or drawings saved in another
     * activity appear on return. With ids passed as an extra, only those are reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mOpenActionMode) {
            mOpenAdapter.reload();
            mOpenAdapter.notifyDataSetChanged();
        } else {
            List<MobileJobAttach> attaches = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(mMobileJobId, mActionId);
            // An empty query result leaves the previous list in place rather than clearing it.
            if (attaches.size() > 0 && !getIntent().hasExtra(GalleryActivity_.M_ATTACH_IDS_EXTRA)) {
                mAttachIds = new ArrayList<>();
                for (MobileJobAttach a : attaches) {
                    mAttachIds.add(a.id());
                }
            }
            mAdapter.reload(mAttachIds);
            mAdapter.notifyDataSetChanged();

            // With no pages, edit and delete are disabled and dimmed to 30% opacity; when pages
            // exist they are enabled again at full opacity.
            if (mAdapter.getCount() == 0) {
                btnEdit.setEnabled(false);
                btnEdit.setAlpha(0.3f);
                btnDelete.setEnabled(false);
                btnDelete.setAlpha(0.3f);
            } else {
                btnEdit.setEnabled(true);
                btnEdit.setAlpha(1.0f);
                btnDelete.setEnabled(true);
                btnDelete.setAlpha(1.0f);
            }
        }

        reloadSubtitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_gallery_activity, menu);

        // In read-only mode neither way of adding a picture is offered.
        if(mOpenActionMode) {
            MenuItem item = menu.findItem(R.id.action_add_picture);
            if (item != null) {
                item.setVisible(false);
            }
        }

        if(mOpenActionMode) {
            MenuItem item = menu.findItem(R.id.action_open_gallery);
            if (item != null) {
                item.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow only finishes this activity.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_add_picture:
                // The callback receives the path of the new image and stores it against the
                // current job and action.
                startTakePictureIntent(new OnTakePictureResult() {
                    @Override
                    public void onPicture(String imagePath) {
                        saveTakenPicture(mMobileJobId, mActionId, imagePath);
                    }
                });

                // Logs an analytics event with the configured FTP host as category and the current
                // user id in the label.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(PrefUtils.getFTPHost())
                        .setAction("Action Foto Click")
                        .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                        .build());

                return true;

            case R.id.action_open_gallery:
                startPickPictureIntent(new OnTakePictureResult() {
                    @Override
                    public void onPicture(String imagePath) {
                        saveTakenPicture(mMobileJobId, mActionId, imagePath);
                    }
                });
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Click(R.id.btn_rotate)
    void onRotate() {
        MobileJobAttach attach = mAdapter.getAttachment(mGalleryPager.getCurrentItem());
        if (attach == null) {
            return;
        }
        // Rotates the file on disk by 90 degrees. Because the adapter reports POSITION_NONE,
        // notifyDataSetChanged rebuilds every page, so the image is decoded again from the rotated
        // file.
        BitmapUtils.rotateImage(attach.getFilePath(this), 90);
        mAdapter.notifyDataSetChanged();
    }

    @Click(R.id.btn_edit)
    void onEdit() {
        // Only the id is captured for the callback, which looks the attachment up again and saves
        // the new drawing path and title on it.
        final MobileJobAttach attach = mAdapter.getAttachment(mGalleryPager.getCurrentItem());
        final String id = attach.id();

        startDrawingIntent(
                attach.dataFilenameExt(),
                attach.dataTitle(),
                new OnDrawingResult() {
                    @Override
                    public void onDrawing(String path, String title) {
                        MobileJobAttach attach = MobileJobAttach.findById(id);
                        attach.dataFilenameExt(path);
                        attach.dataTitle(title);
                        attach.save();
                    }
                },
                mMobileJobId,
                attach.refKey());
    }

    @Click(R.id.btn_delete)
    void onDelete() {
        // The stored attachment is deleted first and then its page is dropped; both calls read the
        // same current index, because the page is still there when the second one reads it.
        mAdapter.getAttachment(mGalleryPager.getCurrentItem()).delete(this);
        mAdapter.removeEntry(mGalleryPager.getCurrentItem());

        // Closing after the last picture is removed avoids leaving an empty pager.
        if (mAdapter.getCount() == 0) {
            finish();
        }
    }
}
