/*
 * Lets the user pick a location from a list and hands its coordinates back to the caller. Typing
 * into the search box starts an AMap POI search limited to the location city, while an empty box
 * shows outlets that the presenter loads for the selected city. Both sources become PoiItem lists
 * shown by one adapter, and stale search results are dropped by comparing each result's query with
 * the latest one. Tapping a row posts the point through the static SearchHandler, which sets
 * RESULT_OK with a "poi" extra and finishes the activity.
 */
package com.zalrarel.driver.activity;

import android.app.Activity;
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
import com.fendatix.common.base.BasePresenter;
import com.google.gson.Gson;
import com.zalrarel.driver.R;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.listener.OutletsListListener;
import com.zalrarel.driver.presenter.AddressSearchPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * APP 所有比较底二级搜索页面，
 * <p>
 * 使用高德地图的基础POI搜索服务
 *
 */
public class AddressSearchActivity extends DkBaseActivity
    implements View.OnClickListener, PoiSearch.OnPoiSearchListener, OutletsListListener {

  public static final int REQUEST_CODE = 1;

  /**
   * Taken from the search box's left compound drawable and released in onDestroy.
   */
  private Drawable leftDrawable;
  /**
   * Reset to 0 on every search, so only the first page of up to 200 results is ever requested.
   */
  private int pageNum = 0;
  private String keyword = "";

  private ArrayList<PoiItem> pois;

  /**
   * The latest query; onPoiSearched compares each result's query against it, so results from
   * earlier keystrokes are ignored.
   */
  private PoiSearch.Query query;
  private PoiSearch poiSearch;

  private String locationCity;
  private String selectedCity;

  /**
   * Static so the static PoiAdapter can post to it; set in initData and nulled in onDestroy, after
   * which row taps do nothing.
   */
  private static SearchHandler searchHandler;

  private AppCompatEditText searchEdit;
  private AppCompatImageView clearButton;
  private ListViewCompat resultList;

  /**
   * Outlets converted to PoiItem; stays null until a non-empty outlet list arrives.
   */
  private ArrayList<PoiItem> outletItems;

  /**
   * The two extras are read back by the same keys in initData.
   */
  public static Intent createIntent(String locationCity, String selectedCity) {
    Intent intent = new Intent(App.getCoreApplication(), AddressSearchActivity.class);
    intent.putExtra("locationCity", locationCity);
    intent.putExtra("selectedCity", selectedCity);
    return intent;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_address_search_layout;
  }

  @Override protected BasePresenter createPresenter() {
    return buildPresenter();
  }

  /**
   * Protected, so a subclass can override it to supply a different AddressSearchPresenter.
   */
  protected AddressSearchPresenter buildPresenter() {
    return new AddressSearchPresenter();
  }

  /**
   * Views are set up before data loading so that searchEdit and resultList exist when
   * onOutletsLoaded runs.
   */
  @Override protected void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    initViews();
    initData();
  }

  private void initViews() {

    // This id comes from the com.fendatix.evpop R class, while the other views here use the driver
    // R class.
    searchEdit = (AppCompatEditText) findViewById(com.fendatix.evpop.R.id.id_search_txt);

    clearButton = (AppCompatImageView) findViewById(R.id.id_img_clear);

    clearButton.setOnClickListener(this);

    AppCompatImageView leftImage = (AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left);
    leftImage.setOnClickListener(v -> {
      finish();
      toggleSoftInput(searchEdit);
    });

    // Index 0 of getCompoundDrawables is the left drawable; setBounds gives it its minimum width
    // and height.
    leftDrawable = searchEdit.getCompoundDrawables()[0];
    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

    resultList = (ListViewCompat) findViewById(R.id.id_list_view);

    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      // Every change to non-empty trimmed text starts a new search, so each keystroke replaces the
      // query; text of only spaces trims to empty and shows the outlets instead.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        String text = s.toString().trim();

        int length = text.length();

        if (TextUtils.isEmpty(text) || length <= 0) {
          clearButton.setVisibility(View.GONE);
          showOutlets();
        } else {

          clearButton.setVisibility(View.VISIBLE);

          keyword = text;

          searchPois();
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * The handler is created here, before any row can be tapped; a city id of -1 means no match, so
   * no outlets are requested and outletItems stays null.
   */
  private void initData() {

    searchHandler = new SearchHandler(this);

    locationCity = getIntent().getStringExtra("locationCity");
    selectedCity = getIntent().getStringExtra("selectedCity");

    long cityId = findCityId(selectedCity);

    if (cityId != -1) {
      ((AddressSearchPresenter) presenter).loadOutlets(buildOutletsQuery(cityId));
    }
  }

  /**
   * For city id 12 the JSON passed on is {"host":12}.
   */
  private HashMap<String, Object> buildOutletsQuery(long cityId) {

    HashMap<String, Object> paramMap = new HashMap<>();
    paramMap.put("host", cityId);

    String query = new Gson().toJson(paramMap);

    return URLHelper.getOutletsList(query);
  }

  /**
   * Returns the id of the first city, in App.getCityList order, whose name is a substring of
   * selectedCity, for example "Springfield" inside "Springfield City"; it returns -1 for an empty
   * name, a null list or no match.
   */
  private long findCityId(String selectedCity) {

    long id = -1;

    if (TextUtils.isEmpty(selectedCity)) return id;

    List<CityModel> cities = App.getCityList();

    if (cities == null) return id;

    for (CityModel cityModel : cities) {

      // Cities with empty names are skipped, because contains("") is true and such a city would
      // match every selection.
      if (!TextUtils.isEmpty(cityModel.city) && selectedCity.contains(cityModel.city)) {

        return cityModel.id;
      }
    }

    return id;
  }

  /**
   * Clears the list first so old rows are not shown while the asynchronous search runs; with no
   * location city it falls back to a fixed city name, and setCityLimit keeps results inside that
   * city.
   */
  protected void searchPois() {

    resultList.setAdapter(null);

    Log.e(TAG, "doSearchQuery:" + keyword);

    pageNum = 0;

    query = new PoiSearch.Query(keyword, "", TextUtils.isEmpty(locationCity) ? "重庆" : locationCity);

    query.setCityLimit(true);
    query.setPageSize(200);
    query.setPageNum(pageNum);

    poiSearch = new PoiSearch(this, query);

    poiSearch.setOnPoiSearchListener(this);
    poiSearch.searchPOIAsyn();
  }

  /**
   * The hide call comes last, so the keyboard ends up closed whatever state it was in.
   */
  private void toggleSoftInput(View view) {
    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Required by OnPoiSearchListener; this activity only issues keyword searches through
   * searchPOIAsyn.
   */
  @Override public void onPoiItemSearched(PoiItem poiItem, int i) {

  }

  @Override public void onPoiSearched(PoiResult poiResult, int rCode) {

    // The box is read again because the user may have cleared it while the search was running; in
    // that case the results are discarded and the outlets come back.
    String content = searchEdit.getText().toString().trim();

    if (TextUtils.isEmpty(content)) {
      showOutlets();
    } else {

      // Only the success code is handled. On any other code the list stays as searchPois cleared it.
      if (rCode == AMapException.CODE_AMAP_SUCCESS) {
        if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
          // For example, typing "a" then "ab" issues two queries; if the "a" result arrives last
          // it does not equal the current query and is dropped.
          if (poiResult.getQuery().equals(query)) {// 是否是同一条
            pois = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

            // When the result has no POIs this adapter is replaced at once with an empty one and a
            // toast is shown; PoiAdapter counts a null list as zero rows.
            resultList.setAdapter(new PoiAdapter(this, pois));

            if (pois == null || pois.size() <= 0) {
              resultList.setAdapter(new PoiAdapter(this, null));
              Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          // A null result or a result without a query empties the list and shows the same toast.
          resultList.setAdapter(new PoiAdapter(this, null));
          Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public void onOutletsLoaded(CommonListDataModel<Object, OutletsModel> data) {

    // Null or empty outlet data returns early, keeping any outlets converted before.
    if (data == null || data.list == null || data.list.size() == 0) return;

    outletItems = convertOutlets(data.list);

    // While the box holds a keyword its search results stay; clearing the box shows the outlets.
    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) showOutlets();
  }

  /**
   * With no outlets loaded, the list keeps whatever adapter it already had.
   */
  private void showOutlets() {

    if (outletItems != null && outletItems.size() > 0) {
      resultList.setAdapter(new PoiAdapter(this, outletItems));
    }
  }

  /**
   * The lat and lng strings are parsed per item; an item whose value is null or not numeric, for
   * example lat "abc", throws, is caught and skipped, so the returned list can be shorter than the
   * input. The address becomes the PoiItem snippet, which the adapter shows in the detail line.
   */
  private ArrayList<PoiItem> convertOutlets(List<OutletsModel> items) {

    ArrayList<PoiItem> pois = new ArrayList<>();

    for (OutletsModel item : items) {

      try {
        LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(item.lat), Double.valueOf(item.lng));

        PoiItem poiItem = new PoiItem(item.id, latLonPoint, item.name, item.address);

        pois.add(poiItem);
      } catch (Exception e) {

        e.printStackTrace();
      }
    }

    return pois;
  }

  /**
   * Pending messages are removed and the static reference is cleared so no queued tap finishes an
   * activity that is already destroyed.
   */
  @Override protected void onDestroy() {
    super.onDestroy();

    if (searchHandler != null) {
      searchHandler.removeCallbacksAndMessages(null);
      searchHandler = null;
    }

    if (leftDrawable != null) {
      leftDrawable = null;
    }
  }

  @Override public void onClick(View v) {

    switch (v.getId()) {

      // Setting empty text fires onTextChanged, which hides the clear button and shows the
      // outlets.
      case R.id.id_img_clear:
        searchEdit.setText("");
        break;
    }
  }

  /**
   * Holds the activity only through a WeakReference so the static handler does not keep a
   * destroyed activity in memory.
   */
  private static class SearchHandler extends Handler {

    private WeakReference<AddressSearchActivity> activityRef;

    public SearchHandler(AddressSearchActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {

        // What value 1 is the only message the adapter's row click sends.
        case 1:
          AddressSearchActivity activity = activityRef.get();

          if (activity != null) {
            LatLonPoint latLonPoint = (LatLonPoint) msg.obj;
            if (latLonPoint != null) {
              Intent intent = new Intent();
              intent.putExtra("poi", latLonPoint);

              activity.setResult(Activity.RESULT_OK, intent);

              // Finishes and then hides the keyboard, in the same order as the toolbar back
              // button.
              activity.finish();
              activity.toggleSoftInput(activity.searchEdit);
            }
          }

          break;
      }
    }
  }

  /**
   * Serves both search results and outlets; a null list gives zero rows.
   */
  private static class PoiAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PoiItem> items;

    public PoiAdapter(Context context, ArrayList<PoiItem> items) {

      // Keeps the application context rather than the activity, which is only used here for
      // inflating layouts and reading resources.
      this.context = context.getApplicationContext();
      this.items = items;
    }

    @Override public int getCount() {
      return items != null ? items.size() : 0;
    }

    @Override public Object getItem(int position) {
      return items.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder;

      // Rows are recycled: a new view is inflated only when convertView is null, otherwise the
      // ViewHolder stored in its tag is reused.
      if (convertView == null) {

        convertView = LayoutInflater.from(context)
            .inflate(R.layout.list_item_for_address_search_layout, parent, false);

        viewHolder = new ViewHolder();

        viewHolder.card = (CardView) convertView.findViewById(R.id.id_card_view);
        viewHolder.nameText = (AppCompatTextView) convertView.findViewById(R.id.id_address_name);
        viewHolder.detailText = (AppCompatTextView) convertView.findViewById(R.id.id_address_detail);

        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }

      PoiItem item = items.get(position);

      if (item != null) {

        final PoiItem finalItem = item;

        viewHolder.card.setCardBackgroundColor(Color.WHITE);
        // The click listener is set again on every bind, so a recycled card always refers to the
        // item now shown.
        viewHolder.card.setOnClickListener( view -> {
          if (searchHandler != null) {

            // Removing queued messages first means rapid taps deliver only the last tapped point.
            searchHandler.removeCallbacksAndMessages(null);
            LatLonPoint latLonPoint = finalItem.getLatLonPoint();

            Message message = Message.obtain();

            message.what = 1;
            message.obj = latLonPoint;

            searchHandler.sendMessage(message);
          }
        });

        String unknown = context.getResources().getString(R.string.unkown);

        // The parts are joined with no separator; for province "P", city "C", an empty business
        // area and snippet "S" the detail reads "PCS", and if all are empty the unknown string is
        // shown.
        String details = emptyIfNull(item.getProvinceName()) + emptyIfNull(item.getCityName())
            + emptyIfNull(item.getBusinessArea()) + emptyIfNull(item.getSnippet());

        viewHolder.nameText.setText(!TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : unknown);

        viewHolder.detailText.setText(!TextUtils.isEmpty(details) ? details : unknown);
      }

      return convertView;
    }

    private String emptyIfNull(String text) {
      return TextUtils.isEmpty(text) ? "" : text;
    }

    static class ViewHolder {

      CardView card;

      AppCompatTextView nameText;
      AppCompatTextView detailText;
    }
  }
}
