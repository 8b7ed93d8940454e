// Stand-in for Google Play services' map: its renderer is in the Play services app.
// An icon for a marker; nothing draws it here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
}
