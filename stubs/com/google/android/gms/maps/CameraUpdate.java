// Stand-in for Google Play services' map: its renderer is in the Play services app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
    final LatLngBounds bounds;
    final float zoom;

    CameraUpdate(LatLngBounds bounds, float zoom)
    {
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
