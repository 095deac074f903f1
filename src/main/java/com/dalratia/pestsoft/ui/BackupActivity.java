/*
 * Screen with one button that uploads a database backup and reports the outcome. onBackup passes
 * an exportable database to DatabaseBackupTask and runs the task under a ProgressDialog. The
 * listener turns the task's outcome into a message for the user and an analytics event. init must
 * run before a click is handled, because the listener sends events through mTracker.
 */
package com.dalratia.pestsoft.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.ftp.DatabaseBackupTask;
import com.dalratia.pestsoft.ftp.ResultListener;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_backup)
public class BackupActivity extends ThemeAndLanguageChangeActivity {

  /**
   * Set in init from the application's default tracker; used by every outcome branch.
   */
  Tracker mTracker;

  @AfterViews
  void init() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setTitle(R.string.Backup);
    }
    mTracker = ((Application) this.getApplication()).getDefaultTracker();
  }

  @Click(R.id.btn_backup)
  void onBackup() {
    final DatabaseBackupTask task = new DatabaseBackupTask(Database.getInstance().createExportable());
    final ProgressDialog dialog = new ProgressDialog(BackupActivity.this, getString(R.string.BackupErstellen), task);
    dialog.setResultListener(new ResultListener() {
      @Override
      public void onResult(String error, String result) {
        if (error != null) {
          // A host lookup failure is shown as having no network, in a snackbar anchored on the
          // button. Any other error shows its full text in a dialog.
          if (error.contains("Unable to resolve host")) {
            UiUtils.showErrorSnackbar(findViewById(R.id.btn_backup), getResources().getString(R.string.KeinNetz));
          } else {
            UiUtils.showInfoDialog(BackupActivity.this,
              getResources().getString(R.string.BackupCreateFehler),
              getResources().getString(R.string.FehlerAufgetreten) + " " + error);
          }
          // Every outcome event uses the FTP host as its category and the user id as its label, so
          // events can be grouped per server and user.
          mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(PrefUtils.getFTPHost())
            .setAction("Backup Error")
            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
            .build());
        } else if (result != null) {
          Toast.makeText(BackupActivity.this, R.string.BackupAbgebrochen, Toast.LENGTH_LONG).show();
          mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(PrefUtils.getFTPHost())
            .setAction("Backup Canceled")
            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
            .build());
        } else {
          Toast.makeText(BackupActivity.this, R.string.BackupOk, Toast.LENGTH_LONG).show();
          mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(PrefUtils.getFTPHost())
            .setAction("Backup Success")
            .setLabel("UserId: " + PrefUtils.getCurrentUserId())
            .build());
        }
      }
    });
    dialog.start();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar's up arrow closes this screen.
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
