/*
 * RxJava subscriber that turns each server response into onSuccess, a forced re-login, or
 * onFailure with a toast. onNext and onError both close the modal loading dialog first. onNext
 * then checks the error code and success flag of a CommonDataModel. Failures end in showError,
 * which updates LCE views and picks a toast by exception type. Subclasses override onSuccess and
 * onFailure and keep the error display by calling super.onFailure.
 */
package com.fendatix.evpop.subscriber;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.fendatix.base.event.ReLoginEvent;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;
import com.fendatix.common.base.lce.RxLceView;
import com.fendatix.common.base.lcee.RxLceeView;
import com.fendatix.common.support.EventBusHelper;
import com.fendatix.corelib.CoreApplication;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.HomeActivity;
import com.fendatix.evpop.app.App;

import rx.Subscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class ResponseSubscriber<T> extends Subscriber<T> {
    private RxBaseView view;
    /**
     * Only ever passed on to the LCE views' showError.
     */
    private boolean pullToRefresh;

    public ResponseSubscriber(RxBaseView view, boolean pullToRefresh) {
        this.view = view;
        this.pullToRefresh = pullToRefresh;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        e.printStackTrace();
        onFailure(e);
    }

    @Override
    public void onNext(T t) {
        hideLoading();
        if (t instanceof CommonDataModel) {
            CommonDataModel data = (CommonDataModel) t;
            // An empty error or "0" counts as no error; for example, error "0" with success false
            // still goes to onBusinessError in the next branch.
            if (!TextUtils.isEmpty(data.error) && !data.error.equals("0")) {
                if (data.error.equalsIgnoreCase("user_token_error")) {// token已经失效
                    // Both token codes are compared ignoring case and lead to forceRelogin, which
                    // calls neither onSuccess nor onFailure.
                    forceRelogin("登录授权过期\n请重新登录!");
                } else if (data.error.equalsIgnoreCase("login_by_other")) {
                    forceRelogin("当前账号已在另一台设备登录\n请重新登录!");
                } else {
                    onBusinessError(t, "", data.message);
                }
            } else if (!data.success) {
                onBusinessError(t, "", data.message);
            } else {
                onSuccess(t);
            }
        } else {
            onSuccess(t);
        }
    }

    /**
     * Locks only this subscriber instance. The token is always cleared, but HomeActivity starts
     * and the ReLoginEvent is posted only when an Rx context exists.
     */
    private synchronized void forceRelogin(String message) {
        App.clearToken();
        if (view != null && view.getRxContext() != null) {
            view.getRxContext().startActivity(HomeActivity.newIntent());
            EventBusHelper.post(new ReLoginEvent(message));
        }
    }

    public void onSuccess(T t) {

    }

    /**
     * Does nothing for a view that has no view context. Otherwise it toasts a non-empty message,
     * then wraps the message in a plain Throwable, which also triggers the generic toast in
     * showError.
     */
    public void onBusinessError(T t, String status, String message) {
        if (view == null || view.getViewContext() == null) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(CoreApplication.getCoreApplication(), message, Toast.LENGTH_SHORT).show();
        }
        onFailure(new Throwable(message));
    }

    public void onFailure(final Throwable t) {
        showError(t);
    }

    private void hideLoading() {
        if (view != null && view.getRxContext() != null) {
            view.getRxContext().closeModalLoading();
        }
    }

    private static Handler handler = new Handler();

    private void showError(Throwable e) {
        if (view == null || view.getViewContext() == null) {
            return;
        }

        // These are separate ifs, so a view implementing both interfaces gets showError twice.
        if (view instanceof RxLceeView) {
            ((RxLceeView) view).showError(e, pullToRefresh);
        }
        if (view instanceof RxLceView) {
            ((RxLceView) view).showError(e, pullToRefresh);
        }

        // Timeouts and refused connections get the network error string and HTTP errors get the
        // server error string; anything else, business errors included, gets the generic text.
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            view.getViewContext().toastS(R.string.network_error);
        } else if (e instanceof HttpException) {
            view.getViewContext().toastS(R.string.network_server_error);
        } else {
            view.getViewContext().toastS("获取数据异常");
        }
    }
}
