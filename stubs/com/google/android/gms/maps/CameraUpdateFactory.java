// Stand-in for Google Play services' map: its renderer is in the Play services app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    // Without the map's size, the padding can't change what is shown
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
    {
        // The zoom is left unchanged here, while Play services fits it to the bounds.
        return new CameraUpdate(bounds, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom)
    {
        return new CameraUpdate(null, zoom);
    }
}
