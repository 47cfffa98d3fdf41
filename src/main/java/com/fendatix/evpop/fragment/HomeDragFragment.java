/*
 * A bottom drag panel for one location. It shows the address details, a snapping carousel of that
 * location's cars with the selected car's prices, and a list of companies to pick from.
 * showTitleInfo receives a string array for a location, fills the address fields, shows the
 * loading state and asks the CarListPresenter for that location's cars. showCars, the CarView
 * callback, fills the carousel and shows the first car, while carousel selections are routed
 * through CarSelectedListener. Companies live in a static list shared with the static
 * CompanyAdapter, whose toggles go through CompanyToggleListener and ToggleRunnable.
 * getSelectedCarId and getSelectedCompanyId expose the current choices.
 */
package com.fendatix.evpop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fendatix.base.fragment.DkBaseFragment;
import com.fendatix.base.model.CarModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.widget.ToggleButton;
import com.fendatix.base.widget.snappingrecyclerview.SnappingRecyclerView;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.adapter.CarImageAdapter;
import com.fendatix.evpop.presenter.car.CarListPresenter;
import com.fendatix.evpop.view.car.CarView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeDragFragment extends DkBaseFragment implements CarView {
    private AppCompatImageView closeButton;
    private AppCompatImageView slideUpIcon;
    private FrameLayout frameContainer;
    private AppCompatCheckBox selectCheckBox;
    private AppCompatTextView titleText;

    private ListViewCompat companyList;

    private AppCompatTextView addressText;
    private AppCompatTextView addressNameText;
    private AppCompatTextView addressDescriptionText;
    private AppCompatTextView walkingTimeText;
    private AppCompatTextView distanceText;
    private SnappingRecyclerView carRecyclerView;
    private AppCompatTextView carNameText;
    private AppCompatTextView colorText;
    private AppCompatTextView enduranceText;
    private AppCompatTextView priceText;
    private AppCompatTextView dayPriceText;
    private AppCompatTextView insuranceText;
    private AppCompatTextView noCarText;
    private ProgressBar progressBar;

    /**
     * -1 means no car is selected; showCar sets it from the car it displays.
     */
    private long selectedCarId = -1;

    private CarImageAdapter carAdapter;
    private List<CarModel> cars;

    /**
     * Static and shared by every CompanyAdapter; used only to post delayed toggle resets.
     */
    private static Handler handler = new Handler();
    /**
     * Static so that the static CompanyAdapter can read it. Replacing it through setCompanies
     * changes the list for every instance.
     */
    private static List<UserCompanyModel> companies = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * This and the following setters show "--" for null or empty input instead of the value.
     */
    public void setAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            addressText.setText("--");
            return;
        }
        addressText.setText(address);
    }

    public void setAddressName(String address) {
        if (TextUtils.isEmpty(address)) {
            addressNameText.setText("--");
            return;
        }
        addressNameText.setText(address);
    }

    public void setAddressDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            addressDescriptionText.setText("--");
            return;
        }
        addressDescriptionText.setText(description);
    }


    public void setWalkingTime(String time) {
        if (TextUtils.isEmpty(time)) {
            walkingTimeText.setText("--");
            return;
        }
        // The empty case shows only the dash, without the walking prefix; the distance setter
        // below works the same way.
        walkingTimeText.setText("步行" + time);
    }

    public void setDistance(String distance) {
        if (TextUtils.isEmpty(distance)) {
            distanceText.setText("--");
            return;
        }
        distanceText.setText("距" + distance);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_drag_layout;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }


    protected CarListPresenter newPresenter() {
        return new CarListPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_drag_layout, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        closeButton = (AppCompatImageView) view.findViewById(R.id.id_img_close);
        closeButton.setOnClickListener(CloseButtonClickListener.create(this));
        slideUpIcon = (AppCompatImageView) view.findViewById(R.id.id_img_slide_up);
        carNameText = (AppCompatTextView) view.findViewById(R.id.id_item_car_name);
        addressText = (AppCompatTextView) view.findViewById(R.id.id_item_car_address);
        noCarText = (AppCompatTextView) view.findViewById(R.id.id_txt_no_car);
        progressBar = (ProgressBar) view.findViewById(R.id.id_outlets_progress_bar);
        enduranceText = (AppCompatTextView) view.findViewById(R.id.id_item_car_endurance_mile);
        distanceText = (AppCompatTextView) view.findViewById(R.id.id_item_car_distance_mile);
        walkingTimeText = (AppCompatTextView) view.findViewById(R.id.id_item_car_walking_time);
        addressNameText = (AppCompatTextView) view.findViewById(R.id.id_item_car_addressName);
        addressDescriptionText = (AppCompatTextView) view.findViewById(R.id.id_item_car_addressDescription);
        colorText = (AppCompatTextView) view.findViewById(R.id.id_item_car_color);
        priceText = (AppCompatTextView) view.findViewById(R.id.id_item_car_price);
        dayPriceText = (AppCompatTextView) view.findViewById(R.id.id_item_car_day_price);
        insuranceText = (AppCompatTextView) view.findViewById(R.id.id_item_car_insurance);

        carRecyclerView = (SnappingRecyclerView) view.findViewById(R.id.id_snapping_recycler_view);
        carRecyclerView.enableViewScaling(true);
        // Carousel selections go through CarSelectedListener, which holds this fragment.
        carRecyclerView.setOnViewSelectedListener(CarSelectedListener.create(this));

        companyList = (ListViewCompat) view.findViewById(R.id.id_list_view);
    }


    void hideSlidingLayout(View view) {
        ((HomeActivity) getActivity()).collapseBottomPanel();
        Log.e("hideSlidingLayout------","hideSlidingLayout");
    }

    final void onCarSelected(View view, int position) {
        if (cars != null && cars.size() >= position) {
            // A position of -1 leaves the shown car and selectedCarId unchanged.
            if (position != -1) {
                showCar(cars.get(position));
            }
        }
    }

    public void setCompanies(List<UserCompanyModel> companies) {
        // Assigning through this still writes the static list. A fresh adapter is set so that the
        // list redraws from the new data.
        this.companies = companies;
        companyList.setAdapter(new CompanyAdapter(getActivity()));
    }

    public long getSelectedCarId() {
        return selectedCarId;
    }

    /**
     * Returns the first selected company that has a non-empty unit_member, parsed as a long, or -1
     * when no company qualifies. A unit_member that is not numeric makes Long.valueOf throw.
     */
    public long getSelectedCompanyId() {
        if (companies != null) {
            for (UserCompanyModel model :
                    companies) {
                if (model.isSelected && !TextUtils.isEmpty(model.unit_member)) {
                    return Long.valueOf(model.unit_member);
                }
            }
        }
        return -1;
    }

    /**
     * Static, and reads the static companies list rather than holding the fragment. It keeps the
     * application context instead of the activity that was passed in.
     */
    static class CompanyAdapter extends BaseAdapter {

        private Context context;

        public CompanyAdapter(Context context) {
            this.context = context.getApplicationContext();
        }


        @Override
        public int getCount() {
            return companies != null ? companies.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row of the most recent toggle change. It starts at 0, so row 0 is treated as the
         * selected index before any toggle.
         */
        int selectedIndex;

        /**
         * Turning a toggle on clears every other company and redraws the list. Turning one off
         * only clears that company and does not redraw. Example: with three companies, turning row
         * 2 on sets rows 0 and 1 off; the redraw then lets getView reset any of their buttons that
         * still show on.
         */
        final void setSelected(int index, boolean selected) {
            selectedIndex = index;
            companies.get(index).isSelected = selected;
            if (selected) {
                for (int i = 0; i < companies.size(); i++) {
                    if (i != index) {
                        companies.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserCompanyModel company = companies.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_for_home_drag_fragment_layout, parent, false);
                holder = new ViewHolder();
                holder.nameText = (AppCompatTextView) convertView.findViewById(R.id.id_item_company_name);
                holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.id_item_user_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on each pass, so a recycled row toggles the company it now shows.
            holder.toggleButton.setOnToggleChanged(CompanyToggleListener.create(this, position));
            if (company != null) {
                String unknown = context.getResources().getString(R.string.unkown);
                holder.nameText.setText(TextUtils.isEmpty(company.unit_name) ? unknown : company.unit_name);
                // Switch off a toggle that is still on for a row other than the selected one
                if (position != selectedIndex && holder.toggleButton.isToggleOn()) {
                    // The flip is deferred by 100 ms through the shared handler instead of being
                    // done inside getView.
                    handler.postDelayed(ToggleRunnable.create(holder), 100);
                }
            }
            return convertView;
        }

        static void toggleHolder(ViewHolder holder) {
            holder.toggleButton.toggle();
        }

        static class ViewHolder {
            AppCompatTextView nameText;
            ToggleButton toggleButton;
        }
    }

    private void showCar(CarModel carModel) {
        // A null model only clears the selected id and leaves the texts alone. Any non-null model,
        // including the empty CarModel used as a reset, updates the texts and clears every company
        // selection.
        if (carModel == null) {
            selectedCarId = -1;
        } else {
            selectedCarId = carModel.id;
            // Model name and plate are joined by a slash, and each shows "--" when empty.
            carNameText.setText(valueOrDash(carModel.modelName) + "/" + valueOrDash(carModel.carNo));

            colorText.setText(valueOrDash(carModel.color));
            enduranceText.setText(valueOrDash(carModel.endurance) + "公里");
            priceText.setText(valueOrDash(carModel.priceMinute) + "元/分钟");
            dayPriceText.setText("时长优惠（整日租：" + valueOrDash(carModel.priceDay) + "元 夜间价格:" + valueOrDash(carModel.priceNight) + "元)");
            insuranceText.setText("无忧畅行保险费" + valueOrDash(carModel.priceInsurance) + "元/单(24小时)");

            // Clears every company selection and rebuilds the adapter, so the company toggles
            // start off for each car shown.
            if (companies != null && companies.size() != 0) {
                for (int i = 0; i < companies.size(); i++) {
                    companies.get(i).isSelected = false;
                }
            }
            companyList.setAdapter(new CompanyAdapter(getActivity()));
            companyList.deferNotifyDataSetChanged();

        }
    }

    private String valueOrDash(String string) {
        return TextUtils.isEmpty(string) ? "--" : string;
    }

    @Override
    public void showCars(CommonListPageDataModel<Object, CarModel> model) {
        // A non-empty list is stored, its first car is shown and the carousel is filled. A null or
        // empty result shows the empty state and resets the fields with a blank CarModel.
        if (model != null && model.list != null && model.list.size() != 0) {
            cars = model.list;
            showCar(cars.get(0));
            showList();
            carRecyclerView.setInitialized(true);
            carAdapter = new CarImageAdapter(getActivity(), cars, R.layout.recycler_item_for_outlets_info_layout);

            carRecyclerView.setAdapter(carAdapter);
        } else {
            showEmpty();
            showCar(new CarModel());
        }

    }

    @Override
    public void showError(Throwable e) {
        // Any error shows the same empty state as an empty result and leaves the shown car as it
        // was.
        showEmpty();
    }

    public void showTitleInfo(String[] titleInfo) {
        // Expected array layout: elements 0 and 1 must parse as doubles and element 4 as a long
        // outlet id. Elements 2, 3 and 6 fill the address fields only when the length is exactly
        // 7. Example: a 7-element array sets address, name and description from [2], [3] and [6].
        // A 5-element array shows dashes but still needs [4]. Fewer than 5 elements throws.
        Log.e(TAG, "titleInfo:" + titleInfo.length);

        // Resets to a blank car before loading, so the previous car's details are not left on
        // screen.
        showCar(new CarModel());

        showLoading();
        double x = Double.valueOf(titleInfo[0]);
        double y = Double.valueOf(titleInfo[1]);
        if (titleInfo.length != 7) {
            setAddress("--");
            setAddressName("--");
            setAddressDescription("--");
        } else {
            setAddress(titleInfo[2]);
            setAddressName(titleInfo[3]);
            setAddressDescription(titleInfo[6]);
        }

        ((CarListPresenter) presenter).cancelCarListRequest();
        ((CarListPresenter) presenter).loadCarList(buildCarListParams(Long.valueOf(titleInfo[4])));
    }

    /**
     * Asks for the first page, up to 200 cars, filtered by the outlet id. The JSON is passed to
     * URLHelper to build the request map.
     */
    private HashMap<String, Object> buildCarListParams(long outletsId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNo", 0);
        params.put("pageSize", 200);
        params.put("outlets", outletsId);
        return URLHelper.getCarList(new Gson().toJson(params));
    }

    private void showList() {
        noCarText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        carRecyclerView.setVisibility(View.VISIBLE);
    }

    private void clearList() {
        // Removes the adapter as well as hiding the view, so the old cars are dropped.
        carRecyclerView.setAdapter(null);
        carRecyclerView.setVisibility(View.GONE);
    }

    private void showLoading() {
        // Shows the spinner with the empty message hidden and the old carousel cleared.
        progressBar.setVisibility(View.VISIBLE);
        noCarText.setVisibility(View.GONE);
        clearList();
    }

    private void showEmpty() {
        noCarText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        carRecyclerView.setAdapter(null);
        carRecyclerView.setVisibility(View.GONE);
    }

    /**
     * This and showSlideUpIcon are mutually exclusive: each shows one of the two header icons and
     * hides the other.
     */
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        slideUpIcon.setVisibility(View.GONE);
    }

    public void showSlideUpIcon() {
        closeButton.setVisibility(View.GONE);
        slideUpIcon.setVisibility(View.VISIBLE);
    }

}
