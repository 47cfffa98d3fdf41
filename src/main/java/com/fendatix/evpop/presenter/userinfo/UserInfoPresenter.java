/*
 * Loads a user's profile along with its company list, and saves profile edits, handing the results
 * to a UserListView. Both requests use the MainService obtained in onViewAttached, so they need an
 * attached view. Each shows a modal loading dialog, which ResponseSubscriber closes on the first
 * item or on error, and adds its subscription to mSubscriptions.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.UserListView;

import java.util.HashMap;

/**
 * 获取用户信息及公司名
 */
public class UserInfoPresenter extends RxBasePresenter<UserListView> {

    private MainService mainService;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        mainService = ManagerFactory.getFactory().getManager(MainService.class);
    }

    public void loadUserInfo(HashMap<String, Object> params) {

        getView().showModalLoading();
        // ResponseSubscriber runs its error and token checks only when the item is a
        // CommonDataModel instance; any other item goes straight to onSuccess.
        mSubscriptions.add(mainService.getUserInfo(params).compose(new ResponseTransformer()).subscribe(new ResponseSubscriber<CommonListDataModel<UserModel, UserCompanyModel>>(getView(), true) {

            @Override
            public void onSuccess(CommonListDataModel<UserModel, UserCompanyModel> data) {
                // A token error instead clears the token and restarts HomeActivity, and then
                // neither this nor onFailure runs.
                super.onSuccess(data);
                getView().showUserList(data);
            }

            @Override
            public void onFailure(Throwable t) {
                // A business error arrives here as a Throwable whose message is the server
                // message.
                super.onFailure(t);
                Log.e(TAG, "error:" + t);
            }
        }));
    }

    public void updateUserInfo(HashMap<String, Object> params) {

        getView().showModalLoading();

        // Expects a plain CommonDataModel, so its error and success fields are checked before
        // showCommonData is reached.
        mSubscriptions.add(mainService.updateUserInfo(params).compose(new ResponseTransformer()).subscribe(new ResponseSubscriber<CommonDataModel>(getView(), true) {
            @Override
            public void onSuccess(CommonDataModel commonDataModel) {
                super.onSuccess(commonDataModel);
                getView().showCommonData(commonDataModel);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.e(TAG, "error:" + t);
            }
        }));
    }
}
