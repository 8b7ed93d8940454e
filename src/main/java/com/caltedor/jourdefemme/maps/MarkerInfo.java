/*
 * Holds one place: id, title, description, coordinates, phone number and email. parseJSONList
 * turns a JSON array string into a list of these, using parseJSON for each object. parseJSON
 * tolerates missing fields by keeping defaults, and equality is decided by id alone.
 */
package com.caltedor.jourdefemme.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerInfo
{
    private int id;
    private String title;
    private String description;
    private double latitude;
    private double longitude;
    private String phoneNumber;
    private String eMail;

    public MarkerInfo(int id, String title, String description, double latitude, double longitude, String phoneNumber,
                      String eMail)
    {
        this.id = id;
        this.title = title;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phoneNumber = phoneNumber;
        this.eMail = eMail;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A new LatLng is created on each call, built from the stored coordinates.
     */
    public LatLng getLocation()
    {
        return new LatLng(latitude, longitude);
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getEMail()
    {
        return eMail;
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped field keeps its default of 0
     * or null while the rest are still read. For example, {"ID":5,"Title":"X"} gives a place at
     * latitude 0, longitude 0 with no description, phone or email.
     */
    public static MarkerInfo parseJSON(JSONObject json)
    {
        int id = 0;
        String title = null;
        String description = null;
        double latitude = 0, longitude = 0;
        String phone = null;
        String mail = null;
        try {
            id = json.getInt("ID");
        } catch (JSONException e)
        {
        }
        try {
            title = json.getString("Title");
        } catch (JSONException e)
        {
        }
        try {
            description = json.getString("Description");
        } catch (JSONException e)
        {
        }
        try {
            latitude = json.getDouble("Latitude");
        } catch (JSONException e)
        {
        }
        try {
            longitude = json.getDouble("Longitude");
        } catch (JSONException e)
        {
        }
        try {
            phone = json.getString("Telephone");
        } catch (JSONException e)
        {
        }
        try {
            mail = json.getString("Email");
        } catch (JSONException e)
        {
        }

        return new MarkerInfo(id, title, description, latitude, longitude, phone, mail);
    }

    /**
     * Returns null when the string is not a JSON array, and an empty list for "[]". Otherwise it
     * returns one entry per array element, in array order.
     */
    public static List<MarkerInfo> parseJSONList(String jsonString)
    {
        List<MarkerInfo> listTags = null;
        JSONArray jsonTags;
        try {
            jsonTags = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonTags = null;
        }

        if(jsonTags != null)
        {
            listTags = new ArrayList<MarkerInfo>();
            for (int i = 0; i < jsonTags.length(); i++) {
                MarkerInfo markerInfo = null;
                try {
                    markerInfo = MarkerInfo.parseJSON((JSONObject) jsonTags.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (markerInfo != null) {
                    listTags.add(markerInfo);
                }
            }
        }

        return listTags;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two places with the same ID are equal even if all their other fields differ.
        return (obj != null && obj instanceof MarkerInfo
                && id == ((MarkerInfo)obj).getId());
    }
}
