package com.lorlanix.kosokuryokin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kousokusearch.SearchServer;
import org.robolectric.Robolectric;

/** Drives the app as it joins itself: MainActivity's buttons, the activity started, the result handed back. */
final class AppDriver {
    private static HttpServer server;

    /** Starts the stand-in search server once; the JVM's proxy setting sends the app's URLs to it. */
    static void useSearchServer() throws IOException {
        if (server == null) {
            server = SearchServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a button of MainActivity and builds the activity that it started for a result. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(MainActivity main, int button) throws ClassNotFoundException {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Class<T> started = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /** Hands the finished activity's result back to MainActivity. */
    static void finish(MainActivity main, Activity started) {
        shadowOf(main).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    static GoogleMap map(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /** A camera move, as when the user pans the map. */
    static void moveTo(GoogleMap map, double lat, double lng) {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(13).build()));
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Runs the main looper until done holds (the server's answer has come), or 10 s pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }
}
