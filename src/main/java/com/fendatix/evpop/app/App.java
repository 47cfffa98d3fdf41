/*
 * Application subclass that sets up process-wide services once at start. attachBaseContext
 * installs MultiDex and the Tinker hook before onCreate runs. onCreate then configures hotfix,
 * crash reporting, analytics, the base API URL and the shared OkHttp client, and finally starts a
 * city-list request. The class registers AppLogic and a router under one process name for
 * multi-process use. Its static helpers read the logged-in user from the database, keep the token
 * and avatar URL through SPUtils, and cache the city list as JSON.
 */
package com.fendatix.evpop.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.fendatix.base.dao.DBDataHelper;
import com.fendatix.base.model.BaseModel;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.LoginModel;
import com.fendatix.base.support.helper.URLHelper;

import com.fendatix.base.support.utils.SPUtils;
import com.fendatix.common.api.HttpLoggingInterceptor;
import com.fendatix.common.api.cookie.CookieJarImpl;
import com.fendatix.common.api.cookie.store.MemoryCookieStore;
import com.fendatix.common.cache.ACache;
import com.fendatix.common.support.ConfigurationHelper;
import com.fendatix.corelib.CoreApplication;
import com.fendatix.corelib.router.WideRouter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.presenter.car.HomePresenter;
import com.fendatix.evpop.router.MainRouterConnectService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class App extends CoreApplication {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Callbacks go to the application object held by TinkerManager, not to this instance.
        TinkerManager.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * 初始化基本信息
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /***** Beta高级设置 *****/
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;
        Beta.canAutoPatch = true;
        Beta.canNotifyUserRestart = true;

        /***** Bugly 高级设置 *****/
        // 设置是否是开发设备
        Bugly.setIsDevelopmentDevice(TinkerManager.getApplication(), false);
        // 设置上下文和appid,调试的时候,把第三个参数设置为true
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true);

        /***** 友盟统计 *****/
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setCheckDevice(false);
        // 设置统计场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        /***** OkHttp *****/
        //设置根接口地址
        ConfigurationHelper.setBaseUrl("http://api.service.example/");
        //设置加载时的等待动画颜色
        ConfigurationHelper.setModalLoadingColor(R.color.colorPrimary);
        //设置屏幕竖使用
        ConfigurationHelper.enableScreenPortrait();

        /***** https 请求时的证书相关 *****/
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                //cookie管理
                .cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                .hostnameVerifier(SystemHostnameVerifier.getInstance());//允许请求https
        // Both timeouts are 30000 ms, that is 30 s; hostnames are checked by
        // SystemHostnameVerifier.
        OkHttpClient client = builder.build();

        //需要时打印网络参数
        if (ConfigurationHelper.isShowNetworkParams()) {
            client.interceptors().add(new HttpLoggingInterceptor());
        }
        //配置okhttp客户端
        ConfigurationHelper.setOkhttpClient(client);

        //获取要访问的host地址list
        getHostsListTask();
    }

    /**
     * 获取hosts列表Task
     */
    private void getHostsListTask() {
        // A new presenter is made only to send the city-list request with parameters from
        // URLHelper; onCreate neither waits for nor reads the result.
        HomePresenter presenter = new HomePresenter();
        presenter.loadCityList(URLHelper.getMapForCityList());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex has to be installed here, before classes from secondary dex files are loaded,
        // and Tinker is installed right after it.
        MultiDex.install(base);

        /**** Tinker 初始化 ****/
        Beta.installTinker();
    }

	@Override
	protected void initializeLogic() {
		// Ties AppLogic to the process name com.fendatix.zcp2p, the same name the router is
		// registered under below.
		registerApplicationLogic("com.fendatix.zcp2p", 999, AppLogic.class);
	}

    @Override
    public void initializeAllProcessRouter() {
        WideRouter.registerLocalRouter("com.fendatix.zcp2p", MainRouterConnectService.class);
    }

    @Override
    public boolean needMultipleProcess() {
        return true;
    }

    /* ============================== 数据操作相关组件  ============================== */

    /**
     * 用户登录 info
     */
    public static LoginModel getLoginModelFromDb() {
        // Reads all rows of userInfoTable as LoginModel and returns only the first; gives null
        // when the select returns null or an empty list.
        DBDataHelper helper = DBDataHelper.getInstance();
        ArrayList<BaseModel> list = helper.select("userInfoTable", null, null,
                null, LoginModel.class);
        if (list != null && list.size() > 0) {
            return (LoginModel) list.get(0);
        }
        return null;
    }

    /**
     * 获得Token
     *
     * @return token
     */
    public static String getToken() {
        // The empty string is passed as the default for a missing token.
        return (String) SPUtils.get(getCoreApplication(), "token", "");
    }

    /**
     * 清除Token
     */
    public static void clearToken() {
        SPUtils.remove(getCoreApplication(), "token");
    }

    /**
     * 获取头像地址
     */
    public static String getHeaderUrl() {
        return (String) SPUtils.get(getCoreApplication(), "header", "");
    }

    public static void setHeaderUrl(String headerUrl) {
        // A null or empty URL removes the key instead of storing an empty value, so getHeaderUrl
        // falls back to its "" default.
        if (!TextUtils.isEmpty(headerUrl)) {
            SPUtils.put(getCoreApplication(), "header", headerUrl);
        } else {
            SPUtils.remove(getCoreApplication(), "header");
        }
    }

    /**
     * 缓存城市表（7天）
     */
    public static void setCityList(List<CityModel> models) {
        try {
            // Null or empty lists are not cached, so an earlier cached list stays; 604800 is 7 ×
            // 24 × 3600 seconds, and cache errors are only printed.
            if (null != models && models.size() > 0) {
                ACache.get(getCoreApplication()).put("city", new Gson().toJson(models), 604800);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<CityModel> getCityList() {
        List<CityModel> cityModels;
        try {
            // A null array means nothing is cached. The JSON is turned back into CityModel objects
            // through a TypeToken, and any failure yields an empty list, so callers never get
            // null.
            JSONArray array = ACache.get(getCoreApplication()).getAsJSONArray("city");
            if (null != array) {
                cityModels = new Gson().fromJson(array.toString(), new TypeToken<List<CityModel>>() {
                }.getType());
            } else {
                cityModels = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cityModels = new ArrayList<>();
        }
        return cityModels;
    }
}
