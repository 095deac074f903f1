/*
 * Shows extra information for one plan-mobile job, loaded from a SOAP web service. On start it
 * asks, for each of four document types, whether a document exists and shows or hides the matching
 * row, and it separately fetches an HTML info text into tvInfo. Tapping a row asks for that
 * document's PDF as Base64, writes it to a temp file and opens it through a chooser. DocumentTask
 * and OnlineInfoTask build their requests the same way (same endpoint, a SOAP 1.1 envelope and a
 * Basic authorization header), and both use llInfo as a busy indicator that is shown before the
 * request and hidden after it.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@EActivity(R.layout.activity_info)
public class InfoActivity extends ThemeAndLanguageChangeActivity
{
	/**
	 * Serves as both the namespace of the request element and, through SOAP_ACTION, the SOAP
	 * action header.
	 */
	private static final String NAMESPACE = "urn:microsoft-dynamics-schemas/codeunit/XMLRequestHub";
	private static final String SOAP_ACTION = NAMESPACE;
	private static final String METHOD_NAME_DOCUMENTS = "GetJobTaskDocuments";
	private static final String METHOD_NAME_ONLINE_INFO = "GetJobTaskOnlineInfo";
	/**
	 * Filled from the launching intent's extras; used for the toolbar title and as jobTaskId in
	 * every request.
	 */
	@Extra
	Integer mPlanMobileJobId;
	@ViewById(R.id.ll_info)
	LinearLayout llInfo;
	@ViewById(R.id.tv_info)
	TextView tvInfo;
	@ViewById(R.id.ll_historical_doc)
	LinearLayout llHistoricalDoc;
	@ViewById(R.id.ll_object_doc)
	LinearLayout llObjectDoc;
	@ViewById(R.id.ll_project_doc)
	LinearLayout llProjectDoc;
	@ViewById(R.id.ll_mobile_project_doc)
	LinearLayout llMobileProjectDoc;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void init()
	{
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// The title joins the ZusatzInfo text with the order number of the job looked up by
			// mPlanMobileJobId.
			getSupportActionBar().setTitle(getString(R.string.ZusatzInfo) + " " + PlanMobileJob.findById(mPlanMobileJobId).orderNumber());
		}

		Application app = (Application) getApplication();
		// The first argument is the document type (1 historical, 2 object, 3 project, 4 mobile
		// project) and the second argument 1 asks only whether the document exists. On AsyncTask's
		// default serial executor these run one after another.
		new DocumentTask().execute(1, 1);
		new DocumentTask().execute(2, 1);
		new DocumentTask().execute(3, 1);
		new DocumentTask().execute(4, 1);

		new OnlineInfoTask().execute();
	}

	@Click(R.id.ll_historical_doc)
	public void onHistoricalDocClicked()
	{
		// A second argument of 0 asks for the PDF content rather than an existence check.
		new DocumentTask().execute(1, 0);
	}

	@Click(R.id.ll_object_doc)
	public void onObjectDocClicked()
	{
		new DocumentTask().execute(2, 0);
	}

	@Click(R.id.ll_project_doc)
	public void onProjectDocClicked()
	{
		new DocumentTask().execute(3, 0);
	}

	@Click(R.id.ll_mobile_project_doc)
	public void onMobileProjectDocClicked()
	{
		new DocumentTask().execute(4, 0);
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

	private class DocumentTask extends AsyncTask<Integer, Void, String[]>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			llInfo.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(Integer... params)
		{

			// The host is concatenated directly, so it must supply the trailing slash before
			// Codeunit.
			String URL = PrefUtils.getWebserviceHost() + "Codeunit/XMLRequestHub";
			// Layout of the result: [0] is the document type, [1] is the mode flag (1 check, 0
			// fetch), and [2] is the response text, which stays null if nothing usable came back.
			String[] result = new String[3];
			result[0] = params[0] + "";
			result[1] = params[1] + "";

			try
			{
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_DOCUMENTS);

				request.addProperty("jobTaskId", mPlanMobileJobId);
				request.addProperty("employeeId", PrefUtils.getCurrentUserId());
				request.addProperty("documentType", params[0]);
				// Only a mode of 1 sends true; any other value, including 0, sends false.
				request.addProperty("testExistsOnly", params[1] == 1);
				request.addProperty("pDFBase64String", "");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				// Switches ksoap2 to its .NET-style serialization of the request.
				envelope.dotNet = true;

				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				// Create the custom headers
				List headerList = new ArrayList();
				// The Basic credential is "user:key" in Base64; NO_WRAP keeps the header value on
				// one line, since a wrapped value would break the header.
				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString((PrefUtils.getWebserviceUser() + ":" + PrefUtils.getWebserviceAuthKey()).getBytes(), Base64.NO_WRAP)));

				androidHttpTransport.call(SOAP_ACTION, envelope, headerList);

				// If the vector holds several SoapPrimitive entries, the last one wins, and
				// entries of other types are ignored.
				if (envelope.getResponse() instanceof Vector)
				{
					Vector<Object> vec = (Vector<Object>) envelope.getResponse();

					for (Object obj : vec)
					{
						if (obj instanceof SoapPrimitive)
						{
							SoapPrimitive response = (SoapPrimitive) obj;

							if (response != null)
								result[2] = response.toString();
						}
					}
				}
				else
					UiUtils.showErrorSnackbar(llInfo, getResources().getString(R.string.KeineInfo));
			}
			catch (SoapFault soapFault)
			{
				soapFault.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Only a host-resolution failure gets a snackbar; every other I/O error is just
				// logged.
				if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host"))
				{
					UiUtils.showErrorSnackbar(llInfo, getResources().getString(R.string.KeinNetz));

				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

			// The array is returned even after a failure; with [2] still null, onPostExecute skips
			// both branches and only hides the indicator.
			return result;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);

			// Mode 0 with data opens the PDF; any other case with data is an existence answer that
			// toggles a row.
			if (result[1].equals("0") && result[2] != null)
				try
				{
					// Each type has one temp file, for example type 3 gives temp_3.pdf, and it is
					// overwritten on every fetch because append is false.
					File file = new File(getExternalFilesDir("PDF"), "temp_" + result[0] + ".pdf");

					byte[] pdfAsBytes = Base64.decode(result[2], 0);

					FileOutputStream os;
					os = new FileOutputStream(file, false);
					try
					{
						os.write(pdfAsBytes);
						os.flush();
					}
					finally
					{
						os.close();
					}

					Intent target = new Intent(Intent.ACTION_VIEW);

					target.setDataAndType(Uri.fromFile(file), "application/pdf");

					// Lets the chosen viewer read the file behind the Uri.
					target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					startActivity(Intent.createChooser(target, InfoActivity.this.getResources().getString(R.string.PDF)));

					// The log line carries the full Base64 payload along with the type and mode.
					Log.i(InfoActivity.class.getName(), "Response: " + result[0] + " " + result[1] + " " + result[2]);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			else if (result[2] != null)
				switch (result[0])
				{
					case "1":
						// Only the exact text "true" shows the row; "false", "True" or any other
						// text hides it.
						llHistoricalDoc.setVisibility(result[2].equals("true") ? View.VISIBLE : View.GONE);
						break;
					case "2":
						llObjectDoc.setVisibility(result[2].equals("true") ? View.VISIBLE : View.GONE);
						break;
					case "3":
						llProjectDoc.setVisibility(result[2].equals("true") ? View.VISIBLE : View.GONE);
						break;
					case "4":
						llMobileProjectDoc.setVisibility(result[2].equals("true") ? View.VISIBLE : View.GONE);
						break;
				}

			// Runs after every task, including failed ones, so the indicator never stays on from
			// this task.
			llInfo.setVisibility(View.GONE);
		}
	}

	private class OnlineInfoTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			llInfo.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params)
		{

			String URL = PrefUtils.getWebserviceHost() + "Codeunit/XMLRequestHub";

			try
			{
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_ONLINE_INFO);

				request.addProperty("jobTaskId", mPlanMobileJobId);
				request.addProperty("employeeId", PrefUtils.getCurrentUserId());

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				envelope.dotNet = true;

				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				// Create the custom headers
				List headerList = new ArrayList();
				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString((PrefUtils.getWebserviceUser() + ":" + PrefUtils.getWebserviceAuthKey()).getBytes(), Base64.NO_WRAP)));

				androidHttpTransport.call(SOAP_ACTION, envelope, headerList);

				// Only a single primitive response counts as info text; any other shape shows the
				// no-info snackbar.
				if (envelope.getResponse() instanceof SoapPrimitive)
				{
					SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

					if (response != null)
						return response.toString();
				}
				else
					UiUtils.showErrorSnackbar(llInfo, getResources().getString(R.string.KeineInfo));
			}
			catch (SoapFault soapFault)
			{
				soapFault.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host"))
				{
					UiUtils.showErrorSnackbar(llInfo, getResources().getString(R.string.KeinNetz));

				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}

			// Reached on every failure path, so onPostExecute always receives a non-null string.
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			llInfo.setVisibility(View.GONE);

			// The response is rendered as HTML; an empty string simply leaves the view blank.
			tvInfo.setText(Html.fromHtml(result));
		}
	}
}
