/*
 * A base activity that fixes the startup and teardown order for presenter screens. It also gives
 * shared helpers for the modal loading dialog, toasts and a two-press back exit. The presenter is
 * created and attached, and EventBus registration is done, before init, so subclass init code can
 * use both. onDestroy undoes them before calling super. Registration is skipped for classes that
 * declare no @Subscribe method.
 */
package com.fendatix.common.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fendatix.base.R;
import com.fendatix.common.support.ConfigurationHelper;
import com.fendatix.common.support.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base activity of the Rx screens.
 * <p>
 * onCreate: portrait when configured, {@link #getLayoutId()} as content, {@link #createPresenter()}
 * attached to this view, EventBus registration when the class has @Subscribe methods, then
 * {@link #init(Bundle)}. onDestroy closes the modal loading, detaches the presenter (cancelling its
 * requests) and unregisters.
 */
public abstract class RxBaseActivity extends AppCompatActivity implements RxBaseView {
    public static final String TAG = "RxBaseActivity";
    /**
     * Milliseconds allowed between the two back presses; a slower second press starts the count
     * again.
     */
    private static final long DOUBLE_CLICK_EXIT_INTERVAL = 2000;

    private BasePresenter basePresenter;
    private ProgressDialog modalLoading;
    private boolean enableDoubleClickExit;
    /**
     * Time of the press that showed the hint. It starts at 0, so the first press always shows the
     * hint.
     */
    private long lastBackPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigurationHelper.isScreenPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(getLayoutId());
        basePresenter = createPresenter();
        onPresenterCreated(basePresenter);
        // A null presenter is allowed; the screen then has nothing to attach or detach.
        if (basePresenter != null) {
            basePresenter.attachView(this);
        }
        // The check is made by reflection at every onCreate, walking the classes up to this base
        // class.
        if (hasSubscriberMethods()) {
            EventBusHelper.register(this);
        }
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closed before the window goes away, so the dialog does not outlive the activity.
        closeModalLoading();
        if (basePresenter != null) {
            // For an RxBasePresenter, detaching also unsubscribes its pending requests, so no
            // result reaches a destroyed screen.
            basePresenter.detachView();
        }
        // Runs whether or not registration happened in onCreate.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /**
     * @return the presenter of this screen, or null for none
     */
    protected abstract BasePresenter createPresenter();

    /**
     * Receives the presenter from {@link #createPresenter()} before it is attached; the generic
     * subclasses keep it in their typed {@code presenter} field.
     */
    protected void onPresenterCreated(BasePresenter presenter) {
    }

    /**
     * Runs at the end of onCreate, with the presenter attached.
     */
    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public RxBaseActivity getRxContext() {
        return this;
    }

    @Override
    public RxBaseActivity getViewContext() {
        return this;
    }

    @Override
    public void showModalLoading() {
        // The dialog is made once and reused. It cannot be cancelled, so only closeModalLoading
        // removes it.
        if (modalLoading == null) {
            modalLoading = new ProgressDialog(this);
            modalLoading.setMessage(getString(R.string.common_loading));
            modalLoading.setCancelable(false);
        }
        if (!modalLoading.isShowing()) {
            modalLoading.show();
            // The tint is applied after show, once the dialog has built its views. A value of 0
            // leaves the default colour.
            if (ConfigurationHelper.getModalLoadingColor() != 0) {
                // The null check covers dialog layouts that have no view with this id.
                ProgressBar progress = modalLoading.findViewById(android.R.id.progress);
                if (progress != null) {
                    // SRC_IN keeps the spinner's shape and replaces its colour with the configured
                    // one.
                    progress.getIndeterminateDrawable().setColorFilter(
                            ContextCompat.getColor(this, ConfigurationHelper.getModalLoadingColor()),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Closes the modal loading if it is showing; otherwise does nothing.
     */
    public void closeModalLoading() {
        if (modalLoading != null && modalLoading.isShowing()) {
            modalLoading.dismiss();
        }
    }

    public void toastS(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void toastS(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public String getStringResource(int resId) {
        return getResources().getString(resId);
    }

    /**
     * When enabled, back shows a hint and only a second back within two seconds finishes.
     */
    public void setEnableDoubleClickExitApplication(boolean enable) {
        enableDoubleClickExit = enable;
    }

    @Override
    public void onBackPressed() {
        if (enableDoubleClickExit) {
            long now = System.currentTimeMillis();
            // E.g. presses at 10000 and 11500 ms are 1500 apart, which is not above 2000, so the
            // activity finishes. A second press at 12500 would show the hint again instead.
            if (now - lastBackPressedTime > DOUBLE_CLICK_EXIT_INTERVAL) {
                lastBackPressedTime = now;
                toastS(R.string.common_double_click_exit);
            } else {
                // finish is called directly, so the default back handling, such as popping a
                // fragment back stack, is skipped.
                finish();
            }
            return;
        }
        super.onBackPressed();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        // The cast is unchecked: a wrong view class fails at the caller's assignment, and an id
        // that is not found gives null.
        return (T) findViewById(id);
    }

    private boolean hasSubscriberMethods() {
        // The walk stops at RxBaseActivity, so only subclass methods count. getDeclaredMethods
        // includes private methods, so a private @Subscribe method also leads to registration.
        for (Class<?> c = getClass(); c != RxBaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
