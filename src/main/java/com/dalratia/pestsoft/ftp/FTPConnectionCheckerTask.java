/*
 * Tests the stored FTP credentials by logging in; when login fails it shows a toast and asks a web
 * service to reinitialise the device, storing the credentials the service returns. Toasts are
 * posted through a Handler on the main looper because doInBackground and the HTTP callbacks run on
 * other threads. doInBackground returns null on every path, so unless cancelled the listener sees
 * completion whether or not the login worked.
 */
package com.dalratia.pestsoft.ftp;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class FTPConnectionCheckerTask extends FTPTask<Void> {

    private Context mContext;
    private Handler mHandler;

    /**
     * When true, a successful login is confirmed with a toast; otherwise success is silent.
     */
    private boolean isManually = false;

    FTPConnectionCheckerTask(Context context) {
        super();
        this.mContext = context;
        this.mHandler = new Handler(context.getMainLooper());
    }

    FTPConnectionCheckerTask(Context context, boolean isManually) {
        this(context);
        this.isManually = isManually;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String loginError = login();
        if (loginError != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.ReinitialisierungNotwendig), Toast.LENGTH_SHORT).show();
                }
            });
            // The request is only enqueued, so doInBackground goes on to disconnect and return
            // before the answer arrives; the reply is handled in the Callback.
            sendReInitRequest(mContext);
        } else if (isManually) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.ReinitialisierenErfolgreich), Toast.LENGTH_SHORT).show();
                }
            });
        }

        try {
            mFTPClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void sendReInitRequest(Context context) {

        String url = HttpUtils.REMOBILEINIT_URL;

        // The transfer password is encrypted with CryptoUtils and sent with the device id and the
        // current FTP host.
        String pass = CryptoUtils.encrypt(PrefUtils.getTransferPassword());

        String deviceId = GeneralUtils.getDeviceId(context);
        String host = PrefUtils.getFTPHost();
        RequestBody body = HttpUtils.getReMobileInitBody(deviceId, pass, host);
        Request request = new Request.Builder().url(url).post(body).build();

        Call call = HttpUtils.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    showError();
                }

                int code = response.code();
                String answer = response.body().string();

                // A 200 with a body is decrypted and handed to onSuccess as a comma-separated
                // credential list; a 200 with an empty body shows the error toast.
                if (code == 200 && answer.isEmpty()) {
                    showError();
                } else if (code == 200 && !answer.isEmpty()) {
                    //Fill ftp credentials
                    onSuccess(CryptoUtils.decrypt(answer));
                }
                response.body().close();
            }
        });
    }

    void showError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.FehlerMeldungAllgemein), Toast.LENGTH_LONG).show();
            }
        });
    }

    void onSuccess(String credentials) {
        // Fields are positional: FTP host, FTP user, FTP password, host URL, transfer password,
        // web service host, web service user and auth key. With fewer than eight fields the ones
        // before the missing index are stored and the rest keep their old values; the success
        // toast is posted in both cases.
        String[] allCredentials = credentials.split(",");

        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.ReinitialisierenErfolgreich), Toast.LENGTH_LONG).show();
                }
            });
            PrefUtils.setFTPHost(allCredentials[0]);
            PrefUtils.setFTPUser(allCredentials[1]);
            PrefUtils.setFTPPassword(allCredentials[2]);
            PrefUtils.setHostUrl(allCredentials[3]);
            PrefUtils.setTransferPassword(allCredentials[4]);
            PrefUtils.setWebserviceHost(allCredentials[5]);
            PrefUtils.setWebserviceUser(allCredentials[6]);
            PrefUtils.setWebserviceAuthKey(allCredentials[7]);
        } catch (IndexOutOfBoundsException e) {
        }

        // Attaches the current FTP host to Crashlytics reports, whether or not it changed above.
        if (PrefUtils.getFTPHost() != null) {
            Crashlytics.setString("host", PrefUtils.getFTPHost());
        }
    }
}
