// Replacement for the Caltedor web service's map-tags call, which can't be reached from here.
// It answers a POST to HTTPUtil.MAP_TAGS_WS_LINK with the tags stored for the request's ApplicationID.
package com.caltedor.webservice;

import com.caltedor.jourdefemme.utilities.HTTPUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;

public class MapTagsServer
{
    /** Serves tagsByAppId: for each application id, its array of tags (ID, Title, Description, Latitude,
     *  Longitude, Telephone, Email); an application without tags gets an empty array. */
    public static HttpServer start(final JSONObject tagsByAppId) throws IOException
    {
        URI link = URI.create(HTTPUtil.MAP_TAGS_WS_LINK);
        HttpServer server = HttpServer.create(new InetSocketAddress(link.getHost(), link.getPort()), 0);
        server.createContext(link.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Object tags = null;
                String query = exchange.getRequestURI().getRawQuery();
                for(String param : (query == null ? "" : query).split("&"))
                {
                    String[] pair = param.split("=", 2);
                    if(pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals("ApplicationID"))
                    {
                        tags = tagsByAppId.opt(URLDecoder.decode(pair[1], "UTF-8"));
                    }
                }
                byte[] answer = (tags == null ? "[]" : tags.toString()).getBytes("UTF-8");
                exchange.getRequestBody().close();
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
