package com.dalratia.pestsoft.ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalratia.pestsoft.OfficeSupport;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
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
        OfficeSupport.waitFor(() -> watch.getString(R.string.ErfassungStarten).equals(status.getText().toString()));
    }

    @Test
    public void phoneSendsItsTrapListAndSelectsTheTrapTheWatchPicks() throws Exception {
        // This client plays the watch's capture screen.
        GoogleApiClient watch = new GoogleApiClient.Builder(Application.getContext()).addApi(Wearable.API).build();
        watch.connect();
        final List<String> json = new ArrayList<>();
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
        assertEquals(Arrays.asList("1", "2", "3"), numbers);

        PutDataMapRequest selected = PutDataMapRequest.create("/wearSelectedTrap");
        selected.getDataMap().putLong("timestamp", System.currentTimeMillis());
        selected.getDataMap().putInt("selected-trap-position", 2);
        Wearable.DataApi.putDataItem(watch, selected.asPutDataRequest());
        shadowOf(Looper.getMainLooper()).idle();

        CaptureListAdapter adapter = (CaptureListAdapter) ((RecyclerView) systems.findViewById(R.id.rv_trap_list)).getAdapter();
        assertEquals(Arrays.asList(2), adapter.getSelectedPositions());
        assertEquals(3, ((CaptureListAdapter.TrapItem) adapter.getItem(2)).getTrapNumber());
    }
}
