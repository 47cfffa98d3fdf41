/*
 * Turns an action name and the caller's JSON string into the query map for one server call,
 * through the single private build() that every public method calls with a fixed action name. Each
 * call makes a new map, so changing one never changes another. Shared state is read, not kept: the
 * token comes from App.getToken(), and lat and lng from the static fields at the moment build()
 * runs. Only submitOperation looks inside params, to choose between two actions; the rest pass
 * params through unchanged.
 */
package com.fendatix.base.support.helper;

import android.text.TextUtils;

import com.fendatix.evpop.app.App;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

/**
 * Builds the query map of every invoke.do call. Each builder takes the JSON string its caller made
 * and returns the map that MainService puts on the query: method (the action name), params (that
 * string, "{}" when none), token (App.getToken(), read when the builder is called, only when not
 * empty), lat and lng (the last location fix).
 */
public class URLHelper {

    /**
     * 应用密钥, sent as appKey with the version check
     */
    public static String appSecret = "EVPOP_APP_SECRET";

    /**
     * 最近一次定位, written by HomeActivity on each fix; 0 before the first one
     */
    public static double lat;
    /**
     * Both are boxed into the map as Doubles when build() runs, so a built map keeps the fix it
     * saw and does not follow later ones.
     */
    public static double lng;

    /**
     * Null or empty params become "{}", so build("LOGOUT", "") sends params "{}". The lat and lng
     * keys are always present, while the token key is absent rather than blank when there is no
     * token.
     */
    private static HashMap<String, Object> build(String method, String params) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("method", method);
        map.put("params", TextUtils.isEmpty(params) ? "{}" : params);
        // Read on every call, so a login or logout takes effect on the next map built.
        String token = App.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        map.put("lat", lat);
        map.put("lng", lng);
        return map;
    }

    // GETCITYDATA 获取全国城市信息
    public static HashMap<String, Object> getMapForCityList() {
        // Passes "{}" itself, since this action takes no caller parameters.
        return build("GETCITYDATA", "{}");
    }

    // APPVERSION 获取版本信息
    public static HashMap<String, Object> getAppInfo(String params) {
        return build("APPVERSION", params);
    }

    // SENDSMSCODE 发送短信验证码
    public static HashMap<String, Object> sendLoginSms(String params) {
        return build("SENDSMSCODE", params);
    }

    // SMSLOGIN 短信登录
    public static HashMap<String, Object> login(String params) {
        return build("SMSLOGIN", params);
    }

    // FINDOUTLETSLIST 获取网点信息
    public static HashMap<String, Object> getOutletsList(String params) {
        return build("FINDOUTLETSLIST", params);
    }

    // GETRETURNRANGELIST 查询还车区域
    public static HashMap<String, Object> getReturnCarArea(String params) {
        return build("GETRETURNRANGELIST", params);
    }

    // SUBMITLEASE 提交订单
    public static HashMap<String, Object> orderSubmit(String params) {
        return build("SUBMITLEASE", params);
    }

    // CANCELORDER 取消订单
    public static HashMap<String, Object> cancelOrder(String params) {
        return build("CANCELORDER", params);
    }

    /**
     * SUBMITRETURN 还车 for controlType "4", SUBMITAPPOINTMENT 取车 (and the other car controls)
     * otherwise.
     */
    public static HashMap<String, Object> submitOperation(String params) {
        // Stays empty unless params holds a usable controlType, and empty selects
        // SUBMITAPPOINTMENT.
        String controlType = "";
        try {
            // A null params makes the parser throw inside the try; the catch then leaves the
            // action as an appointment, and build sends "{}".
            JsonElement element = JsonParser.parseString(params);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("controlType") && !object.get("controlType").isJsonNull()) {
                    // getAsString turns both the number 4 and the string "4" into "4", but 4.0
                    // becomes "4.0" and does not match. A value that getAsString cannot turn into
                    // text throws into the catch.
                    controlType = object.get("controlType").getAsString();
                }
            }
        } catch (RuntimeException e) {
            controlType = "";
        }
        return build("4".equals(controlType) ? "SUBMITRETURN" : "SUBMITAPPOINTMENT", params);
    }

    // GETORDERLIST 历史订单列表查询 (type 1)
    public static HashMap<String, Object> getHistoryOrderList(String params) {
        // Same action as getNowOrderList; the two maps differ only in params, so the caller's JSON
        // must carry the type.
        return build("GETORDERLIST", params);
    }

    // GETORDERLIST 当前订单列表 (type 0)
    public static HashMap<String, Object> getNowOrderList(String params) {
        return build("GETORDERLIST", params);
    }

    // GETUNPAIDORDERLIST 获取未支付订单
    public static HashMap<String, Object> getCurrentOrderList(String params) {
        return build("GETUNPAIDORDERLIST", params);
    }

    // GETOPERATIONPROMPT 启动图 / 首页活动 ({"type":0} / {"type":1})
    public static HashMap<String, Object> getAdPic(String params) {
        // One action serves both images; the type inside params chooses which.
        return build("GETOPERATIONPROMPT", params);
    }

    // getUserInfo 获取车主信息
    public static HashMap<String, Object> getUserInfo(String params) {
        // Action names go out exactly as written, case included.
        return build("getUserInfo", params);
    }

    // updateUserInfo 更新车主信息
    public static HashMap<String, Object> updateUserInfo(String params) {
        return build("updateUserInfo", params);
    }

    // SUBMITAUTHINFO 提交认证资料 {realname, certifyNo, certifyImg, holdImg, driverImg}
    public static HashMap<String, Object> submitAuthInfo(String params) {
        return build("SUBMITAUTHINFO", params);
    }

    // GETTRIPCOST 获取计费
    public static HashMap<String, Object> getOrderBilling(String params) {
        return build("GETTRIPCOST", params);
    }

    // PUSHSCORES 提交评价 {orderId, score, content}
    public static HashMap<String, Object> submitEvaluate(String params) {
        return build("PUSHSCORES", params);
    }

    // LOGOUT 退出登录
    public static HashMap<String, Object> logOut(String params) {
        return build("LOGOUT", params);
    }

    // GODEPOSITMONEY 账户余额支付订单
    public static HashMap<String, Object> payOrder(String params) {
        return build("GODEPOSITMONEY", params);
    }

    // SUBMITREFUND 提交退款申请
    public static HashMap<String, Object> depositReturn(String params) {
        return build("SUBMITREFUND", params);
    }

    // GETCENTERCARLIST 获取车列表
    public static HashMap<String, Object> getCarList(String params) {
        return build("GETCENTERCARLIST", params);
    }

    /**
     * GETALIPAYORDER 阿里支付请求. The caller passes map.toString() ({type=2, order=…}), not JSON;
     * it goes on unchanged and the server reads both forms.
     */
    public static HashMap<String, Object> getAliPayRequestMap(String params) {
        return build("GETALIPAYORDER", params);
    }

    // ALIPAYNOTIFYHANDLE 阿里支付回调
    public static HashMap<String, Object> getAliPayCallBackMap(String params) {
        return build("ALIPAYNOTIFYHANDLE", params);
    }

    // GETWXORDER 微信支付请求
    public static HashMap<String, Object> getWxPayParams(String params) {
        return build("GETWXORDER", params);
    }

    // GETPUSHCOUPONS 红包列表
    public static HashMap<String, Object> getCouponList(String params) {
        return build("GETPUSHCOUPONS", params);
    }

    // USEPULMASTERBALANCE 礼品码兑换
    public static HashMap<String, Object> getGiftCode(String params) {
        return build("USEPULMASTERBALANCE", params);
    }

    // GETBASEDATAINFO 申请发票
    public static HashMap<String, Object> uploadInvoice(String params) {
        return build("GETBASEDATAINFO", params);
    }

    // GETINVOICELIST 发票列表
    public static HashMap<String, Object> getInvoiceList(String params) {
        return build("GETINVOICELIST", params);
    }

    // GETFINANCEORDERINFO 资金明细
    public static HashMap<String, Object> getBillingDetailList(String params) {
        return build("GETFINANCEORDERINFO", params);
    }

    // GETMESSAGELIST 消息列表
    public static HashMap<String, Object> getMsgList(String params) {
        return build("GETMESSAGELIST", params);
    }

    // READMESSAGE 消息已读
    public static HashMap<String, Object> readMsg(String params) {
        return build("READMESSAGE", params);
    }

    // DELETEALLMESSAGE 清空消息
    public static HashMap<String, Object> deleteMsg(String params) {
        return build("DELETEALLMESSAGE", params);
    }
}
