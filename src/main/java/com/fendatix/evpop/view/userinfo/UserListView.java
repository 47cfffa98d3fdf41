/*
 * View contract with two callbacks: one for a raw CommonDataModel result and one for a user list
 * typed by UserModel and UserCompanyModel.
 */
package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 获取某公司下的用户列表
 *
 */

public interface UserListView extends RxBaseView {
    void showCommonData(CommonDataModel model);

    void showUserList(CommonListDataModel<UserModel, UserCompanyModel> model);
}
