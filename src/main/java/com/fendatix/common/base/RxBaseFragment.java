/*
 * A base fragment that ties the presenter and EventBus lifetimes to the fragment's view, not to
 * the fragment. Each time the view is created again, for example on return from the back stack, a
 * new presenter is created and attached. Dialogs and context come from the host activity, cast to
 * RxBaseActivity.
 */
package com.fendatix.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendatix.common.support.EventBusHelper;

/**
 * Base fragment of the Rx screens. Its host must be an {@link RxBaseActivity}.
 * <p>
 * onCreateView inflates {@link #getLayoutId()}. Once the view exists (onViewCreated, so also for
 * subclasses that inflate their own view), it is kept in {@link #parentView}, the presenter from
 * {@link #createPresenter()} is attached, the fragment registers with EventBus when
 * {@link #isBindEventBusHere()}, and {@link #init()} runs. onDestroyView undoes the attach and the
 * registration.
 */
public abstract class RxBaseFragment extends Fragment implements RxBaseView {
    public static final String TAG = "RxBaseFragment";

    protected View parentView;
    private BasePresenter basePresenter;

    protected abstract int getLayoutId();

    /**
     * @return the presenter of this screen, or null for none
     */
    protected abstract BasePresenter createPresenter();

    protected abstract boolean isBindEventBusHere();

    /**
     * Receives the presenter from {@link #createPresenter()} before it is attached; the generic
     * subclasses keep it in their typed {@code presenter} field.
     */
    protected void onPresenterCreated(BasePresenter presenter) {
    }

    /**
     * Runs once the view is created, with the presenter attached.
     */
    protected void init() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentView = view;
        basePresenter = createPresenter();
        onPresenterCreated(basePresenter);
        if (basePresenter != null) {
            basePresenter.attachView(this);
        }
        if (isBindEventBusHere()) {
            EventBusHelper.register(this);
        }
        init();
    }

    @Override
    public void onDestroyView() {
        if (basePresenter != null) {
            basePresenter.detachView();
        }
        // isBindEventBusHere is asked again here, so it must return the value it gave when the
        // view was created, or register and unregister fall out of step.
        if (isBindEventBusHere()) {
            EventBusHelper.unregister(this);
        }
        super.onDestroyView();
    }

    public View getParentView() {
        return parentView;
    }

    @Override
    public RxBaseActivity getRxContext() {
        // getActivity is null once the fragment is detached, which RxBaseView reads as a gone
        // view. A host that is not an RxBaseActivity throws ClassCastException.
        return (RxBaseActivity) getActivity();
    }

    @Override
    public RxBaseActivity getViewContext() {
        return (RxBaseActivity) getActivity();
    }

    @Override
    public void showModalLoading() {
        RxBaseActivity activity = getRxContext();
        // Skipped when the fragment has no host, so a late call does nothing.
        if (activity != null) {
            activity.showModalLoading();
        }
    }
}
