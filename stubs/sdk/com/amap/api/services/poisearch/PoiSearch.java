// Stand-in for the AMap search SDK (com.amap.api.services): keyword place search, answered here
// instead of by AMap's servers, from a small list of places in a few cities (places.tsv beside this
// file: city, name, address, latitude, longitude; another file through the system property
// "amap.places"). A place matches when its name or address holds the keyword and, with the city
// limit set, it lies in the query's city. Pages are counted from 0, as the app asks for them. The
// listener is called back on the main thread with code 1000, the query and that page's places.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        // The place file is read and filtered on the calling thread before the callback is posted,
        // where the SDK searches on AMap's servers away from the caller's thread.
        ArrayList<PoiItem> found = search();
        handler.post(() -> {
            if (listener != null)
                listener.onPoiSearched(new PoiResult(query, found), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        int skip = query.pageNum * query.pageSize;
        for (String line : places()) {
            String[] place = line.split("\t");
            if (line.startsWith("#") || place.length < 5)
                continue;
            boolean inCity = !query.cityLimit || query.city == null || query.city.isEmpty()
                    || place[0].startsWith(query.city) || query.city.startsWith(place[0]);
            // The category is never used to filter, unlike the SDK, which limits results to the
            // query's type.
            boolean matches = place[1].contains(query.query) || place[2].contains(query.query);
            if (inCity && matches && skip-- <= 0 && found.size() < query.pageSize) {
                // The id joins city and name, where AMap gives its own POI id.
                PoiItem item = new PoiItem(place[0] + "-" + place[1], new LatLonPoint(
                        Double.parseDouble(place[3]), Double.parseDouble(place[4])), place[1], place[2]);
                item.setCityName(place[0]);
                found.add(item);
            }
        }
        return found;
    }

    private static List<String> places() {
        try {
            return Files.readAllLines(Paths.get(System.getProperty("amap.places",
                    "stubs/sdk/com/amap/api/services/poisearch/places.tsv")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing place file throws here in the caller, where the SDK reports failures
            // through the listener's rCode.
            throw new IllegalStateException("no place list", e);
        }
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Query other = (Query) o;
            return pageSize == other.pageSize && pageNum == other.pageNum && cityLimit == other.cityLimit
                    && Objects.equals(query, other.query) && Objects.equals(category, other.category)
                    && Objects.equals(city, other.city);
        }

        @Override
        public int hashCode() {
            return Objects.hash(query, category, city, pageSize, pageNum, cityLimit);
        }
    }
}
