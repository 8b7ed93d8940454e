// Replacement for the interactive-info-window library (com.appolica:interactive-info-window, not on Maven Central).
// Shows one marker's window at a time: its fragment, through the activity's FragmentManager,
// in a container above the map.
package com.appolica.interactiveinfowindow;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appolica.interactiveinfowindow.customview.TouchInterceptFrameLayout;
import com.google.android.gms.maps.GoogleMap;

public class InfoWindowManager
{
    private final FragmentManager fragmentManager;
    private GoogleMap googleMap;
    private FrameLayout container;
    private InfoWindow shown;

    public InfoWindowManager(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    public void onParentViewCreated(TouchInterceptFrameLayout parent, Bundle savedInstanceState)
    {
        container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        parent.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
    }

    // Hides the window when its marker's window is shown, else shows it in place of the one shown
    public void toggle(InfoWindow infoWindow, boolean animated)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(shown != null)
        {
            transaction.remove(shown.fragment);
        }
        if(shown != null && shown.marker.getId().equals(infoWindow.marker.getId()))
        {
            shown = null;
        }
        else
        {
            transaction.add(container.getId(), infoWindow.fragment);
            shown = infoWindow;
        }
        transaction.commitNow();
    }
}
