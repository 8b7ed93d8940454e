// Stand-in for Google Play services' map: its renderer is in the Play services app.
// It keeps its markers and its camera, so that a run can see what the code placed.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private LatLngBounds cameraBounds;
    private float cameraZoom = Float.NaN;

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear()
    {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update)
    {
        if(update.bounds != null)
        {
            cameraBounds = update.bounds;
        }
        if(!Float.isNaN(update.zoom))
        {
            cameraZoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update)
    {
        // Moves at once, unlike Play services, which animates the camera.
        moveCamera(update);
    }

    // What a run sees of the map, and a user's tap on a marker

    public List<Marker> getMarkers()
    {
        return markers;
    }

    public LatLngBounds getCameraBounds()
    {
        return cameraBounds;
    }

    public float getCameraZoom()
    {
        return cameraZoom;
    }

    public boolean tap(Marker marker)
    {
        // Returning false shows no default info window here, unlike Play services.
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
