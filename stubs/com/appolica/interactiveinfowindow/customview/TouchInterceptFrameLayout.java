// Replacement for the interactive-info-window library (com.appolica:interactive-info-window, not on Maven Central).
// The layout that holds the map and, above it, the info window.
package com.appolica.interactiveinfowindow.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TouchInterceptFrameLayout extends FrameLayout
{
    public TouchInterceptFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
