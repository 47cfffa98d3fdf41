package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.MsgModel;
import com.fendatix.common.base.lcee.RxLceeView;

/**
 * 消息列表
 *
 */
public interface MsgListView extends RxLceeView<MsgModel> {
    /**
     * Takes the raw CommonDataModel, separate from the typed list callbacks.
     */
    default void showMsgData(CommonDataModel msgData) {
        onDeleteMsgSuccess(msgData);
    }

    void onDeleteMsgSuccess(CommonDataModel msgData);

    default void onStatus(int status) {
        setTotalPage(status);
    }
}
