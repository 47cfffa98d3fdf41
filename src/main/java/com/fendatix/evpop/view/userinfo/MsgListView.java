/*
 * View contract for a MsgModel list, plus a callback that gets the response after a message is
 * deleted.
 */
package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.MsgModel;
import com.fendatix.common.base.lcee.RxLceeView;

/**
 * 消息列表
 *
 */
public interface MsgListView extends RxLceeView<MsgModel> {
    void onDeleteMsgSuccess(CommonDataModel msgData);
}
