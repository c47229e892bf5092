/*
 * Camera centre in degrees, plus a zoom at which each step up doubles the pixels per degree in
 * TcaMapView.
 */
package com.lanmetra.widgets.tcaMapView;

public class MapCameraPosition {
    public double latitude;
    public double longitude;
    public double zoom;
}
