/*
 * Shows places fetched from a web service as map markers, opens a details bubble for a tapped
 * place and launches directions to it. onCreate requests the map asynchronously, and the ready
 * callback configures it in initialiseMap, which starts MarkerLoader. MarkerLoader builds a query
 * string off the UI thread, posts it and parses the JSON reply into MarkerInfo objects. Back on
 * the UI thread it stores them in mListTags and calls displayMarkers, which draws them, fills
 * mMarkerPairs and fits the camera. onMarkerClick resolves a tapped marker through mMarkerPairs,
 * updates destinationLocation and shows the bubble; the route button pairs that destination with
 * the device's last known location.
 */
package com.caltedor.jourdefemme.maps;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.appolica.interactiveinfowindow.InfoWindow;
import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.caltedor.jourdefemme.R;
import com.caltedor.jourdefemme.utilities.HTTPUtil;
import com.caltedor.jourdefemme.utilities.Settings;
import com.caltedor.jourdefemme.utilities.WSException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapGeolocActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener
{
    /**
     * Request code passed to requestPermissions so onRequestPermissionsResult can recognise the
     * answer to this activity's location request.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 100;

    /**
     * Hosts fragment-based info windows over the map; it needs both the parent view and the
     * GoogleMap before toggle can show anything.
     */
    private InfoWindowManager infoWindowManager;

    private GoogleMap mGMap;
    private MapView mMapView;

    /**
     * Modal, non-cancelable dialog shown for the whole time MarkerLoader is running.
     */
    private ProgressDialog mLoading;

    /**
     * Places from the last successful load; MarkerLoader replaces the whole list rather than
     * merging into it.
     */
    public List<MarkerInfo> mListTags = new ArrayList<>();

    /**
     * Links each marker drawn by displayMarkers to its place so a click can be resolved; it is
     * cleared and rebuilt on every display.
     */
    public HashMap<Marker, MarkerInfo> mMarkerPairs;

    /**
     * Last fix returned by getLocation, or null; when set, it is also included in the camera
     * bounds.
     */
    private Location mCurrentLocation;

    /**
     * Route target, null until displayMarkers runs; displayMarkers creates it and onMarkerClick
     * overwrites its coordinates in place.
     */
    private Location destinationLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_geoloc);

        mMapView = findViewById(R.id.map);
        // A MapView must be told of each lifecycle step, starting with onCreate and the saved
        // state, which is why the overrides below forward to it.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The callback uses infoWindowManager, assigned further down in onCreate, so it
                // relies on firing only after onCreate has finished.
                infoWindowManager.onMapReady(googleMap);
                mGMap = googleMap;
                initialiseMap();
            }
        });

        infoWindowManager = new InfoWindowManager(getSupportFragmentManager());
        // Info windows are added into the tiFrameLayout container, so the layout must contain that
        // view.
        infoWindowManager.onParentViewCreated(findViewById(R.id.tiFrameLayout),
                savedInstanceState);

        mLoading = new ProgressDialog(this);
        mLoading.setMessage("Attendez...");
        mLoading.setCancelable(false);
        mMarkerPairs = new HashMap<>();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is read again on every tap so the route starts from the freshest
                // fix available.
                mCurrentLocation = getLocation();
                // Fails with a toast until both a device fix exists and markers have been
                // displayed, because displayMarkers is what creates destinationLocation.
                if (mCurrentLocation == null || destinationLocation == null) {
                    Toast.makeText(getBaseContext(), R.string.error_route, Toast.LENGTH_LONG).show();
                } else {
                    // Coordinates go straight into the query, e.g.
                    // saddr=48.85,2.35&daddr=48.86,2.34.
                    String directionsUrl = "http://maps.google.com/maps?saddr="+mCurrentLocation.getLatitude()+","+mCurrentLocation.getLongitude()+"&daddr="+destinationLocation.getLatitude()+","+
                            destinationLocation.getLongitude();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(directionsUrl));
                    // The Google Maps app is tried first; if it is missing, the same URL is
                    // offered to any app that can view it, and a toast is shown only when nothing
                    // can.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    try
                    {
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException ex)
                    {
                        try
                        {
                            Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(directionsUrl));
                            startActivity(unrestrictedIntent);
                        }
                        catch(ActivityNotFoundException innerEx)
                        {
                            Toast.makeText(getBaseContext(), "Please install a maps application", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Runs only from the map-ready callback; the null check keeps it harmless if called earlier.
     */
    private void initialiseMap() {
        if (mGMap != null) {
            mGMap.getUiSettings().setRotateGesturesEnabled(true);
            mGMap.getUiSettings().setScrollGesturesEnabled(true);
            mGMap.getUiSettings().setZoomControlsEnabled(true);
            mGMap.getUiSettings().setZoomGesturesEnabled(true);
            mGMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGMap.getUiSettings().setMapToolbarEnabled(true);
            // This later call overrides the true set above, so the built-in my-location button
            // ends up hidden.
            mGMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Set the listener for marker click event
            mGMap.setOnMarkerClickListener(this);
            // Markers appear only after the loader's onPostExecute, not when this method returns.
            new MarkerLoader().execute();
        }
    }

    /**
     * Redraws everything from mListTags. Clearing the map also removes any current-location
     * marker, and clearing mMarkerPairs keeps stale markers from resolving. With an empty list the
     * map stays blank and the camera does not move.
     */
    public void displayMarkers()
    {
        if(mGMap != null)
        {
            mGMap.clear();
            mMarkerPairs.clear();
            if(mListTags != null && mListTags.size() > 0)
            {
                for(MarkerInfo tagInfo : mListTags)
                {
                    // Replaced on each pass, so after the loop it holds the last place in the
                    // list; the provider name is only a label for a Location built by hand.
                    destinationLocation = new Location("dummyprovider");
                    destinationLocation.setLatitude(tagInfo.getLatitude());
                    destinationLocation.setLongitude(tagInfo.getLongitude());
                    Marker marker = mGMap.addMarker(new MarkerOptions()
                                    .position(tagInfo.getLocation())
                                    .title(tagInfo.getTitle())
                                    .snippet(tagInfo.getDescription())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_location_place_green))
                    );
                    // Store the pair <Marker> - <InfoTag>
                    mMarkerPairs.put(marker, tagInfo);
                }
                // Set the listener for marker click event
                mGMap.setOnMarkerClickListener(this);
                // Just add zoom for focusing on the marker
                zoomToShowAllMarkers();
            }
        }
    }

    /**
     * Fits one bounding box around every place plus the current location, with 100 px padding.
     * LatLngBounds.Builder.build throws on an empty builder, so callers must guarantee at least
     * one point: displayMarkers needs a non-empty list, and onMyLocationButtonClick supplies a
     * location.
     */
    private void zoomToShowAllMarkers()
    {
        LatLngBounds.Builder bc = new LatLngBounds.Builder();

        for (MarkerInfo item : mListTags){
            bc.include(item.getLocation());
        }

        if(mCurrentLocation != null)
        {
            bc.include(new LatLng(mCurrentLocation.getLatitude(),
                        mCurrentLocation.getLongitude()
            ));
        }

        mGMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 100));
        // One place gives zero-size bounds, so the camera is then zoomed explicitly to street
        // level 17.
        if(mListTags.size() == 1)
        {
            mGMap.animateCamera(CameraUpdateFactory.zoomTo(17));
        }
    }

    //get current location
    public Location getLocation() {
        // Returns the cached last fix from the first enabled provider that has one, without asking
        // for fresh updates, so the result may be stale or null. Without either permission it
        // returns null and may start a request whose answer arrives in onRequestPermissionsResult.
        Location location = null;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            for (int i = 0; i < providers.size(); i++) {
                location = locationManager.getLastKnownLocation(providers.get(i));
                if (location != null)
                    break;
            }
        } else {
            // The request is made only when the system reports that no rationale is needed for
            // either permission. Since no rationale is shown here, in the other case the method
            // simply returns null.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_ACCESS_LOCATION);
            }
        }

        return location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this activity's own request code is handled; any other code falls through the
        // switch untouched.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The fix returned here is not stored, so mCurrentLocation changes only on
                        // the next route tap or my-location call.
                        getLocation();
                    }
                }
            }
        }
    }

    /**
     * Adds a green marker at the device's position and refits the camera so it is included. This
     * marker is not put in mMarkerPairs, so clicking it opens no bubble. The method returns false.
     */
    public boolean onMyLocationButtonClick()
    {
        mCurrentLocation = getLocation();
        if(mCurrentLocation != null)
        {
            MarkerInfo currentLocationTag = new MarkerInfo(0, "Current Location",
                    "", mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude(), null, null);
            mGMap.addMarker(new MarkerOptions()
                            .position(currentLocationTag.getLocation())
                            .title(currentLocationTag.getTitle())
                            .snippet(currentLocationTag.getDescription())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
            );
            zoomToShowAllMarkers();
        }
        return false;
    }


    @Override
    public boolean onMarkerClick(Marker marker)
    {
        MarkerInfo informationMarker = null;
        if (mMarkerPairs != null) {
            // Matches by marker id instead of a direct map lookup, comparing the clicked marker
            // against each stored key.
            for (Marker m : mMarkerPairs.keySet()) {
                if (m.getId().equals(marker.getId())) {
                    informationMarker = mMarkerPairs.get(m);
                    break;
                }
            }

            if (informationMarker != null) {
                // destinationLocation is non-null here, because a matching pair exists only after
                // displayMarkers has created it.
                destinationLocation.setLatitude(informationMarker.getLatitude());
                destinationLocation.setLongitude(informationMarker.getLongitude());
                InfoWindow.MarkerSpecification markerSpec = new InfoWindow.MarkerSpecification(20, 90);
                // The place travels to the fragment as a JSON string, since fragment arguments are
                // a Bundle.
                Fragment fragment = InfoBoubbleFragment.newInstance(new Gson().toJson(informationMarker));
                if (fragment != null) {
                    InfoWindow infoWindow = new InfoWindow(marker, markerSpec, fragment);
                    // Toggle shows this window, or hides it if it is already showing, with
                    // animation.
                    infoWindowManager.toggle(infoWindow, true);
                }
            }
        }
        return true;
    }

    /**
     * The Long parameters are never read; the task is started with execute() and no arguments.
     */
    private class MarkerLoader extends AsyncTask<Long, Void, List<MarkerInfo>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mLoading.show();
        }

        @Override
        protected List<MarkerInfo> doInBackground(Long... params)
        {
            try
            {
                String caltedorId = Settings.getInstance().getCaltedorAppId();
                // A HashMap gives no iteration order, so the three parameters may appear in any
                // order in the URL.
                HashMap<String, String> query = new HashMap<String, String>();
                query.put("ApplicationID", caltedorId);
                query.put("DeviceID", "TEST");
                query.put("OrderBy", "DISTANCE");
                //Get data from webservices
                StringBuilder postData = new StringBuilder();
                postData.append("?");
                for(Map.Entry<String, String> param : query.entrySet())
                {
                    // Separate parameters, but not right after the leading "?"
                    if(postData.length() > 1)
                    {
                        postData.append("&");
                    }
                    // Keys and values are URL-encoded as UTF-8, giving a result such as
                    // ?ApplicationID=abc&DeviceID=TEST&OrderBy=DISTANCE in some order.
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }

                // The encoded parameters are appended to the service URL itself rather than sent
                // as a separate body.
                String jsonData = HTTPUtil.postData(null,
                        HTTPUtil.MAP_TAGS_WS_LINK + postData.toString());

                if(jsonData != null)
                {
                    return MarkerInfo.parseJSONList(jsonData);
                }
            } catch (WSException e)
            {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Reached on a service error, an encoding error or a null reply, as well as after a
            // caught exception; onPostExecute then keeps the current markers.
            return null;
        }

        @Override
        protected void onPostExecute(List<MarkerInfo> result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed whether or not the load succeeded, so the screen is never
            // left blocked.
            mLoading.dismiss();
            if(result != null)
            {
                mListTags = result;
                displayMarkers();
            }
        }
    }
}
