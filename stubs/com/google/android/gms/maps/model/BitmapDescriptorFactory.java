// Stand-in for Google Play services' map: its renderer is in the Play services app.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor defaultMarker(float hue)
    {
        return new BitmapDescriptor();
    }
}
