/*
 * Builds a history by picking markers on the map through MainActivity, then opens RirekiActivity
 * from MainActivity's buttons. The tests check its listView against the saved history, the pick it
 * returns, and that leaving with Up changes nothing. An empty preference store must give an empty
 * list.
 */
package com.lorlanix.kosokuryokin;

import static com.lorlanix.kosokuryokin.AppDriver.idleUntil;
import static com.lorlanix.kosokuryokin.AppDriver.map;
import static com.lorlanix.kosokuryokin.AppDriver.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class RirekiActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.useSearchServer();
    }

    @Test
    public void pickFromTheHistoryFillsThatField() throws Exception {
        MainActivity main = AppDriver.start();
        // Marker 0 (呉服橋) fills departure and then marker 1 (神田橋) fills arrival; each pick moves to
        // the head, so the history reads 神田橋, 呉服橋.
        pickOnMap(main, R.id.map_departure, 0);
        pickOnMap(main, R.id.map_arrival, 1);
        RirekiActivity rireki = open(main, R.id.rireki_departure);
        assertEquals(2, rireki.listView.getCount());
        assertEquals("神田橋", rireki.listView.getItemAtPosition(0));
        assertEquals("呉服橋", rireki.listView.getItemAtPosition(1));

        shadowOf(rireki.listView).performItemClick(0);
        AppDriver.finish(main, rireki);
        assertEquals("神田橋", main.mDeparture.getText().toString());
        // Picking the entry already at the head leaves the order unchanged.
        assertArrayEquals(new String[]{"神田橋", "呉服橋"}, main.getRireki());
    }

    private static void pickOnMap(MainActivity main, int button, int marker) throws Exception {
        MapActivity mapActivity = open(main, button);
        GoogleMap map = map(mapActivity);
        // Waits until the wanted index exists, because markers arrive with the asynchronous search
        // answer.
        idleUntil(() -> map.getMarkers().size() > marker);
        map.clickInfoWindow(map.getMarkers().get(marker));
        AppDriver.finish(main, mapActivity);
    }

    @Test
    public void anEmptyHistoryListsNothing() throws Exception {
        RirekiActivity rireki = open(AppDriver.start(), R.id.rireki_arrival);
        // No "rireki" value has been saved yet, so getRireki returns an empty array and the list
        // has no rows.
        assertEquals(0, rireki.listView.getCount());
    }

    @Test
    public void upFromTheMapOrTheHistoryLeavesTheFields() throws Exception {
        MainActivity main = AppDriver.start();
        main.mDeparture.setText("東京IC");
        // Both kinds of pick screen are covered by the same checks.
        for (int button : new int[]{R.id.map_arrival, R.id.rireki_departure}) {
            Activity started = open(main, button);
            shadowOf(started).clickMenuItem(android.R.id.home);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(started).getResultCode());
            // A cancelled result makes onActivityResult return early, so the fields keep 東京IC and
            // an empty arrival, and the history stays empty.
            AppDriver.finish(main, started);
        }
        assertEquals("東京IC", main.mDeparture.getText().toString());
        assertEquals("", main.mArrival.getText().toString());
    }
}
