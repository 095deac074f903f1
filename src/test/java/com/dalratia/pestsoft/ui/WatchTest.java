/*
 * Checks how the phone screens and a watch exchange data items through the Wearable data layer,
 * with a GoogleApiClient in the test playing the watch. The watch side listens for items the phone
 * puts, and sends items under paths that the phone screens react to. The capture tests first wait
 * for "/trapCapture" so that the trap screen is known to be listening before any watch item is
 * sent. send idles the main looper after each put, so the phone has handled the item before the
 * next assertion.
 */
package com.dalratia.pestsoft.ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PestType;
import com.dalratia.wearphonelib.model.WearTrapData;
import com.dalratia.wearphonelib.model.WearTrapItem;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone screens and the watch exchange data items through the in-process data layer. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Before
    public void setUp() {
        OfficeSupport.importAll();
    }

    @Test
    public void watchAsksForTheStatusAndOffersToStartCaptureWhileTheOverviewIsOpen() {
        OrderOverviewTest.openOverview(OrderOverviewTest.JOB_ID);
        IdleActivity watch = Robolectric.buildActivity(IdleActivity_.class).setup().get();
        TextView status = watch.findViewById(R.id.tvStatus);
        // The overview alone must lead the watch's idle screen to show the offer to start capture,
        // which arrives asynchronously.
        OfficeSupport.waitFor(() -> watch.getString(R.string.ErfassungStarten).equals(status.getText().toString()));
    }

    @Test
    public void phoneSendsItsTrapListAndSelectsTheTrapTheWatchPicks() throws Exception {
        // This client plays the watch's capture screen.
        GoogleApiClient watch = new GoogleApiClient.Builder(Application.getContext()).addApi(Wearable.API).build();
        watch.connect();
        final List<String> json = new ArrayList<>();
        // Only "/sendTraps" items are kept, each as its JSON string. The last one is parsed below,
        // because the phone may send the list more than once.
        Wearable.DataApi.addListener(watch, events -> {
            for (DataEvent event : events) {
                if (event.getDataItem().getUri().getPath().equals("/sendTraps")) {
                    json.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("traps-json"));
                }
            }
        });

        CaptureOrderActivity systems = CaptureOrderTest.openSystems();
        OfficeSupport.waitFor(() -> !json.isEmpty());
        WearTrapData traps = new ObjectMapper().readValue(json.get(json.size() - 1), WearTrapData.class);
        assertEquals("A-5003", traps.getOrderNumber());
        List<String> numbers = new ArrayList<>();
        for (WearTrapItem item : traps.getTrapItems()) {
            numbers.add(item.getTrapNumber());
        }
        // The trap numbers arrive in list order, 1, 2, 3, so list position 2 is trap 3.
        assertEquals(Arrays.asList("1", "2", "3"), numbers);

        PutDataMapRequest selected = PutDataMapRequest.create("/wearSelectedTrap");
        // The timestamp makes each put differ from earlier ones, because the data layer reports
        // only changed items.
        selected.getDataMap().putLong("timestamp", System.currentTimeMillis());
        selected.getDataMap().putInt("selected-trap-position", 2);
        Wearable.DataApi.putDataItem(watch, selected.asPutDataRequest());
        shadowOf(Looper.getMainLooper()).idle();

        CaptureListAdapter adapter = (CaptureListAdapter) ((RecyclerView) systems.findViewById(R.id.rv_trap_list)).getAdapter();
        // Position 2 from the watch must become the only selected row, and its trap number must be
        // 3.
        assertEquals(Arrays.asList(2), adapter.getSelectedPositions());
        assertEquals(3, ((CaptureListAdapter.TrapItem) adapter.getItem(2)).getTrapNumber());
    }

    /** A client that plays the watch's capture screen; the paths it receives are added to received. */
    private static GoogleApiClient watch(List<String> received) {
        // Every path received is recorded, so tests can wait for the phone to announce a screen or
        // an error.
        GoogleApiClient watch = new GoogleApiClient.Builder(Application.getContext()).addApi(Wearable.API).build();
        watch.connect();
        Wearable.DataApi.addListener(watch, events -> {
            for (DataEvent event : events) {
                received.add(event.getDataItem().getUri().getPath());
            }
        });
        return watch;
    }

    private static void send(GoogleApiClient watch, String path, String key, int value) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        // nanoTime keeps two sends within the same millisecond distinct, so repeated paths are
        // still delivered as changes.
        request.getDataMap().putLong("timestamp", System.nanoTime());
        // A null key sends only the timestamp, as the "/check" and "/cancel" commands do.
        if (key != null) {
            request.getDataMap().putInt(key, value);
        }
        Wearable.DataApi.putDataItem(watch, request.asPutDataRequest());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void amountFromTheWatchIsSavedOnThePhoneByCheck() {
        List<String> received = new ArrayList<>();
        GoogleApiClient watch = watch(received);
        CaptureTrapActivity trap = CaptureTrapTest.openTrap(CaptureOrderTest.openSystems(), 3);
        OfficeSupport.waitFor(() -> received.contains("/trapCapture"));

        send(watch, "/wearChangedInfestAmount", "infestation-amount", 25);
        // Two amounts are sent in a row; the field must show the later one, 30.
        send(watch, "/wearChangedInfestAmount", "infestation-amount", 30);
        assertEquals("30", ((EditText) trap.findViewById(R.id.et_infest_value)).getText().toString());
        send(watch, "/check", null, 0);

        List<MobileJobTrap> saved = CaptureOrderTest.savedRows();
        // The saved row is for trap 503 and holds 30, so the check from the watch saves what the
        // field shows.
        assertEquals(503, saved.get(0).trapId().intValue());
        assertEquals(30, saved.get(0).trapInfestValue().intValue());
        assertTrue(trap.isFinishing());
    }

    @Test
    public void watchSelectsTheStatusIsRefusedWithAPestTypeAndCancels() {
        List<String> received = new ArrayList<>();
        GoogleApiClient watch = watch(received);
        CaptureTrapActivity trap = CaptureTrapTest.openTrap(CaptureOrderTest.openSystems(), 3);
        OfficeSupport.waitFor(() -> received.contains("/trapCapture"));

        send(watch, "/wearSelectedStatusType", "selected-status-type-position", 1);
        assertEquals(1, ((Spinner) trap.findViewById(R.id.sp_status_type)).getSelectedItemPosition());

        Spinner pests = trap.findViewById(R.id.sp_pest_type);
        // The first pest type whose id is not 0 is chosen. Together with status position 1, the
        // phone must refuse the check with "/error" and save nothing.
        for (int i = 0; i < pests.getCount(); i++) {
            if (((PestType) pests.getItemAtPosition(i)).id() != 0) {
                CaptureOrderTest.select(pests, i);
                break;
            }
        }
        send(watch, "/check", null, 0);
        OfficeSupport.waitFor(() -> received.contains("/error"));
        assertTrue(CaptureOrderTest.savedRows().isEmpty());

        // Cancel from the watch must close the trap screen even after a refused check.
        send(watch, "/cancel", null, 0);
        assertTrue(trap.isFinishing());
    }
}
