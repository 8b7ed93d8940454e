/*
 * Robolectric tests of GoogleMapGeolocActivity. Each test launches the app through StartApp
 * against a local MapTagsServer holding given tags. Through the stub GoogleMap, they check the
 * markers and camera the activity set, what the marker bubble shows, and which intents its buttons
 * start. launchWith stops any earlier server before starting a new one, so a test can relaunch
 * with other tags. The helpers set a known GPS position and register a viewer for http links,
 * which the route button's intent needs.
 */
package com.caltedor.jourdefemme.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.caltedor.jourdefemme.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapGeolocActivityTest
{
    /**
     * The second tag has no Description and an empty Telephone and Email, and the bubble test
     * expects those rows hidden for it.
     */
    private static final String TAGS = "[{ID: 1, Title: 'Maison des femmes', Description: 'Accueil', Latitude: 48.85,"
            + " Longitude: 2.35, Telephone: '0102030405', Email: 'contact@example.org'},"
            + " {ID: 2, Title: 'Planning familial', Latitude: 45.76, Longitude: 4.83, Telephone: '', Email: ''}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer service;
    private GoogleMapGeolocActivity activity;
    private GoogleMap map;

    @After
    public void stopService()
    {
        // launchWith(null) starts no server, so there may be nothing to stop.
        if (service != null) {
            service.stop(0);
        }
    }

    private ActivityController<GoogleMapGeolocActivity> launchWith(Object tags) throws Exception
    {
        // The server binds the fixed address of HTTPUtil.MAP_TAGS_WS_LINK, so a second launch in
        // one test needs the first server stopped.
        stopService();
        // null means no server, so the activity's call fails. Any other value, even a plain
        // string, is served as the answer under the app's id.
        service = tags == null ? null : StartApp.serve(tags);
        ActivityController<GoogleMapGeolocActivity> screen = StartApp.launch();
        activity = screen.get();
        map = StartApp.map(activity);
        // launch gives up waiting after ten seconds; this checks that loading really ended.
        assertFalse("Attendez... gone", ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private View tap(int marker)
    {
        // The stub map's tap calls the activity's marker listener, which toggles the bubble
        // fragment.
        map.tap(map.getMarkers().get(marker));
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // null means no fragment is shown, as after a second tap on the same marker.
        return shown.isEmpty() ? null : shown.get(0).getView();
    }

    private static String text(View bubble, int id)
    {
        return ((TextView) bubble.findViewById(id)).getText().toString();
    }

    private void knownPosition()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(43.6);
        position.setLongitude(1.44);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given 43.6, 1.44, which the route tests expect as saddr.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
    }

    private void installViewer(String packageName, String className)
    {
        ComponentName viewer = new ComponentName(packageName, className);
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        // Matches http VIEW intents, the scheme of the directions link, so resolving that link
        // finds this viewer.
        views.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, views);
    }

    private Intent route()
    {
        activity.findViewById(R.id.btn_route).performClick();
        // null when the click started nothing, as when the activity shows a toast instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheMapWithOneMarkerPerTag() throws Exception
    {
        launchWith(new JSONArray(TAGS));
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Maison des femmes", markers.get(0).getTitle());
        assertEquals("Accueil", markers.get(0).getSnippet());
        assertEquals("Planning familial", markers.get(1).getTitle());
        LatLngBounds bounds = map.getCameraBounds();
        // The bounds cover both tags: the latitudes give south 45.76 and north 48.85, and the
        // longitudes give west 2.35 and east 4.83.
        assertArrayEquals(new double[]{45.76, 2.35, 48.85, 4.83}, new double[]{bounds.southwest.latitude,
                bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude}, 0);
        // Fitting bounds carries no zoom in the stub, so the zoom is still NaN.
        assertTrue(Float.isNaN(map.getCameraZoom()));

        // Relaunching with only the second tag: the camera should then get zoom 17.
        launchWith(new JSONArray().put(new JSONArray(TAGS).get(1)));
        assertEquals(1, map.getMarkers().size());
        assertEquals(17, map.getCameraZoom(), 0);
    }

    @Test
    public void noMarkerWhenTheServiceIsDownOrAnswersBadJson() throws Exception
    {
        // With no server, no tag marker is placed.
        launchWith(null);
        assertTrue(map.getMarkers().isEmpty());
        knownPosition();
        // A position is known but no marker was tapped, and route starts nothing and shows
        // error_route.
        assertNull(route());
        assertEquals(app.getString(R.string.error_route), ShadowToast.getTextOfLatestToast());
        activity.onMyLocationButtonClick();
        // This is the only marker, since no tags loaded.
        assertEquals("Current Location", map.getMarkers().get(0).getTitle());
        // An answer that isn't JSON also leaves the map empty.
        launchWith("pas du JSON");
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void tappingAMarkerTogglesItsBubbleThatCallsOrMails() throws Exception
    {
        launchWith(new JSONArray(TAGS));
        View bubble = tap(0);
        assertEquals("Maison des femmes", text(bubble, R.id.frgm_ib_title));
        assertEquals("Accueil", text(bubble, R.id.frgm_ib_snippet));
        assertEquals("0102030405", text(bubble, R.id.frgm_ib_tel));
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.frgm_ib_call).getVisibility());
        TextView email = bubble.findViewById(R.id.frgm_ib_email);
        assertEquals("contact@example.org", email.getText().toString());
        // The email shows underlined.
        assertTrue((email.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        ShadowActivity screen = shadowOf(activity);
        bubble.findViewById(R.id.frgm_ib_tel).performClick();
        Intent dial = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0102030405", dial.getDataString());
        bubble.findViewById(R.id.frgm_ib_call).performClick();
        // The call button dials the same number as tapping the number.
        assertEquals("tel:0102030405", screen.getNextStartedActivity().getDataString());
        email.performClick();
        Intent mail = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:contact@example.org", mail.getDataString());

        // Tapping another marker replaces the bubble with that tag's. Its empty or absent fields
        // are hidden.
        bubble = tap(1);
        assertEquals("Planning familial", text(bubble, R.id.frgm_ib_title));
        for (int hidden : new int[]{R.id.frgm_ib_snippet, R.id.frgm_ib_tel, R.id.frgm_ib_call, R.id.frgm_ib_email}) {
            assertEquals(View.GONE, bubble.findViewById(hidden).getVisibility());
        }
        // A second tap on the same marker removes the bubble.
        assertNull(tap(1));
    }

    @Test
    public void routeOpensGoogleMapsDirectionsToTheTappedTag() throws Exception
    {
        knownPosition();
        launchWith(new JSONArray(TAGS));
        installViewer("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // checkActivities makes starting an intent that nothing resolves fail, so the viewer
        // installed above is required.
        shadowOf(app).checkActivities(true);
        tap(0);
        Intent directions = route();
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
        // saddr is the known position; daddr is the tapped first tag, 48.85, 2.35.
        assertEquals("http://maps.google.com/maps?saddr=43.6,1.44&daddr=48.85,2.35", directions.getDataString());
    }

    @Test
    public void routeAsksForPermissionThenNeedsAPositionThenAnyMapsApp() throws Exception
    {
        launchWith(new JSONArray(TAGS));
        route();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without location permission, the first route call only requests fine and coarse location
        // with code 100.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reports the grant back to the activity as a user's answer would.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0, 0});

        ShadowToast.reset();
        shadowOf(app).checkActivities(true);
        // The permission is granted but there is no last known position, so the error_route toast
        // appears.
        assertNull(route());
        assertEquals(app.getString(R.string.error_route), ShadowToast.getTextOfLatestToast());

        knownPosition();
        assertNull(route());
        // A position is known but nothing handles http links, so the toast asks for a maps app.
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());

        installViewer("org.example.browser", "org.example.browser.Browser");
        Intent directions = route();
        // Any http viewer will do, and the intent then names no component. Its daddr is the second
        // tag's position, though no marker was tapped here.
        assertNull(directions.getComponent());
        assertEquals("http://maps.google.com/maps?saddr=43.6,1.44&daddr=45.76,4.83", directions.getDataString());
    }

    @Test
    public void backClosesTheScreen() throws Exception
    {
        ActivityController<GoogleMapGeolocActivity> screen = launchWith(new JSONArray(TAGS));
        activity.findViewById(R.id.btn_back).performClick();
        // Back finishes the activity. The remaining lifecycle calls reach the stub MapView's empty
        // callbacks.
        assertTrue(activity.isFinishing());
        activity.onLowMemory();
        screen.pause().stop().destroy();
    }

    @Test
    public void myLocationAddsACurrentLocationMarker() throws Exception
    {
        knownPosition();
        launchWith(new JSONArray(TAGS));
        activity.onMyLocationButtonClick();
        // The Current Location marker comes after the two tag markers.
        assertEquals(3, map.getMarkers().size());
        assertEquals("Current Location", map.getMarkers().get(2).getTitle());
        // The camera bounds now start at the device position, 43.6, 1.44.
        assertEquals(43.6, map.getCameraBounds().southwest.latitude, 0);
        assertEquals(1.44, map.getCameraBounds().southwest.longitude, 0);
    }
}
