// Stand-in for Google Play services' map: its renderer is in the Play services app.
// There are no gestures nor controls without the renderer.
package com.google.android.gms.maps;

public class UiSettings
{
    public void setRotateGesturesEnabled(boolean enabled) {}

    public void setScrollGesturesEnabled(boolean enabled) {}

    public void setZoomControlsEnabled(boolean enabled) {}

    public void setZoomGesturesEnabled(boolean enabled) {}

    public void setMyLocationButtonEnabled(boolean enabled) {}

    public void setMapToolbarEnabled(boolean enabled) {}
}
