/*
 * Interface adding no methods to RxBaseView.
 */
package com.fendatix.evpop.view.basic;

import com.fendatix.common.base.RxBaseView;

public interface BasicView extends RxBaseView {
	
}
