/*
 * Lets the user pick a location either from outlets loaded by the presenter for the selected city
 * or from an AMap keyword POI search, then returns the chosen point to the caller. On start, the
 * intent's cities are read and the selected city is matched to an id from the app's city list. The
 * presenter then loads that city's outlets, which are listed while the search box is empty. Each
 * edit starts a fresh async POI search, and only the callback for the latest query fills the list.
 * Tapping a row posts its LatLonPoint through a static handler, which sets RESULT_OK with a "poi"
 * extra and finishes.
 */
package com.fendatix.evpop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.ListViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.evpop.R;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.presenter.OutletsPresenter;
import com.fendatix.evpop.view.OutletsView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressSearchActivity extends DkBaseActivity<OutletsView, OutletsPresenter> implements View.OnClickListener,
        PoiSearch.OnPoiSearchListener, OutletsView {


    public static final int REQUEST_CODE = 1;

    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    private Drawable clearIcon;
    private ListViewCompat listView;

    /**
     * Reset to 0 on every search and sent as the page number, so only the first page is requested
     * here.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * Latest query; onPoiSearched compares each result against it to drop answers to superseded
     * searches.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;
    /**
     * Trimmed search text, set just before each doSearch call.
     */
    private String keyword = "";
    /**
     * City names from the starting intent: locationCity scopes the POI search, and selectedCity
     * picks whose outlets are loaded.
     */
    private String locationCity;
    private String selectedCity;

    private ArrayList<PoiItem> poiItems;
    /**
     * Outlets converted to PoiItem so both sources share one adapter; stays null until showOutlets
     * gets a non-empty list.
     */
    private ArrayList<PoiItem> outletItems;
    /**
     * Static so the static PoiAdapter.sendResult can reach it; it holds the activity only weakly
     * and is cleared in onDestroy.
     */
    private static ResultHandler resultHandler;


    @Override
    protected OutletsPresenter createPresenter() {
        return createSearchPresenter();
    }

    /**
     * Extras are read back in initData; an empty locationCity falls back to a default search city,
     * and an unmatched selectedCity skips loading outlets.
     */
    public static Intent createIntent(String locationCity, String selectedCity) {
        Intent intent = new Intent(App.getCoreApplication(), AddressSearchActivity.class);
        intent.putExtra("locationCity", locationCity);
        intent.putExtra("selectedCity", selectedCity);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_search_layout;
    }

    protected OutletsPresenter createSearchPresenter() {
        return new OutletsPresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        searchEditText = (AppCompatEditText) findViewById(R.id.id_search_txt);
        clearButton = (AppCompatImageView) findViewById(R.id.id_img_clear);
        clearButton.setOnClickListener(this);
        AppCompatImageView leftMenuButton = (AppCompatImageView) findViewById(R.id.id_toolbar_left);
        leftMenuButton.setOnClickListener(view -> onBackClick(view));

        // The layout must give the search box a start compound drawable at index 0; its bounds are
        // set to its minimum size.
        clearIcon = searchEditText.getCompoundDrawables()[0];
        clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(), clearIcon.getMinimumHeight());

        listView = (ListViewCompat) findViewById(R.id.id_list_view);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change either restores the outlet list or starts a new search, so each
                // keystroke issues its own request.
                String input = s.toString().trim();

                int length = input.length();
                // Whitespace-only input counts as empty after trim; the outlet list comes back
                // only if outlets were loaded.
                if (TextUtils.isEmpty(input) || length <= 0) {
                    clearButton.setVisibility(View.GONE);
                    updateList();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    keyword = input;
                    doSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    final void onBackClick(View view) {
        finish();
        resetSoftInput(searchEditText);
    }

    private void initData() {
        // Created before the outlet load so row taps find a handler for as long as the activity
        // lives.
        resultHandler = new ResultHandler(this);

        locationCity = getIntent().getStringExtra("locationCity");
        selectedCity = getIntent().getStringExtra("selectedCity");
        // Outlets load only when the selected city matches an entry in the app's city list.
        long cityId = findCityId(selectedCity);
        if (cityId != -1) {
            presenter.loadOutlets(requestOutlets(cityId));
        }
    }

    /**
     * Example: cityId 12 becomes the JSON {"host":12}, which URLHelper turns into the request
     * parameters.
     */
    private HashMap<String, Object> requestOutlets(long cityId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("host", cityId);
        return URLHelper.getOutletsList(new Gson().toJson(map));
    }

    /**
     * Returns the id of the first listed city whose name occurs inside the given string, so an
     * input with an extra suffix still matches its shorter list entry; -1 means empty input, no
     * city list, or no match.
     */
    private long findCityId(String city) {
        long cityId = -1;
        if (TextUtils.isEmpty(city)) {
            return cityId;
        }

        List<CityModel> cityList = App.getCityList();
        if (cityList != null) {
            for (CityModel cityModel : cityList) {
                // Because this is a substring match, list order decides the winner when several
                // city names occur in the input.
                if (!TextUtils.isEmpty(cityModel.city) && city.contains(cityModel.city)) {
                    cityId = cityModel.id;
                    break;
                }
            }
        }

        return cityId;
    }


    /**
     * 开始进行poi搜索
     */
    protected void doSearch() {
        // Old rows are cleared at once; if the search then fails, the list stays empty.
        listView.setAdapter(null);


        Log.e(TAG, "doSearchQuery:" + keyword);
        currentPage = 0;
        // A fixed default city is used when no location city was passed.
        query = new PoiSearch.Query(keyword, "", TextUtils.isEmpty(locationCity) ? "重庆" : locationCity);// 第一个参数表示搜索字符串，
        // 第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setCityLimit(true);
        query.setPageSize(200);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // A new PoiSearch is built per query; its result arrives later in onPoiSearched.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void resetSoftInput(View view) {
        // Showing and then hiding forces the keyboard closed for the view's window, whether or not
        // it was open.
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // The box is read again because it may have been cleared while the request ran; in that
        // case the outlet list is shown instead of the late result.
        String text = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            updateList();
        } else {
            // On a failed code nothing is shown, and the list stays as doSearch left it.
            if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                return;
            }

            if (poiResult != null && poiResult.getQuery() != null) {
                // Equality with the current query drops late answers to earlier keystrokes.
                if (poiResult.getQuery().equals(query)) {
                    poiItems = poiResult.getPois();
                    listView.setAdapter(new PoiAdapter(this, poiItems));
                    // An empty result swaps in an empty adapter and shows a no-results toast.
                    if (poiItems == null || poiItems.size() <= 0) {
                        listView.setAdapter(new PoiAdapter(this, null));
                        Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                listView.setAdapter(new PoiAdapter(this, null));
                Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void showOutlets(CommonListDataModel<Object, OutletsModel> outletsModels) {
        // Null or empty data keeps any outlets already loaded.
        if (outletsModels == null || outletsModels.list == null || outletsModels.list.size() == 0) {
            return;
        }

        outletItems = convertToPoiItems(outletsModels.list);
        updateList();
    }

    private void updateList() {
        // With no outlets, the list is left unchanged.
        if (outletItems != null && outletItems.size() > 0) {
            listView.setAdapter(new PoiAdapter(this, outletItems));
        }
    }

    /**
     * Parses each outlet's lat and lng strings; an entry that throws is skipped, so three outlets
     * with one bad lng give two items.
     */
    private ArrayList<PoiItem> convertToPoiItems(List<OutletsModel> modelList) {
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (OutletsModel model : modelList) {
            try {
                LatLonPoint point = new LatLonPoint(Double.valueOf(model.lat), Double.valueOf(model.lng));
                // The outlet name becomes the title and the address becomes the snippet, which the
                // adapter shows in the detail line.
                PoiItem item = new PoiItem(model.id, point, model.name, model.address);
                pois.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pois;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending result messages are dropped and the static field is cleared, so a later
        // sendResult does nothing.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }

        if (clearIcon != null) {
            clearIcon = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img_clear:
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * Lists PoiItems from either source; it keeps the application context, so its rows do not hold
     * the activity.
     */
    static class PoiAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PoiItem> items;

        public PoiAdapter(Context context, ArrayList<PoiItem> items) {
            this.context = context.getApplicationContext();
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is how the no-results state is drawn.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the holder caches their child views on first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_for_address_search_layout, parent, false);
                holder = new ViewHolder();
                holder.cardView = (CardView) convertView.findViewById(R.id.id_card_view);
                holder.titleText = (AppCompatTextView) convertView.findViewById(R.id.id_address_name);
                holder.detailText = (AppCompatTextView) convertView.findViewById(R.id.id_address_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            PoiItem selector = items.get(position);
            if (selector != null) {
                holder.cardView.setCardBackgroundColor(Color.WHITE);
                holder.cardView.setOnClickListener(view -> sendResult(selector, view));
                String unknown = context.getResources().getString(R.string.unkown);
                // The detail line joins province, city, business area and snippet with no
                // separator and skips empty parts; if all are empty, the unknown string is shown.
                String address = nullToEmpty(selector.getProvinceName())
                        + nullToEmpty(selector.getCityName())
                        + nullToEmpty(selector.getBusinessArea())
                        + nullToEmpty(selector.getSnippet());

                holder.titleText.setText(!TextUtils.isEmpty(selector.getTitle()) ? selector.getTitle() : unknown);
                holder.detailText.setText(!TextUtils.isEmpty(address) ? address : unknown);
            }
            return convertView;
        }

        /**
         * Any queued result is removed first, so only the latest tap is delivered; once the
         * activity is destroyed the handler is null and nothing happens.
         */
        static void sendResult(PoiItem item, View view) {
            if (resultHandler != null) {
                resultHandler.removeCallbacksAndMessages(null);

                LatLonPoint latLonPoint = item.getLatLonPoint();
                Message message = Message.obtain();
                message.what = 1;
                message.obj = latLonPoint;
                resultHandler.sendMessage(message);
            }
        }

        private String nullToEmpty(String text) {
            return TextUtils.isEmpty(text) ? "" : text;
        }

        static class ViewHolder {
            CardView cardView;
            AppCompatTextView titleText;
            AppCompatTextView detailText;
        }
    }


    /**
     * Handles messages on the looper of the thread that created it, and its weak reference lets
     * the activity be collected; only what 1 is acted on.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<AddressSearchActivity> activityRef;

        public ResultHandler(AddressSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AddressSearchActivity activity = activityRef.get();
                    if (activity != null) {
                        LatLonPoint latLonPoint = (LatLonPoint) msg.obj;
                        // A null point is ignored, and the screen stays open.
                        if (latLonPoint != null) {
                            Intent intent = new Intent();
                            // The caller reads the chosen point from the "poi" extra along with
                            // RESULT_OK.
                            intent.putExtra("poi", latLonPoint);
                            activity.setResult(RESULT_OK, intent);
                            activity.finish();
                            activity.resetSoftInput(activity.searchEditText);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
