/*
 * Sends one POST with an optional UTF-8 body and returns the whole answer as text. A status other
 * than 200, or any I/O failure, becomes a WSException naming the link.
 */
package com.caltedor.jourdefemme.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Calls to the Caltedor web service. */
public class HTTPUtil
{
    // The web service's address is the system property caltedor.ws, this machine by default
    public static final String MAP_TAGS_WS_LINK = System.getProperty("caltedor.ws", "http://localhost:8642")
            + "/MapTags";

    /** Posts data (none when null) to the link and returns the answer's text. */
    public static String postData(String data, String link) throws WSException
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            if(data != null)
            {
                out.write(data.getBytes("UTF-8"));
            }
            // The body is closed before the status is read, so the request is complete when the
            // answer is awaited.
            out.close();
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // This is not an IOException, so the catch below lets it through unchanged, with a
                // null cause.
                throw new WSException("HTTP " + connection.getResponseCode() + " from " + link, null);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null)
            {
                // readLine drops line ends, so each line gets '\n' back: an answer "[]" is
                // returned as "[]\n", and an empty answer as "".
                answer.append(line).append('\n');
            }
            reader.close();
            return answer.toString();
        } catch (IOException e)
        {
            // Connect, write and read failures all end here, keeping the IOException as cause.
            throw new WSException("Call to " + link + " failed", e);
        }
    }
}
