/*
 * Shows the user centre and routes from it. init binds the toolbar, the profile views and a
 * RecyclerView of five rows, then calls loadUserInfo; the presenter answers in showUserList, which
 * stores userModel and companies, fills the views and hands the user to ItemAdapter. The
 * verification text leads through onCertifyClick to the verification or deposit dialog, the
 * company text to a popup, and a row through ItemAdapter to openItem. The profile is loaded again
 * in onRestart and after showCommonData.
 */
package com.fendatix.evpop.activity.userinfo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.DepositChargingActivity;
import com.fendatix.evpop.activity.invoice.InvoiceListActivity;
import com.fendatix.evpop.activity.order.OrderListActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.presenter.userinfo.UserInfoPresenter;
import com.fendatix.evpop.view.userinfo.UserListView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人中心: 头像、手机号、认证状态，以及钱包、订单、优惠券、消息、发票的入口
 */
public class UserInfoActivity extends DkBaseActivity<UserListView, UserInfoPresenter> implements UserListView {

    // Row positions of the list; the titles in init are in this order.
    static final int ITEM_WALLET = 0;
    static final int ITEM_ORDER = 1;
    static final int ITEM_COUPON = 2;
    static final int ITEM_MESSAGE = 3;
    /**
     * getItemCount follows titles.length, so a new row needs a constant here, a title at that
     * index in init and a case in openItem and valueText.
     */
    static final int ITEM_INVOICE = 4;

    private CircleImageView headerImage;
    private AppCompatTextView mobileText;
    private AppCompatTextView certifyText;
    private AppCompatTextView companyText;
    private ItemAdapter itemAdapter;

    /**
     * The last loaded user; null until getUserInfo answers, so the rows that need it (wallet,
     * invoices) and the verification state do nothing before that.
     */
    private UserModel userModel;
    /**
     * From the same reply as userModel; null before it, and it may be empty.
     */
    private List<UserCompanyModel> companies;

    public static Intent newIntent() {
        return new Intent(App.getCoreApplication(), UserInfoActivity.class);
    }

    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((AppCompatImageView) findViewById(R.id.id_toolbar_left)).setOnClickListener(UserInfoBackClickListener.create(this));
        ((AppCompatTextView) findViewById(R.id.id_toolbar_title)).setText(getStringResource(R.string.user_info));
        AppCompatTextView rightView = (AppCompatTextView) findViewById(R.id.id_toolbar_right);
        rightView.setText(getStringResource(R.string.setting));
        rightView.setOnClickListener(UserInfoSettingClickListener.create(this));

        headerImage = (CircleImageView) findViewById(R.id.id_img_header);
        mobileText = (AppCompatTextView) findViewById(R.id.id_txt_mobile);
        certifyText = (AppCompatTextView) findViewById(R.id.id_txt_certify);
        // Both click targets act only on loaded data; before the first reply their handlers return
        // at once.
        certifyText.setOnClickListener(v -> onCertifyClick(v));
        companyText = (AppCompatTextView) findViewById(R.id.id_txt_company);
        companyText.setOnClickListener(v -> showCompanyPopup());

        RecyclerView itemList = (RecyclerView) findViewById(R.id.id_recycler_items);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        // A title out of order labels and opens the wrong screen, because openItem and valueText
        // go by position.
        itemAdapter = new ItemAdapter(this, new String[]{
                getStringResource(R.string.user_info_wallet),
                getStringResource(R.string.user_info_order),
                getStringResource(R.string.user_info_coupon),
                getStringResource(R.string.user_info_message),
                getStringResource(R.string.user_info_invoice)});
        itemList.setAdapter(itemAdapter);

