// Stand-in for Google Play services' map: its renderer is in the Play services app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
