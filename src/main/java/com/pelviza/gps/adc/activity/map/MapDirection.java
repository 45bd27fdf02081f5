package com.pelviza.gps.adc.activity.map;

import com.google.android.gms.maps.model.LatLng;
import com.pelviza.gps.adc.activity.common.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Asks the directions server for a route (XML answer) and turns the answer into the route's
 * points. getDocument blocks, so it runs off the main thread.
 */
public class MapDirection {

    /**
     * Returns null when the server cannot be reached or the answer is not XML.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = System.getProperty("com.dvs.tick.setting.directions_url", "https://maps.googleapis.com/maps/api/directions/xml")
                + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&mode=" + mode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constants.MAX_HTTP_CONNECT_TIMEOUT * 1000);
            connection.setReadTimeout(Constants.MAX_HTTP_READ * 1000);
            try (InputStream in = connection.getInputStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each step gives its start, the points of its encoded polyline and its end. A null or
     * unreadable document, or one without a route, gives an empty list.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        try {
            NodeList steps = doc.getElementsByTagName("step");
            for (int i = 0; i < steps.getLength(); i++) {
                Element step = (Element) steps.item(i);
                points.add(getLatLng(step, "start_location"));
                points.addAll(decodePoly(getText((Element) step.getElementsByTagName("polyline").item(0), "points")));
                points.add(getLatLng(step, "end_location"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            points.clear();
        }
        return points;
    }

    private LatLng getLatLng(Element step, String name) {
        Element location = (Element) step.getElementsByTagName(name).item(0);
        return new LatLng(Double.parseDouble(getText(location, "lat")), Double.parseDouble(getText(location, "lng")));
    }

    private String getText(Element parent, String name) {
        return parent.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    /**
     * Google's encoded polyline format: zigzag-encoded deltas of lat and lng in 1e-5 degrees, in
     * 5-bit chunks offset by 63.
     */
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int j = 0; j < 2; j++) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[j] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
