/*
 * Callback given ads as a plain List of AdModel with no response wrapper.
 */
package com.fendatix.evpop.view.ad;

import com.fendatix.base.model.AdModel;
import com.fendatix.common.base.RxBaseView;

import java.util.List;

public interface AdListView extends RxBaseView {
	void showAds(List<AdModel> data);
}
