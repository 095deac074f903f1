/*
 * Shows device, OS, database and app version details on an about screen, and offers three actions:
 * a run of taps that opens a hidden signatures list, a link to the privacy screen, and a download
 * of the PDF manual for the current UI language. Downloading runs in this order:
 * onDocumentationClick builds the URL, download prepares mProgressDialog and starts a DownloadFile
 * task, the task streams the response into a new file, and onPostExecute either passes the file to
 * view or shows a failure toast. mProgressDialog is shared between the activity and the task, and
 * mCount carries the tap count between clicks.
 */
package com.dalratia.pestsoft.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tom_roush.pdfbox.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_impressum)
public class ImpressumActivity extends ThemeAndLanguageChangeActivity
{
	@ViewById(R.id.tv_imp_device_id)
	TextView mDeviceIdTextView;

	@ViewById(R.id.tv_imp_os_version)
	TextView mOSVersionTextView;

	@ViewById(R.id.tv_imp_db_version)
	TextView mDbVersionTextView;

	@ViewById(R.id.tv_imp_app_version)
	TextView mAppVersionTextView;
	/**
	 * Assigned in init; both click handlers send analytics events through it, so they rely on init
	 * having run first.
	 */
	Tracker mTracker;

	/**
	 * Number of taps on the support-info view so far; it goes back to zero on resume and after the
	 * hidden menu opens.
	 */
	private int mCount = 0;
	/**
	 * Replaced by each download call, then shown, fed and dismissed by the DownloadFile task that
	 * call starts.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resetting here means the taps must all happen in one visit; leaving the screen and
		// coming back starts the count again.
		mCount = 0;
	}

	@AfterViews
	void init()
	{
		mDeviceIdTextView.setText(GeneralUtils.getDeviceId(this));
		mOSVersionTextView.setText(Build.VERSION.RELEASE);
		mDbVersionTextView.setText(String.valueOf(Database.DATABASE_VERSION));
		// The app version is a fixed string here rather than being read from the package.
		mAppVersionTextView.setText("1.6.30");

		mTracker = ((Application) getApplication()).getDefaultTracker();

		final Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		// getSupportActionBar can return null, so the bar is only configured when one exists.
		if (ab != null)
		{
			// The empty title keeps the default activity label out of the toolbar, leaving the up
			// arrow as the way back, which onOptionsItemSelected handles as finish.
			ab.setTitle("");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowCustomEnabled(false);

			ab.setElevation(0);
		}
	}

	@Click(R.id.tv_supp_inf)
	void onSecretClick()
	{
		// Worked count: mCount starts at 0 and taps one to five raise it to 5, so the sixth tap
		// sends the event, opens the list and resets the count.
		if (mCount == 5)
		{
			mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).setAction("Secret Picture Menu Opened").setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());

			SignaturesListActivity_.intent(this).start();
			mCount = 0;
		}
		else
			mCount++;
	}

	@Click(R.id.tv_more_inf)
	void onMoreInfoClick()
	{
		mTracker.send(new HitBuilders.EventBuilder().setCategory(PrefUtils.getFTPHost()).setAction("Privacy Screen Click").setLabel("UserId: " + PrefUtils.getCurrentUserId()).build());
		PrivacyActivity_.intent(this).start();
	}

	@Click(R.id.btn_documentation)
	void onDocumentationClick()
	{
		String lang = PrefUtils.getUILanguage();

		// The language value is inserted as is, so a value of "de" would request
		// manual_mobil_de.pdf.
		download("https://www.docs-portal.example/documents/customers/manual_mobil_" + lang + ".pdf");
	}

	public void download(String url)
	{
		// The dialog uses a determinate horizontal style so the bar can show bytes received; it is
		// only shown later, in the task's onPreExecute.
		mProgressDialog = new android.app.ProgressDialog(this, R.style.DefaultTheme_DialogAlert);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(getString(R.string.Download));
		new DownloadFile().execute(url);
	}

	public void view(File file)
	{
		// A file Uri is passed to a chooser; NO_HISTORY keeps the viewer out of the back stack,
		// and with no PDF handler installed a toast appears instead of a crash.
		Uri path = Uri.fromFile(file);
		Intent objIntent = new Intent(Intent.ACTION_VIEW);
		objIntent.setDataAndType(path, "application/pdf");
		objIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try
		{
			startActivity(Intent.createChooser(objIntent, getResources().getString(R.string.PDF)));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
		}
	}

	private class DownloadFile extends AsyncTask<String, Integer, File>
	{
		/**
		 * Read buffer size: 1024 * 1024 = 1,048,576 bytes per read.
		 */
		private static final int MEGABYTE = 1024 * 1024;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected File doInBackground(String... params)
		{
			String url = params[0];

			// A random UUID name means each download writes a new file and never overwrites an
			// earlier one.
			String fileName = UUID.randomUUID().toString() + ".pdf";

			File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			HttpURLConnection urlConnection = null;
			InputStream in = null;
			FileOutputStream fileOutput = null;
			try
			{
				URL urly = new URL(url);
				urlConnection = (HttpURLConnection) urly.openConnection();

				urlConnection.connect();

				in = urlConnection.getInputStream();
				// The content length becomes the bar's maximum and each chunk adds its byte count,
				// so a 3,000,000-byte body ends with the progress exactly at the maximum.
				int fileLength = urlConnection.getContentLength();

				mProgressDialog.setMax(fileLength);

				fileOutput = new FileOutputStream(file);

				byte[] b = new byte[MEGABYTE];
				int bufferLength;

				// read returns -1 at end of stream, which ends the loop.
				while ((bufferLength = in.read(b)) > 0)
				{
					fileOutput.write(b, 0, bufferLength);
					mProgressDialog.incrementProgressBy(bufferLength);
				}
				fileOutput.close();

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// Each failure deletes the partly written file and returns null, which
				// onPostExecute reports as a failed download.
				file.delete();
				return null;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				file.delete();
				return null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				file.delete();
				return null;
			}
			finally
			{
				// Runs on success and on failure alike, so the streams are closed and the
				// connection released either way.
				IOUtils.closeQuietly(fileOutput);
				IOUtils.closeQuietly(in);
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			// The file is returned only when the download completed; a caught error returns null.
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file)
		{
			super.onPostExecute(file);
			// The dialog is dismissed before a viewer opens or the failure toast appears.
			mProgressDialog.dismiss();
			if (file != null)
				view(file);
			else
				Toast.makeText(ImpressumActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
		}
	}
}
