/*
 * Runs MapActivity against the local search server that AppDriver reaches through the JVM's HTTP
 * proxy settings. Each test opens the map through a MainActivity button or a direct intent,
 * obtains the GoogleMap, and uses idleUntil to wait for the answer to arrive and add markers. It
 * then checks marker titles, snippets and icon colours, the camera, the permission toasts, the
 * location requests, and the result handed back to MainActivity. The xxhdpi qualifier fixes the
 * screen size that sets the search reach.
 */
package com.lorlanix.kosokuryokin;

import static android.os.Looper.getMainLooper;
import static com.lorlanix.kosokuryokin.AppDriver.idleUntil;
import static com.lorlanix.kosokuryokin.AppDriver.map;
import static com.lorlanix.kosokuryokin.AppDriver.moveTo;
import static com.lorlanix.kosokuryokin.AppDriver.open;
import static com.lorlanix.kosokuryokin.AppDriver.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A phone's screen: at 1410 px the search reaches about 3.2 km around the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MapActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server starts only once per JVM, but the proxy properties are set again before every
        // test.
        AppDriver.useSearchServer();
    }

    @Test
    public void pickOnTheMapFillsTheDepartureField() throws Exception {
        MainActivity main = AppDriver.start();
        MapActivity mapActivity = open(main, R.id.map_departure);
        GoogleMap map = map(mapActivity);
        // A delta of 0 means the initial camera target must match this double exactly.
        assertEquals(35.681968688964844, map.getCameraPosition().target.latitude, 0);
        // Search answers come back asynchronously, so the markers appear only after the main
        // looper has run.
        idleUntil(() -> !map.getMarkers().isEmpty());
        // Nearest first; 江戸橋JCT, 竹橋JCT and 谷町JCT are in reach but plain junctions.
        assertEquals(Arrays.asList("呉服橋", "神田橋", "宝町", "霞が関"), titles(map));
        for (Marker marker : map.getMarkers()) {
            assertEquals("出発ICにする", marker.getSnippet());
        }

        // In nearest-first order, index 2 is 宝町; tapping its info window makes the activity finish
        // with that name as its result.
        map.clickInfoWindow(map.getMarkers().get(2));
        assertTrue(mapActivity.isFinishing());
        // The result comes back with mode 1, so MainActivity fills departure and puts 宝町 at the
        // head of the history.
        AppDriver.finish(main, mapActivity);
        assertEquals("宝町", main.mDeparture.getText().toString());
        assertEquals("", main.mArrival.getText().toString());
    }

    @Test
    public void routeShowsEachPointAndFitsTheCamera() throws Exception {
        MainActivity main = AppDriver.start();
        main.mDeparture.setText("東京IC");
        main.mArrival.setText("厚木IC");
        // Both fields are filled, so the route button starts MapActivity with mode 3 and the two
        // names.
        MapActivity mapActivity = open(main, R.id.route);
        assertEquals("東京IC → 厚木IC", mapActivity.getSupportActionBar().getTitle());
        GoogleMap map = map(mapActivity);
        idleUntil(() -> map.getMarkers().size() == 2);
        assertEquals(Arrays.asList("東京IC", "厚木IC"), titles(map));
        // The camera centres on the midpoint of the route's bounds: (35.6266 + 35.4422) / 2 =
        // 35.5344 and (139.6380 + 139.3655) / 2 = 139.50175.
        assertEquals((35.6266 + 35.4422) / 2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((139.6380 + 139.3655) / 2, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void routeMarksStartJunctionAndGoal() throws Exception {
        // Sent as 海老名JCT: the full-width ＪＣＴ becomes ASCII.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("mode", 3).putExtra("route", new String[]{"東京IC", "海老名ＪＣＴ", "厚木IC"});
        // Building the activity directly skips MainActivity; no result is checked here.
        GoogleMap map = map(Robolectric.buildActivity(MapActivity.class, intent).setup().get());
        idleUntil(() -> map.getMarkers().size() == 3);
        assertEquals(Arrays.asList("東京IC", "海老名JCT", "厚木IC"), titles(map));
        int[] colours = {0xff2e9e3e, 0xfff0a020, 0xffd03030}; // start, jct, goal
        for (int i = 0; i < 3; i++) {
            Bitmap icon = map.getMarkers().get(i).getIcon().getBitmap();
            // Only the centre pixel of each icon is compared, so the first, middle and last
            // markers are told apart only by their fill colour.
            assertEquals(colours[i], icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        }
    }

    @Test
    public void aNameWithIcStaysAndNoSidIsMarkedTwice() throws Exception {
        // The last-viewed camera is saved as floats under Lat and Lng, so the map opens here.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("Lat", 35.5493f).putFloat("Lng", 139.5434f).commit();
        GoogleMap map = map(open(AppDriver.start(), R.id.map_arrival));
        idleUntil(() -> !map.getMarkers().isEmpty());
        assertEquals(Arrays.asList("横浜青葉IC・JCT"), titles(map));
        // The snippet follows mode 2, because the map was opened from the arrival button.
        assertEquals("到着ICにする", map.getMarkers().get(0).getSnippet());

        // Halfway to 東名川崎IC, the search answers both.
        moveTo(map, 35.5706, 139.5657);
        idleUntil(() -> map.getMarkers().size() > 1);
        // Exactly two titles, with the first one still leading: the marker already shown is not
        // added a second time.
        assertEquals(Arrays.asList("横浜青葉IC・JCT", "東名川崎IC"), titles(map));
    }

    @Test
    public void ownLocationRecentresTheMapOnceAllowed() throws Exception {
        MapActivity mapActivity = open(AppDriver.start(), R.id.map_departure);
        GoogleMap map = map(mapActivity);
        // The toast appears as soon as the map opens, because no location permission is granted
        // yet.
        assertEquals("許可されないとアプリが実行できません", ShadowToast.getTextOfLatestToast());
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The result is passed straight to the activity's callback; a denial brings a second,
        // different toast.
        mapActivity.onRequestPermissionsResult(10, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("これ以上なにもできません", ShadowToast.getTextOfLatestToast());

        // The permission is granted to the app before the granted result arrives, so that location
        // updates can be requested.
        shadowOf(mapActivity.getApplication()).grantPermissions(permission);
        mapActivity.onRequestPermissionsResult(10, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager locations = (LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(35.5493, 139.5434));
        // The first fix moves the camera and starts a search there, which adds this marker.
        idleUntil(() -> titles(map).contains("横浜青葉IC・JCT"));
        assertEquals(35.5493, map.getCameraPosition().target.latitude, 0);

        shadowOf(locations).simulateLocation(fix(35.6266, 139.6380));
        shadowOf(getMainLooper()).idle();
        // A later fix leaves the camera on the first one: only the first fix recentres the map.
        assertEquals(35.5493, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void locationUpdatesWaitForAProviderAndEndWithTheScreen() throws Exception {
        // No intent extras are given, so the activity starts without a mode.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity mapActivity = controller.get();
        LocationManager locations = (LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE);
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(mapActivity.getApplication()).grantPermissions(permission);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        for (String provider : locations.getAllProviders()) {
            // With every provider off, the first granted result must register no request.
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        mapActivity.onRequestPermissionsResult(10, permission, granted);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mapActivity.onRequestPermissionsResult(10, permission, granted);
        // After GPS is enabled, a second granted result registers exactly one GPS request.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.pause().stop().destroy(); // left before the first fix
        // Destroying the screen must remove that request, even though no fix ever arrived.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theMapReopensWhereItWasLastViewed() throws Exception {
        MainActivity main = AppDriver.start();
        moveTo(map(open(main, R.id.map_departure)), 35.6266, 139.6380);
        // Idling runs the posted camera-change callback, which saves the new centre before the map
        // is opened again.
        shadowOf(getMainLooper()).idle();
        GoogleMap next = map(open(main, R.id.map_departure));
        // The saved centre comes back as float values, so 35.6266f rather than 35.6266 is compared
        // with a delta of 0.
        assertEquals(35.6266f, next.getCameraPosition().target.latitude, 0);
        assertEquals(139.6380f, next.getCameraPosition().target.longitude, 0);
    }
}
