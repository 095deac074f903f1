/*
 * Keeps failed job-state posts in a queue stored as JSON in the preferences and replays them
 * later, and turns backend replies and stored references into display text. addRequestToSubmit
 * appends to the queue; submitRequests later reads it on a worker thread, posts each entry through
 * HttpUtils and writes back only the ones that failed again. Both hold the lock on the
 * GeneralUtils class, so an addition made during a replay waits until the failures are written and
 * is then appended to them rather than overwritten.
 */
package com.dalratia.pestsoft.utils;

import android.content.Context;
import android.provider.Settings;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.ui.RequestHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Device id, the queue of job-state requests that could not be sent, backend error texts and the
 * text that tells where an action was taken.
 */
public class GeneralUtils {

    /** The job state of an order that the device has fetched. */
    public static final int ORDER_ID_FETCHED = 5;

    /**
     * One Jackson mapper both reads and writes the queue.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** "0;message" gives "message". */
    public static String parseBackendError(String body) {
        // Only the first semicolon splits, so "0;a;b" gives "a;b"; a body without one comes back
        // whole. body must not be null.
        int separator = body.indexOf(';');
        return separator == -1 ? body : body.substring(separator + 1);
    }

    private static List<RequestHelper> readRequests() {
        String stored = PrefUtils.getRequestsToSubmit();
        // Both "nothing stored" and the "" that writeRequests leaves for an empty queue read as an
        // empty list.
        if (stored == null || stored.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return MAPPER.readValue(stored, new TypeReference<List<RequestHelper>>() { });
        } catch (IOException e) {
            // Stored text that does not parse as a list of requests counts as an empty queue.
            return new ArrayList<>();
        }
    }

    private static void writeRequests(List<RequestHelper> requests) {
        try {
            // An empty queue is stored as "" rather than as a JSON array.
            PrefUtils.setRequestsToSubmit(requests.isEmpty() ? "" : MAPPER.writeValueAsString(requests));
        } catch (IOException e) {
            // A serialization failure becomes an unchecked exception, and the stored queue keeps
            // its previous text.
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a job-state request that failed for submitRequests. */
    public static synchronized void addRequestToSubmit(Context context, RequestHelper request) {
        // The read, append and write must not interleave with a replay; this static synchronized
        // method shares its lock with the block in submitRequests.
        List<RequestHelper> requests = readRequests();
        requests.add(request);
        writeRequests(requests);
    }

    /** Sends the kept requests in the background; those that fail again stay queued. */
    public static void submitRequests(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (GeneralUtils.class) {
                    // Each entry is tried once per replay, in queue order; only the failures are
                    // kept, and they replace the whole stored queue.
                    List<RequestHelper> failed = new ArrayList<>();
                    for (RequestHelper request : readRequests()) {
                        if (!send(request)) {
                            failed.add(request);
                        }
                    }
                    writeRequests(failed);
                }
            }
        }).start();
    }

    private static boolean send(RequestHelper r) {
        // Replays the call as SetMobileJobState with the stored fields; message, sender, the three
        // pause fields and newDate go as empty text.
        Request request = new Request.Builder().url(r.getmUrl())
                .post(HttpUtils.getSetMobileJobStateBody(r.getmDeviceId(), r.getmTransferPwd(), r.getmUserId(),
                        r.getmObjectIds(), r.getmOrderIds(), r.getmStatusId(), "", "", r.getmTimestamp(), "", "", "",
                        "", r.getmTimezone(), r.getmPlanlines()))
                .build();
        try (Response response = HttpUtils.getInstance().newCall(request).execute()) {
            // Only an HTTP status from 200 to 299 counts as sent; try-with-resources closes the
            // response in every case.
            return response.isSuccessful();
        } catch (IOException e) {
            // A network failure keeps the request queued.
            return false;
        }
    }

    /** Where an action was taken: the kind of place and its name; "" when it is not found. */
    public static String getWhereString(Context context, String mobileJobId, ReferenceType type, Integer refKey, String refUuid) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case TRAP:
                SystemTrapView trap = SystemTrapView.getSystemTrapToIdOrUuid(refKey, refUuid);
                return trap == null ? "" : context.getString(R.string.Falle) + " " + trap.getPathText(mobileJobId, true, false);
            case ROOM:
                RoomView room = RoomView.getRoomToIdOrUuid(refKey, refUuid);
                return room == null ? "" : context.getString(R.string.Raum) + " " + room.roomName();
            case SECTION:
                SectionView section = SectionView.getSectionToIdOrUuid(refKey, refUuid);
                return section == null ? "" : context.getString(R.string.Sektion) + " " + section.sectionName();
            case BUILDING:
                BuildingView building = BuildingView.getBuildingToIdOrUuid(refKey, refUuid);
                return building == null ? "" : context.getString(R.string.Gabaeude) + " " + building.buildingName();
            case OBJECT:
                // An object is not looked up: its key is shown as is, so this case yields text
                // even when no such object exists.
                return context.getString(R.string.ObjektOhneDP) + " " + refKey;
            default:
                return "";
        }
    }
}