        // Called last because showUserList writes into the views bound above.
        loadUserInfo();
    }

    /**
     * Coming back from a screen opened here (top-up, deposit, coupons, messages, invoices) reloads
     * the profile, so balance and counts are current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart does not run on the first start, so only the call in init loads then, not
        // both.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // An empty map, so the request carries the JSON "{}".
        HashMap<String, Object> params = new HashMap<>();
        presenter.loadUserInfo(URLHelper.getUserInfo(new Gson().toJson(params)));
    }

    @Override
    public void showUserList(CommonListDataModel<UserModel, UserCompanyModel> model) {
        // A missing reply leaves the previous user and views as they were.
        if (model == null || model.data == null)
            return;
        userModel = model.data;
        // Kept for showCompanyPopup, which builds its rows from this list on every open, so the
        // popup shows the last loaded balances.
        companies = model.list;
        // An empty header_img keeps the image the layout gives.
        if (!TextUtils.isEmpty(userModel.header_img))
            ImageLoaderUtil.getInstance(this).displayImage(headerImage, userModel.header_img);
        mobileText.setText(userModel.mobile);
        certifyText.setText(getStringResource(certifyTextRes(userModel)));
        // Only company users (type "1") have companies to show.
        companyText.setVisibility("1".equals(userModel.type) && companies != null && companies.size() > 0
                ? View.VISIBLE : View.GONE);
        // The adapter rebinds every row with the new values.
        itemAdapter.setUser(userModel);
    }

    /**
     * The answer to updateUserInfo: the profile changed, so it is loaded again.
     */
    @Override
    public void showCommonData(CommonDataModel model) {
        loadUserInfo();
    }

    // certify "1" passed, "3" under review, anything else not verified; a verified personal user
    // whose margin is below margin_system still owes the deposit.
    private int certifyTextRes(UserModel data) {
        // E.g. certify "1", a type other than "1", margin "300" and margin_system "500": 200 is
        // due, so user_info_deposit_due shows; with margin "500" nothing is due and
        // user_info_certified shows.
        if ("1".equals(data.certify))
            return depositDue(data) > 0 ? R.string.user_info_deposit_due : R.string.user_info_certified;
        if ("3".equals(data.certify))
            return R.string.user_info_certifying;
        return R.string.user_info_not_certified;
    }

    /**
     * The deposit still to pay: margin_system − margin, 0 or less when nothing is due. Company users
     * (type "1") pay no deposit. Empty values count as 0.
     */
    private double depositDue(UserModel data) {
        if ("1".equals(data.type))
            return 0;
        double margin = !TextUtils.isEmpty(data.margin) ? Double.valueOf(data.margin) : 0;
        double marginSystem = !TextUtils.isEmpty(data.margin_system) ? Double.valueOf(data.margin_system) : 0;
        // A margin above margin_system gives a negative result, which callers treat like 0 since
        // they test for more than 0.
        return marginSystem - margin;
    }

    /**
     * The verification state: not verified opens the verification dialog, verified with the deposit
     * due opens the deposit dialog; under review or done does nothing.
     */
    void onCertifyClick(View view) {
        if (userModel == null)
            return;
        // A null certify fails both tests and leads to the verification dialog.
        if ("1".equals(userModel.certify)) {
            double due = depositDue(userModel);
            // Verified with 0 or less due: the click does nothing.
            if (due > 0)
                showDepositDialog(userModel.mobile, due);
        } else if (!"3".equals(userModel.certify)) {
            showAuthDialog(userModel);
        }
    }

    void onBackClick(View view) {
        finish();
    }

    void onSettingClick(View view) {
        startActivity(SettingActivity.newIntent());
    }

    /**
     * Opens the screen of a row. Wallet and invoices take values from the user info and do nothing
     * before it has loaded.
     */
    void openItem(int position) {
        switch (position) {
            case ITEM_WALLET:
                // type is passed as a number, e.g. "1" becomes 1, with remain and margin as text.
                if (userModel != null)
                    startActivity(AccountActivity.createIntent(userModel.remain, Integer.parseInt(userModel.type), userModel.margin));
                break;
            // Order, coupon and message rows need no user data and open even before the profile
            // loads.
            case ITEM_ORDER:
                startActivity(OrderListActivity.newIntent());
                break;
            case ITEM_COUPON:
                startActivity(CouponActivity.newIntent());
                break;
            case ITEM_MESSAGE:
                startActivity(MsgListActivity.newIntent());
                break;
            case ITEM_INVOICE:
                // The invoice request takes the user type as its type and the invoiceable amount.
                if (userModel != null)
                    startActivity(InvoiceListActivity.newIntent(userModel.type, userModel.invioceMoney));
                break;
            default:
                break;
        }
    }

    /**
     * The dialog uses the model passed at click time, so openAuthPage opens the form for that user
     * even if a reload replaces userModel meanwhile.
     */
    private void showAuthDialog(final UserModel model) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_none_auth_layout, null);
        // customView with false keeps the layout out of a ScrollView.
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(contentView, false).build();
        dialog.show();
        // id_know only dismisses; id_auth_now opens the upload form through openAuthPage.
        contentView.findViewById(R.id.id_know).setOnClickListener(UserInfoAuthDismissClickListener.create(dialog));
        contentView.findViewById(R.id.id_auth_now).setOnClickListener(v -> openAuthPage(model, dialog, v));
    }

    static void dismissAuthDialog(MaterialDialog dialog, View view) {
        // Needs no activity state, only the dialog; the view is unused.
        dialog.dismiss();
    }

    void openAuthPage(UserModel data, MaterialDialog dialog, View view) {
        // Empty or "0" certify opens a blank upload form; otherwise the form is opened with the
        // user's data.
        if (TextUtils.isEmpty(data.certify) || data.certify.equals("0"))
            startActivity(UploadLicenceActivity.Companion.newIntent());
        else
            startActivity(UploadLicenceActivity.Companion.newIntent(data));
        // Dismissed after starting the form, so the dialog is gone when the user returns.
        dialog.dismiss();
    }

    /**
     * Built anew on each click, with the amount due computed at that moment.
     */
    private void showDepositDialog(final String mobile, final double amount) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_deposit_charging_layout, null);
        AppCompatTextView tipText = (AppCompatTextView) contentView.findViewById(R.id.id_txt_deposit_tip);
        // amount is a double, so 500 is shown as "¥500.0".
        tipText.setText("您的实名认证已通过，缴纳\n¥" + amount + "保证金后即可用车");
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(contentView, false).build();
        dialog.show();
        contentView.findViewById(R.id.id_thinking_more).setOnClickListener(UserInfoDepositDismissClickListener.create(dialog));
        // create receives the activity with mobile, amount and dialog, the values onDepositClick
        // takes.
        contentView.findViewById(R.id.id_deposit_charging).setOnClickListener(UserInfoDepositClickListener.create(this, mobile, amount, dialog));
    }

    static void dismissDepositDialog(MaterialDialog dialog, View view) {
        dialog.dismiss();
    }

    void onDepositClick(String mobile, double amount, MaterialDialog dialog, View view) {
        startActivity(DepositChargingActivity.newIntent(mobile, amount));
        // Dismissed so the dialog is not still showing on return, where onRestart reloads the
        // profile.
        dialog.dismiss();
    }

    /**
     * The companies of a company user, one row each with its balance, in a popup at the bottom.
     * The window is dimmed once the popup is up and restored however the popup closes.
     */
    private void showCompanyPopup() {
        // Nothing before the profile loads; an empty list shows an empty popup.
        if (companies == null)
            return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_user_company_layout, null);
        LinearLayout companyList = (LinearLayout) contentView.findViewById(R.id.id_ll_companies);
        for (UserCompanyModel company : companies) {
            // Inflated against companyList without attaching, so its layout params apply, then
            // added below; the row layout is the same one the adapter uses.
            View row = LayoutInflater.from(this).inflate(R.layout.list_item_user_info_layout, companyList, false);
            ((AppCompatTextView) row.findViewById(R.id.id_txt_left)).setText(company.unit_name);
            ((AppCompatTextView) row.findViewById(R.id.id_txt_right)).setText("¥" + company.unit_money);
            // Each open inflates a new content view, so rows from an earlier popup never pile up.
            companyList.addView(row);
        }
        // Focusable, so it takes touches and the back key while shown.
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets outside touches close the popup on older platform versions, where a
        // PopupWindow without one ignores them.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.charging_pile_pop_anim_style);
        popup.setOnDismissListener(UserInfoPopupDismissListener.create(this));
        View rootView = findViewById(android.R.id.content);
        popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Posted, so the dim is applied on a later pass of the main loop, after showAtLocation has
        // returned.
        rootView.post(UserInfoDimWindowRunnable.create(this));
    }

    void dimWindow() {
        setWindowAlpha(0.5f);
    }

    void restoreWindowAlpha() {
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 0.5 makes the whole window half transparent and 1.0 opaque; setAttributes is needed for
        // the change to take effect.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * The rows of the user centre: a title each and, once the user is loaded, its value (balance,
     * coupon count, unread messages). A tap opens the row's screen.
     */
    static final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private final UserInfoActivity activity;
        private final String[] titles;
        /**
         * Null until setUser, so rows show their titles with empty values.
         */
        private UserModel user;

        ItemAdapter(UserInfoActivity activity, String[] titles) {
            this.activity = activity;
            this.titles = titles;
        }

        void setUser(UserModel user) {
            this.user = user;
            // All five rows rebind, since every value may change.
            notifyDataSetChanged();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent and false, so RecyclerView attaches it itself with the
            // parent's layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_info_layout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.titleText.setText(titles[position]);
            holder.valueText.setText(valueText(position));
            // A fresh listener each bind captures this position; the rows never move, so it stays
            // correct.
            holder.itemView.setOnClickListener(UserInfoItemClickListener.create(this, position, holder));
        }

        @Override
        public int getItemCount() {
            // Always five, one per title; rows show before the profile loads.
            return titles.length;
        }

        // e.g. remain "200.00" shows "¥200.00", coupon "2" shows "2张", msgCount "1" shows "1条未读";
        // no unread messages shows nothing.
        private String valueText(int position) {
            if (user == null)
                return "";
            switch (position) {
                case ITEM_WALLET:
                    return TextUtils.isEmpty(user.remain) ? "" : "¥" + user.remain;
                case ITEM_COUPON:
                    return TextUtils.isEmpty(user.coupon) ? "" : user.coupon + "张";
                case ITEM_MESSAGE:
                    return TextUtils.isEmpty(user.msgCount) || "0".equals(user.msgCount) ? "" : user.msgCount + "条未读";
                // Order and invoice rows never show a value.
                default:
                    return "";
            }
        }

        void onItemClick(int position, ItemViewHolder holder, View view) {
            // Only the position is used; holder and view are ignored.
            activity.openItem(position);
        }

        static final class ItemViewHolder extends RecyclerView.ViewHolder {
            final AppCompatTextView titleText;
            final AppCompatTextView valueText;

            ItemViewHolder(View itemView) {
                super(itemView);
                // The same ids fill the company rows of the popup, which use this layout too.
                titleText = (AppCompatTextView) itemView.findViewById(R.id.id_txt_left);
                valueText = (AppCompatTextView) itemView.findViewById(R.id.id_txt_right);
            }
        }
    }
}
