// Stand-in for the AMap search SDK (com.amap.api.services): route planning, answered here instead
// of by AMap's servers. A walking route is one straight step from start to target: its distance is
// AMapUtils.calculateLineDistance between the two points and its duration that distance at walking
// speed (1.2 m/s, about 4.3 km/h), in whole seconds. The listener is called back on the main
// thread with code 1000, or with the SDK's invalid-parameter code when a point is missing.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
    private static final int CODE_INVALID_PARAMETER = 1901;
    private static final double WALKING_SPEED_METRES_PER_SECOND = 1.2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.fromAndTo.from;
        final LatLonPoint to = query.fromAndTo.to;
        handler.post(() -> {
            if (listener == null)
                return;
            if (from == null || to == null) {
                listener.onWalkRouteSearched(null, CODE_INVALID_PARAMETER);
                return;
            }
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(from.getLatitude(), from.getLongitude()),
                    new LatLng(to.getLatitude(), to.getLongitude()));
            long duration = Math.round(distance / WALKING_SPEED_METRES_PER_SECOND);
            WalkPath path = new WalkPath(distance, duration);
            listener.onWalkRouteSearched(new WalkRouteResult(from, to, path), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public static class FromAndTo {
        /**
         * There is no getFrom or getTo here, and no getFromAndTo on WalkRouteQuery, unlike the
         * SDK.
         */
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }
}
