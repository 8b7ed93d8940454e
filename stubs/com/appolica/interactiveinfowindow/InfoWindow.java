// Replacement for the interactive-info-window library (com.appolica:interactive-info-window, not on Maven Central).
// A marker's window: the fragment to show, and where it sits beside the marker.
package com.appolica.interactiveinfowindow;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class InfoWindow
{
    final Marker marker;
    final MarkerSpecification markerSpec;
    final Fragment fragment;

    public InfoWindow(Marker marker, MarkerSpecification markerSpec, Fragment fragment)
    {
        this.marker = marker;
        this.markerSpec = markerSpec;
        this.fragment = fragment;
    }

    public static class MarkerSpecification
    {
        final int offsetX;
        final int offsetY;

        public MarkerSpecification(int offsetX, int offsetY)
        {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
