/*
 * Draws locations as small round pins, using a linear degrees-to-pixels projection around the
 * camera centre. setLocationPins builds one pin view per location. placePins positions the pins
 * whenever the camera, the pins or the layout change. showAllPins defers a camera fit to the next
 * layout, when the view has a size, and select reports taps only while the view is enabled and has
 * a listener.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmetra.thechurchapp.handlers.location.Location;

import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;

/** A pin per location, placed from its coordinates around the camera; a pin tap reports its index, a map tap -1. */
public class TcaMapView extends FrameLayout {
    /**
     * pins and locations stay index-aligned, and placePins relies on that.
     */
    private final ArrayList<View> pins = new ArrayList<>();
    private List<Location> locations = new ArrayList<>();
    /**
     * Replaced by setCamera, which shares the caller's object, or by the new object fitAllPins
     * creates.
     */
    private MapCameraPosition camera = new MapCameraPosition();
    private OnSelectionChangedListener listener;
    private float heightRatio;
    private float widthRatio;
    private boolean fitPins;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position);
    }

    public TcaMapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8EDE0);
        // Each pin handles its own click, so only taps on empty map reach this listener.
        setOnClickListener(v -> select(-1));
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        if (isEnabled() && listener != null) listener.onSelectionChanged(position);
    }

    public void setCamera(MapCameraPosition camera) {
        this.camera = camera;
        placePins();
    }

    public void setHeightRatio(float ratio) {
        heightRatio = ratio;
    }

    public void setWidthRatio(float ratio) {
        widthRatio = ratio;
    }

    public void setLocationPins(List<Location> locations) {
        // The list is copied so that later changes by the caller cannot misalign pins and
        // locations.
        this.locations = new ArrayList<>(locations);
        for (View pin : pins) removeView(pin);
        pins.clear();
        // Pins are 16 dp square, which is 32 px at density 2.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < locations.size(); i++) {
            View pin = new View(getContext());
            GradientDrawable marker = new GradientDrawable();
            marker.setShape(GradientDrawable.OVAL);
            marker.setColor(0xFFD32F2F);
            pin.setBackground(marker);
            // A copy of i, so that each pin's lambda reports its own index.
            int index = i;
            pin.setOnClickListener(v -> select(index));
            pins.add(pin);
            addView(pin, size, size);
        }
        placePins();
    }

    public void showAllPins() {
        fitPins = true;
        requestLayout();
    }

    public void focusPin(int position) {
        focusPinInRegions(position, new ArrayList<>());
    }

    /** Moves the camera so that the pin stands in the middle of the largest region (or of the map). */
    public void focusPinInRegions(int position, List<Rect> regions) {
        Rect target = new Rect(0, 0, getWidth(), getHeight());
        for (Rect region : regions) {
            // target.isEmpty covers a view not yet laid out, where any region replaces the
            // zero-size map rect; when areas are equal, the earlier one is kept.
            if (region.width() * region.height() > target.width() * target.height() || target.isEmpty()) target = region;
        }
        double scale = scale();
        // Offsets the camera so the pin lands on the target's centre. With width 1000, a region
        // centred at x 700 and 64000 px per degree, the camera sits 200 / 64000 = 0.003125 degrees
        // west of the pin.
        camera.longitude = locations.get(position).getLongitude() - (target.exactCenterX() - getWidth() / 2f) / scale;
        // Latitude uses the opposite sign because screen y grows downwards.
        camera.latitude = locations.get(position).getLatitude() + (target.exactCenterY() - getHeight() / 2f) / scale;
        placePins();
    }

    private double scale() {
        // Pixels per degree: at zoom 0 and density 1 this is 256 / 360 ≈ 0.71, and each zoom step
        // doubles it.
        return 256 * Math.pow(2, camera.zoom) / 360 * getResources().getDisplayMetrics().density;
    }

    private void placePins() {
        double scale = scale();
        for (int i = 0; i < pins.size(); i++) {
            View pin = pins.get(i);
            // Half the pin size is subtracted so that the pin's centre, not its corner, sits on
            // the point.
            pin.setX((float) (getWidth() / 2f + (locations.get(i).getLongitude() - camera.longitude) * scale - pin.getLayoutParams().width / 2f));
            pin.setY((float) (getHeight() / 2f - (locations.get(i).getLatitude() - camera.latitude) * scale - pin.getLayoutParams().height / 2f));
        }
    }

    private void fitAllPins() {
        DoubleSummaryStatistics lat = locations.stream().mapToDouble(Location::getLatitude).summaryStatistics();
        DoubleSummaryStatistics lng = locations.stream().mapToDouble(Location::getLongitude).summaryStatistics();
        camera = new MapCameraPosition();
        camera.latitude = (lat.getMin() + lat.getMax()) / 2;
        camera.longitude = (lng.getMin() + lng.getMax()) / 2;
        // The span is floored at .001 degrees so that a single pin or identical coordinates cannot
        // cause a division by zero.
        double span = Math.max(Math.max(lat.getMax() - lat.getMin(), lng.getMax() - lng.getMin()), .001);
        // Solves scale() for the zoom at which the span fills 80% of the shorter side. At 1000 ×
        // 800 px, density 1 and a 0.01 degree span, zoom = log2(90000) ≈ 16.46, which gives 64000
        // px per degree and 640 px for the span.
        camera.zoom = Math.log(Math.min(getWidth(), getHeight()) * .8 * 360 / 256 / span / getResources().getDisplayMetrics().density) / Math.log(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // widthRatio scales the offered width, but heightRatio is applied to the offered width,
        // not the scaled one; so a width of 1080 with heightRatio 0.5 gives a height of 540.
        if (widthRatio > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * widthRatio), MeasureSpec.EXACTLY);
        if (heightRatio > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * heightRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits only once the view has a width and has pins, then clears the flag so that later
        // layouts keep the camera.
        if (fitPins && !locations.isEmpty() && getWidth() > 0) {
            fitAllPins();
            fitPins = false;
        }
        // Runs on every layout because pin positions depend on the current width and height.
        placePins();
    }
}
