// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map of a MapView. It draws nothing but
// keeps in memory what a map holds: markers, polygons, the camera, UI settings and the listeners
// the app sets, and calls those listeners back on the main thread as the SDK does:
// - map loaded, once the MapView has been laid out;
// - camera change and change-finish after moveCamera or animateCamera (the stand-in does not
//   animate: the camera is at its new place at once) and while a finger drags the map;
// - map touch for every touch event on the MapView;
// - marker click when a tap lands on a visible marker's icon (the last added on top).
// With my-location enabled it activates the app's LocationSource; each fix handed back moves the
// camera to it when the my-location type follows the location (types 1 to 4; 1 only the first fix).
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // The SDK's starting camera: the centre of Beijing at zoom 10.
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(39.90923, 116.397428), 10f);

    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle;
    private int myLocationType = 4;
    private boolean located;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener locationListener = this::onMyLocation;

    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private boolean destroyed;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    int getWidth() {
        return mapView.getWidth();
    }

    int getHeight() {
        return mapView.getHeight();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        camera = update.apply(camera, getWidth(), getHeight());
        final CameraPosition position = camera;
        post(() -> {
            if (cameraChangeListener != null)
                cameraChangeListener.onCameraChange(position);
            if (cameraChangeListener != null)
                cameraChangeListener.onCameraChangeFinish(position);
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (source == locationSource)
            return;
        if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled)
            activateLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocation();
        } else if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    private void activateLocation() {
        if (locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(locationListener);
        }
    }

    private void onMyLocation(Location location) {
        if (location == null)
            return;
        myLocation = location;
        boolean follows = myLocationType >= 1 && myLocationType <= 4;
        if (follows && (myLocationType != 1 || !located))
            changeCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        located = true;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        myLocationType = style.getMyLocationType();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Called by the MapView once it has a size. */
    void onLaidOut() {
        post(() -> {
            if (mapLoadedListener != null)
                mapLoadedListener.onMapLoaded();
        });
    }

    /** Touch events on the MapView: a drag pans the camera, a tap clicks the marker under it. */
    boolean onTouch(MotionEvent event) {
        if (mapTouchListener != null)
            mapTouchListener.onTouch(event);
        // Only single-pointer actions are handled here: a second finger's ACTION_POINTER_DOWN
        // falls to default, so a pinch neither zooms nor rotates as it does in AMap. uiSettings is
        // never read, so a drag pans even when scroll gestures are switched off there, which AMap
        // would honour.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop())
                    dragging = true;
                if (dragging) {
                    double scale = Projection.pixelsPerDegree(camera.zoom);
                    LatLng target = new LatLng(camera.target.latitude + (event.getY() - lastY) / scale,
                            camera.target.longitude - (event.getX() - lastX) / scale);
                    camera = CameraPosition.fromLatLngZoom(target, camera.zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                    final CameraPosition position = camera;
                    post(() -> {
                        if (cameraChangeListener != null)
                            cameraChangeListener.onCameraChange(position);
                    });
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    final CameraPosition position = camera;
                    post(() -> {
                        if (cameraChangeListener != null)
                            cameraChangeListener.onCameraChangeFinish(position);
                    });
                } else {
                    final Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null)
                        post(() -> {
                            if (markerClickListener != null)
                                markerClickListener.onMarkerClick(marker);
                        });
                }
                break;
            default:
                break;
        }
        return true;
    }

    private Marker markerAt(float x, float y) {
        markers.removeIf(Marker::isRemoved);
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            LatLng position = marker.getPosition();
            if (!marker.isVisible() || position == null)
                continue;
            Point point = projection.toScreenLocation(position);
            BitmapDescriptor icon = marker.getOptions().getIcon();
            // A marker with no icon gets a zero-size hit box here, so only a tap exactly on its
            // anchor point clicks it, whereas AMap draws such a marker with its default icon,
            // which taps can hit.
            int width = icon != null ? icon.getWidth() : 0;
            int height = icon != null ? icon.getHeight() : 0;
            float left = point.x - marker.getOptions().getAnchorU() * width;
            float top = point.y - marker.getOptions().getAnchorV() * height;
            if (x >= left && x <= left + width && y >= top && y <= top + height)
                return marker;
        }
        return null;
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(Runnable runnable) {
        if (!destroyed)
            handler.post(() -> {
                if (!destroyed)
                    runnable.run();
            });
    }
}
