// Stand-in for Google Play services' map: its renderer is in the Play services app.
package com.google.android.gms.maps.model;

public final class Marker
{
    private static int count;

    private final String id;
    private final MarkerOptions options;

    public Marker(MarkerOptions options)
    {
        id = "m" + count++;
        this.options = options;
    }

    public String getId()
    {
        return id;
    }

    public LatLng getPosition()
    {
        return options.position;
    }

    public String getTitle()
    {
        return options.title;
    }

    public String getSnippet()
    {
        return options.snippet;
    }
}
