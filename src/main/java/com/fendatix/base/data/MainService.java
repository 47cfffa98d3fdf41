/*
 * Declares the app's HTTP API as a Retrofit interface whose methods each return an RxJava 1
 * Observable of a parsed response model. Nearly every call targets the same relative path
 * invoke.do, so the query map is the only per-call input, and its entries must carry whatever
 * tells the server which operation to run. The last two calls use their own paths instead. Replies
 * come in generic envelopes: CommonDataModel for a single payload, CommonListDataModel with two
 * type parameters for lists, and CommonListPageDataModel for paged lists. The raw CommonDataModel
 * is used where no payload type is declared.
 */
package com.fendatix.base.data;

import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.AppInfoModel;
import com.fendatix.base.model.BaseListModel;
import com.fendatix.base.model.BaseListPageModel;
import com.fendatix.base.model.BasePageModel;
import com.fendatix.base.model.BillingDetailModel;
import com.fendatix.base.model.CarModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.ChargerPileListModel;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.DemoModel;
import com.fendatix.base.model.DemoModel2;
import com.fendatix.base.model.InvoiceListModel;
import com.fendatix.base.model.InvoiceModel;
import com.fendatix.base.model.LatLngModel;
import com.fendatix.base.model.LoginModel;
import com.fendatix.base.model.LoginMsgModel;
import com.fendatix.base.model.MsgModel;
import com.fendatix.base.model.NormalResponseModel;
import com.fendatix.base.model.OrderBillingModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.model.PayRequestModel;
import com.fendatix.base.model.RentalCarModel;
import com.fendatix.base.model.ResultStringModel;
import com.fendatix.base.model.ReturnCarAreaModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.base.model.WxPayModel;

import rx.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit generates the implementation at runtime from these annotations, and the relative paths
 * resolve against the base URL of the Retrofit instance that creates it. With the RxJava adapter
 * no request is made until an Observable is subscribed, and each subscription sends its own
 * request. Declaring a parameter as HashMap or Map makes no difference to Retrofit. A null map, or
 * a null key or value inside it, makes the request fail with IllegalArgumentException instead of
 * being sent.
 */
public interface MainService {

    /**
     * Unlike the envelope-typed calls below, the body here is parsed straight into DemoModel, with
     * no CommonDataModel wrapper.
     */
    @GET("invoke.do")
    Observable<DemoModel> demoApi(@QueryMap HashMap<String, Object> params);


    /**
     * Uses the same verb and path as demoApi and differs only in the parsed type, so the params
     * sent decide which reply comes back.
     */
    @GET("invoke.do")
    Observable<DemoModel2> demoApi2(@QueryMap HashMap<String, Object> params);

    /**
     * The payload is a BaseListModel of OutletsModel inside CommonDataModel, a different shape
     * from getOutletsList, which reads outlets through CommonListDataModel.
     */
    @GET("invoke.do")
    Observable<CommonDataModel<BaseListModel<OutletsModel>>> demoApi3(@QueryMap HashMap<String, Object> params);

    //                        SENDSMSCODE	         发送短信验证码
    @POST("invoke.do")
    Observable<CommonDataModel<LoginMsgModel>> getSmsCode(@QueryMap HashMap<String, Object> params);

    //                        SMSLOGIN	             短信登录
    @POST("invoke.do")
    Observable<CommonDataModel<LoginModel>> loginBySmsCode(@QueryMap HashMap<String, Object> params);
    //                        APPVERSION	         获取APPCCBASE信息
    @GET("invoke.do")
    Observable<CommonDataModel<AppInfoModel>> getAppInfo(@QueryMap HashMap<String, Object> params);
    //                        GETCITYDATA	         获取全国城市信息
    @GET("invoke.do")
    Observable<CommonListDataModel<Object, CityModel>> getCityList(@QueryMap HashMap<String, Object> params);
    //                        FINDOUTLETSLIST	     获取网点信息
    @GET("invoke.do")
    Observable<CommonListDataModel<Object, OutletsModel>> getOutletsList(@QueryMap HashMap<String, Object> params);

    //                        GETRETURNRANGELIST	 查询还车区域
    @GET("invoke.do")
    Observable<CommonListDataModel<LatLngModel, ReturnCarAreaModel>> getReturnCarArea(@QueryMap HashMap<String, Object> params);

    //                        SUBMITLEASE	         提交订单
    @POST("invoke.do")
    Observable<CommonDataModel<CarOrderModel>> orderSubmit(@QueryMap HashMap<String, Object> params);

    //                        CANCELORDER	         取消订单
    @POST("invoke.do")
    Observable<CommonDataModel<CarOrderModel>> cancelOrder(@QueryMap Map<String, Object> params);

    //                        SUBMITAPPOINTMENT	     取车
    //                        SUBMITRETURN           还车
    @POST("invoke.do")
    Observable<CommonDataModel<CarOrderModel>> submitOperation(@QueryMap Map<String, Object> params);

    //                        GETORDERLIST	         历史订单列表查询
    @POST("invoke.do")
    Observable<CommonListPageDataModel<Object, CarOrderModel>> getHistoryOrderList(@QueryMap HashMap<String, Object> params);

    //                        ADVERTISEMENT	         查询启动图
    @POST("invoke.do")
    Observable<CommonDataModel<AdModel>> getAdPic(@QueryMap Map<String, Object> params);

