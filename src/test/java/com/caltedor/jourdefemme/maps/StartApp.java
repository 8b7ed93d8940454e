/*
 * Test helpers that start the app through its launch intent against the local tag server. start is
 * also a runnable test: it serves stubs/sample-tags.json and prints each marker placed. launch
 * builds the launcher activity and pumps the main looper until the loading dialog closes. map then
 * gets that activity's map from the stub MapView.
 */
package com.caltedor.jourdefemme.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caltedor.jourdefemme.R;
import com.caltedor.jourdefemme.utilities.Settings;
import com.caltedor.webservice.MapTagsServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app as Android does (its launcher activity), against the web service's replacement (README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The file's top object maps application ids to their tag arrays, the form
        // MapTagsServer.start takes.
        HttpServer service = MapTagsServer.start(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/sample-tags.json")), "UTF-8")));
        GoogleMapGeolocActivity activity = launch().get();
        System.out.println("Started " + activity.getClass().getName() + ", markers placed:");
        for (Marker marker : map(activity).getMarkers()) {
            System.out.println("  " + marker.getTitle() + " (" + marker.getPosition().latitude + ", "
                    + marker.getPosition().longitude + "): " + marker.getSnippet());
        }
        // Stopping frees the service address for the next start.
        service.stop(0);
    }

    /** Serves these tags (the answer's JSON) for the app's Caltedor id. */
    static HttpServer serve(Object tags) throws Exception
    {
        // The key is the id from Settings, so the server answers with these tags whenever a
        // request carries that id.
        return MapTagsServer.start(new JSONObject().put(Settings.getInstance().getCaltedorAppId(), tags));
    }

    /** Launches the launcher activity and waits while it loads its tags. */
    @SuppressWarnings("unchecked")
    static ActivityController<GoogleMapGeolocActivity> launch() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so this follows whichever activity the manifest
        // marks as launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<?> screen = Robolectric.buildActivity(launcher, intent).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Sleeping lets other threads advance, and idling runs what they posted to the main
        // looper. After 10000 ms the loop stops even if the dialog is still showing.
        for (long end = System.currentTimeMillis() + 10000; loading.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unchecked: this holds only while the launcher is GoogleMapGeolocActivity.
        return (ActivityController<GoogleMapGeolocActivity>) screen;
    }

    static GoogleMap map(Activity activity)
    {
        // A one-element array, so the callback can store the map.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync posts its callback to the main looper, so the map is set only once this idle
        // runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
