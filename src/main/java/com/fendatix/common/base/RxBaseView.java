/*
 * Lets presenters reach the screen's activity and loading dialog in the same way, whether the
 * screen is an activity or a fragment.
 */
package com.fendatix.common.base;

/**
 * What presenters and ResponseSubscriber need from a screen.
 */
public interface RxBaseView {

    /**
     * The activity of the screen (for a fragment, its host; null once detached).
     */
    RxBaseActivity getRxContext();

    /**
     * Same as {@link #getRxContext()}; null means the view is gone.
     */
    RxBaseActivity getViewContext();

    void showModalLoading();
}
