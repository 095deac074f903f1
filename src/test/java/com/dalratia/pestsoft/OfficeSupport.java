package com.dalratia.pestsoft;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.ftp.DatabaseImporter;
import com.dalratia.pestsoft.ftp.ProgressListener;
import com.dalratia.pestsoft.ftp.Task;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.nio.file.Files;
import java.nio.file.Paths;

import office.OfficeServer;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the office backend replacement (stubs/office) started once per JVM on free
 * loopback ports, and the device registered with it and loaded with its data as the app does.
 */
public final class OfficeSupport {

    public static final String INSTALLATION_NUMBER = "4711";
    public static final String PASSWORD = "Nordhafen-24";
    /** The technician with plan jobs: 1001 new (state 5), 1002 confirmed (13), 1003 in work (7). */
    public static final int USER_ID = 7;
    public static final String USER_PIN = "1234";
    /** May dispose; also a worker of job 1001. */
    public static final int DISPO_USER_ID = 8;
    /** Another technician, with plan job 1004. */
    public static final int OTHER_USER_ID = 9;
    public static final String DEVICE_ID = "5a1e0ff1ce000001";

    private static OfficeServer sServer;

    private OfficeSupport() {
    }

    private static Object sApplication;

    /**
     * Starts the replacement and points the registration address at it; each test (each new
     * Application) gets a fresh office on the same ports, so what one test sends stays with it.
     */
    public static synchronized OfficeServer start() {
        if (sServer == null || sApplication != Application.getContext()) {
            try {
                int httpPort = 0, ftpPort = 0;
                if (sServer != null) {
                    sServer.stop();
                    httpPort = java.net.URI.create(sServer.httpUrl()).getPort();
                    ftpPort = Integer.parseInt(sServer.ftpHost().substring(sServer.ftpHost().lastIndexOf(':') + 1));
                }
                OfficeServer server = new OfficeServer(Paths.get("stubs/office/seed"),
                        Files.createTempDirectory("office"), httpPort, ftpPort).start();
                System.setProperty("pestsoft.registration.url", server.httpUrl());
                sServer = server;
                sApplication = Application.getContext();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /** Registers this device as RegisterActivity does and stores the 8 fields of the reply. */
    public static void register() {
        start();
        forgetFileProviderRoots();
        Context context = Application.getContext();
        if (GeneralUtils.getDeviceId(context) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        }
        Request request = new Request.Builder().url(HttpUtils.REGISTRATION_URL)
                .post(HttpUtils.getGetMobileConfigBody(INSTALLATION_NUMBER, GeneralUtils.getDeviceId(context), "1.6.30",
                        CryptoUtils.encrypt(PASSWORD), "Android", "15", String.valueOf(Database.DATABASE_VERSION)))
                .build();
        try (Response response = HttpUtils.getInstance().newCall(request).execute()) {
            String[] config = CryptoUtils.decrypt(response.body().string()).split(",");
            PrefUtils.setFTPHost(config[0]);
            PrefUtils.setFTPUser(config[1]);
            PrefUtils.setFTPPassword(config[2]);
            PrefUtils.setHostUrl(config[3]);
            PrefUtils.setTransferPassword(config[4]);
            PrefUtils.setWebserviceHost(config[5]);
            PrefUtils.setWebserviceUser(config[6]);
            PrefUtils.setWebserviceAuthKey(config[7]);
            PrefUtils.setInitialRegister(true);
        } catch (Exception e) {
            throw new IllegalStateException("registration failed", e);
        }
    }

    /** Registers, then imports the master data and USER_ID's planning data (USER_ID logged in). */
    public static void importAll() {
        register();
        PrefUtils.setCurrentUserId(USER_ID);
        String error = run(DatabaseImporter.importMasterData());
        if (error == null) {
            error = run(DatabaseImporter.importUserData());
        }
        if (error != null) {
            throw new IllegalStateException("import failed: " + error);
        }
    }

    /** Starts an FTP task and waits (60 s at most) until it ends; its error, or null. */
    public static String run(Task task) {
        final String[] result = new String[2];
        task.setProgressListener(new ProgressListener() {
            public void onStart(int max) { }
            public void onFinished(int progress, int max) { }
            public void onProgress(int progress) { }
            public void onCompleted() { result[1] = "done"; }
            public void onCancelled(String message) { result[0] = "cancelled " + message; result[1] = "done"; }
            public void onError(String error) { result[0] = error; result[1] = "done"; }
        });
        task.start();
        waitFor(() -> result[1] != null);
        return result[0];
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds; fails after 60 s. */
    public static void waitFor(Condition condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** FileProvider keeps the first test's files folder as its root for the JVM; each test has its own. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
