// Stand-in for Google Play services' map: its renderer is in the Play services app.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // The map is ready later, on the main thread, as with the real map
    public void getMapAsync(final OnMapReadyCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // Nothing is rendered here, so the lifecycle has nothing to start or stop
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onLowMemory() {}
}