    //                        GETOPERATIONPROMPT	 操作提示
    @POST("invoke.do")
    Observable<CommonListDataModel<Object, AdModel>> getAgreement(@QueryMap Map<String, Object> params);
    //                        getUserInfo	         获取车主信息
    @POST("invoke.do")
    Observable<CommonListDataModel<UserModel, UserCompanyModel>> getUserInfo(@QueryMap Map<String, Object> params);
    //                        updateUserInfo	     更新车主信息
    @POST("invoke.do")
    Observable<CommonDataModel> updateUserInfo(@QueryMap Map<String, Object> params);
    //                        GETTRIPCOST	         获取计费公式
    @POST("invoke.do")
    Observable<CommonDataModel<OrderBillingModel>> getOrderBilling(@QueryMap Map<String, Object> params);
    //                        PUSHSCORES	         提交评价
    @POST("invoke.do")
    Observable<CommonDataModel> submitEvaluate(@QueryMap Map<String, Object> params);

    /**
     * The raw CommonDataModel leaves the payload untyped, so callers can read only the envelope.
     * Although this is a POST, the parameters go into the URL query string, because QueryMap never
     * writes a request body.
     */
    @POST("invoke.do")
    Observable<CommonDataModel> logOut(@QueryMap Map<String, Object> params);
    //                        GETUNPAIDORDERLIST	 获取未支付订单
    @POST("invoke.do")
    Observable<CommonListDataModel<Object, CarOrderModel>> getCurrentOrderList(@QueryMap HashMap<String, Object> params);
    //                        GODEPOSITMONEY	     支付保证金
    @POST("invoke.do")
    Observable<CommonDataModel<PayRequestModel>> payOrder(@QueryMap HashMap<String, Object> params);

//                        SUBMITREFUND	         提交退款申请
    @POST("invoke.do")
    Observable<CommonDataModel> depositReturn(@QueryMap Map<String, Object> params);
    //                        GETCENTERCARLIST	 获取车列表
    @POST("invoke.do")
    Observable<CommonListPageDataModel<Object, CarModel>> getCarList(@QueryMap HashMap<String, Object> params);
    //                        GETALIPAYORDER	     阿里支付请求
    @POST("invoke.do")
    Observable<CommonDataModel<ResultStringModel>> aliPayRequest(@QueryMap Map<String, Object> params);
    //                        ALIPAYNOTIFYHANDLE	 阿里支付接口回调
    @POST("invoke.do")
    Observable<CommonDataModel<ResultStringModel>> aliPayCallBack(@QueryMap Map<String, Object> params);
    //                        GETWXORDER	         微信支付请求
    @POST("invoke.do")
    Observable<CommonDataModel<WxPayModel>> wxPayRequest(@QueryMap Map<String, Object> params);
    //                        GETPUSHCOUPONS	     红包列表（用户）
    @POST("invoke.do")
    Observable<CommonListDataModel<Object, CouponModel>> getCouponList(@QueryMap HashMap<String, Object> params);

    /**
     * Like logOut, this is a POST whose fields all travel in the URL query string rather than a
     * body, and whose reply is only a raw CommonDataModel.
     */
    @POST("invoke.do")
    Observable<CommonDataModel> submitAuthInfo(@QueryMap Map<String, Object> params);

    //                        USEPULMASTERBALANCE	礼品码兑换
    @POST("invoke.do")
    Observable<CommonDataModel<NormalResponseModel>> giftCodeExchange(@QueryMap HashMap<String, Object> params);

    //                        GETBASEDATAINFO	    发票代码
    @POST("invoke.do")
    Observable<CommonDataModel<InvoiceModel>> uploadInvoice(@QueryMap HashMap<String, Object> params);
    //                 发票列表
    @POST("invoke.do")
    Observable<CommonListPageDataModel<Object, InvoiceListModel>> getInvoiceList(@QueryMap HashMap<String, Object> params);
    //                 GETFINANCEORDERINFO	    获取订单消费明细
    @POST("invoke.do")
    Observable<CommonListPageDataModel<Object, BillingDetailModel>> getBillingDetailList(@QueryMap HashMap<String, Object> params);

    /**
     * Paged reply carrying MsgModel items, with the first type argument of the page envelope left
     * as Object.
     */
    @POST("invoke.do")
    Observable<CommonListPageDataModel<Object, MsgModel>> getMsgList(@QueryMap Map<String, Object> params);

    /**
     * Sent as a POST to the shared path, with a reply read through the raw envelope alone, so
     * nothing typed comes back.
     */
    @POST("invoke.do")
    Observable<CommonDataModel> readMsg(@QueryMap Map<String, Object> params);

    /**
     * Has the same type signature as readMsg, so only the query map tells the two requests apart.
     */
    @POST("invoke.do")
    Observable<CommonDataModel> deleteAllMsg(@QueryMap Map<String, Object> params);

    //首页共享预约车接口
    @GET("app/rental/getRentalCarList.do")
    Observable<CommonDataModel<BaseListPageModel<BasePageModel<RentalCarModel>>>> getRentalCarList(@QueryMap HashMap<String, Object> params);


    /**
     * Uses its own path rather than invoke.do, and as with getRentalCarList the params form the
     * query string of a GET. The reply is a single BaseListModel of ChargerPileListModel, without
     * the page wrapper that getRentalCarList nests inside its envelope.
     */
    @GET("app/user/getElectricPileList.do")
    Observable<CommonDataModel<BaseListModel<ChargerPileListModel>>> getChargerPilePage(@QueryMap HashMap<String, Object> params);
}
