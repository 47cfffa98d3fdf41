/*
 * Stand-in for the app's backend (see ApiServer): the actions of invoke.do and the two REST paths of
 * MainService, done in memory.
 * Every reply is a map that ApiServer writes as JSON with HTTP 200.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.Seed.Ad;
import apiserver.Seed.Car;
import apiserver.Seed.City;
import apiserver.Seed.Company;
import apiserver.Seed.Coupon;
import apiserver.Seed.CouponSpec;
import apiserver.Seed.Fare;
import apiserver.Seed.GiftCode;
import apiserver.Seed.Invoice;
import apiserver.Seed.LatLng;
import apiserver.Seed.Ledger;
import apiserver.Seed.MessageSpec;
import apiserver.Seed.Msg;
import apiserver.Seed.Order;
import apiserver.Seed.Outlet;
import apiserver.Seed.PastOrder;
import apiserver.Seed.Payment;
import apiserver.Seed.Pile;
import apiserver.Seed.ReturnArea;
import apiserver.Seed.User;

final class Backend {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final String NO_TIME = "0000-00-00 00:00:00";

    /** Actions answered without a token. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "SENDSMSCODE", "SMSLOGIN", "APPVERSION", "GETCITYDATA", "FINDOUTLETSLIST",
            "GETCENTERCARLIST", "ADVERTISEMENT", "GETOPERATIONPROMPT"));
    /** Every action dispatch knows; an unknown one is refused before the token check. */
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList(
            "SENDSMSCODE", "SMSLOGIN", "APPVERSION", "GETCITYDATA", "FINDOUTLETSLIST", "GETCENTERCARLIST",
            "ADVERTISEMENT", "GETOPERATIONPROMPT", "GETUSERINFO", "UPDATEUSERINFO", "SUBMITAUTHINFO", "LOGOUT",
            "SUBMITLEASE", "CANCELORDER", "SUBMITAPPOINTMENT", "SUBMITRETURN", "GETORDERLIST", "GETUNPAIDORDERLIST",
            "GETTRIPCOST", "GETRETURNRANGELIST", "GODEPOSITMONEY", "GETALIPAYORDER", "ALIPAYNOTIFYHANDLE",
            "GETWXORDER", "PUSHSCORES", "SUBMITREFUND", "GETPUSHCOUPONS", "USEPULMASTERBALANCE",
            "GETBASEDATAINFO", "GETINVOICELIST", "GETFINANCEORDERINFO", "GETMESSAGELIST", "READMESSAGE",
            "DELETEALLMESSAGE"));
    /** Actions whose reply carries a list, and of those the paged ones (for failure replies). */
    private static final Set<String> PAGED = new HashSet<>(Arrays.asList(
            "GETORDERLIST", "GETCENTERCARLIST", "GETINVOICELIST", "GETFINANCEORDERINFO", "GETMESSAGELIST"));
    private static final Pattern TRADE_NO = Pattern.compile("out_trade_no\\W{0,3}(\\d+)");

    private final Seed.Settings settings;
    private final Seed.AppVersion appVersion;
    private final List<City> cities;
    private final Map<Long, Outlet> outlets = new LinkedHashMap<>();
    private final Map<Long, Car> cars = new LinkedHashMap<>();
    private final List<ReturnArea> returnAreas;
    private final List<Pile> piles;
    private final List<Ad> ads;
    private final Map<String, GiftCode> giftCodes = new HashMap<>();
    private final List<MessageSpec> welcomeMessages;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Long, Payment> payments = new HashMap<>();
    /** token → mobile for live tokens. */
    private final Map<String, String> tokens = new HashMap<>();
    /** token → mobile for tokens replaced by a later login elsewhere. */
    private final Map<String, String> superseded = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Clock clock = Clock.systemDefaultZone();
    private String base = "http://127.0.0.1/";
    private long nextCsmId = 10001;
    private long nextOrderNo = 2000001;
    private int nextCouponId = 1;
    private long nextMsgId = 1;
    private long nextInvoiceId = 1;
    private long nextPaymentId = 9000001;

    private static final class SmsCode {
        String code;
        LocalDateTime sent;
        LocalDateTime expires;
    }

    /** A failed action: its message goes to the client as success:false, error:"0". */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    Backend(Seed seed) {
        settings = seed.settings;
        appVersion = seed.appVersion;
        cities = seed.cities;
        for (Outlet o : seed.outlets) outlets.put(o.id, o);
        for (Car c : seed.cars) {
            c.state = "free";
            cars.put(c.id, c);
        }
        returnAreas = seed.returnAreas;
        piles = seed.piles;
        ads = seed.ads;
        for (GiftCode g : seed.giftCodes) giftCodes.put(g.code.toUpperCase(Locale.ROOT), g);
        welcomeMessages = seed.welcomeMessages;
        LocalDateTime now = now();
        for (User u : seed.users) {
            setUp(u);
            if ("3".equals(u.certify)) u.certifySubmitted = now;
            if (u.refunding) u.refundRequested = now;
            for (CouponSpec spec : u.coupons) giveCoupon(u, spec);
            for (MessageSpec m : u.messages) message(u, m.title, m.content);
            for (PastOrder p : u.orders) replay(u, p);
            users.put(u.mobile, u);
        }
    }

    private void setUp(User u) {
        u.csmId = nextCsmId++;
        if (u.tel == null) u.tel = u.mobile;
        if (u.nickname == null) u.nickname = "用户" + u.mobile.substring(Math.max(0, u.mobile.length() - 4));
        if (u.certify == null) u.certify = "";
        for (MessageSpec m : welcomeMessages) message(u, m.title, m.content);
    }

    /** A paid trip in the past, run through the same fare rule as live orders. */
    private void replay(User u, PastOrder p) {
        Car car = cars.get(p.car);
        if (car == null) return;
        Order o = newOrder(u, car);
        o.start = now().minusDays(p.daysAgo).withNano(0);
        o.take = o.start.plusMinutes(2);
        o.ret = o.take.plusMinutes(p.minutes);
        o.retOutletId = car.outlet;
        o.status = "4";
        o.payment = "2";
        o.frozen = fare(o);
        o.consume = o.frozen.total;
        Ledger l = new Ledger();
        l.time = o.ret;
        l.type = "账户余额";
        l.amount = "-" + money(o.consume);
        u.ledger.add(l);
    }

    // ------------------------------------------------------------------ settings for tests

    synchronized void setBase(String base) {
        this.base = base;
    }

    synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    synchronized void setAppVersion(int version, int forceupdate) {
        appVersion.version = version;
        appVersion.forceupdate = forceupdate;
    }

    synchronized String lastSmsCode(String mobile) {
        return lastSmsCode.get(mobile);
    }

    synchronized int appVersion() {
        return appVersion.version;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    // ------------------------------------------------------------------ entry points

    /** invoke.do: query keys method, params (JSON or Java map text), token, lat, lng. */
    synchronized Map<String, Object> invoke(Map<String, String> query) {
        String method = query.getOrDefault("method", "").trim();
        String action = method.toUpperCase(Locale.ROOT);
        try {
            Map<String, String> p = parseParams(query.get("params"));
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (!Arrays.asList("method", "params", "token", "lat", "lng").contains(e.getKey()))
                    p.putIfAbsent(e.getKey(), e.getValue());
            }
            double lat = num(query.get("lat"), 0), lng = num(query.get("lng"), 0);
            tick();
            if (action.isEmpty()) throw new Refusal("缺少接口名称");
            if (!KNOWN.contains(action)) throw new Refusal("未知接口：" + method);
            User user = null;
            if (!PUBLIC.contains(action)) {
                String token = query.get("token");
                if (token != null && tokens.containsKey(token)) {
                    user = users.get(tokens.get(token));
                } else if (token != null && superseded.containsKey(token)) {
                    return tokenError("login_by_other", "当前账号已在另一台设备登录");
                } else {
                    return tokenError("user_token_error", "登录授权过期，请重新登录");
                }
            }
            Map<String, Object> reply = dispatch(action, user, p, lat, lng);
            if ("LOGOUT".equals(action)) tokens.remove(query.get("token"));
            return reply;
        } catch (Refusal r) {
            Map<String, Object> m = envelope(false, r.getMessage(), null);
            m.put("list", new ArrayList<>());
            if (PAGED.contains(action)) m.put("pageInfo", pageInfo(0, 10, 0));
            return m;
        }
    }

    private Map<String, Object> dispatch(String action, User u, Map<String, String> p, double lat, double lng) {
        switch (action) {
            case "SENDSMSCODE": return sendSmsCode(p);
            case "SMSLOGIN": return smsLogin(p);
            case "APPVERSION": return appInfo(p);
            case "GETCITYDATA": return cityList();
            case "FINDOUTLETSLIST": return outletList(p, lat, lng);
            case "GETCENTERCARLIST": return carList(p);
            case "ADVERTISEMENT":
            case "GETOPERATIONPROMPT": return adList(p);
            case "GETUSERINFO": return userInfo(u);
            case "UPDATEUSERINFO": return updateUserInfo(u, p);
            case "SUBMITAUTHINFO": return submitAuthInfo(u, p);
            case "LOGOUT": return envelope(true, "已退出登录", null);
            case "SUBMITLEASE": return submitLease(u, p);
            case "CANCELORDER": return cancelOrder(u, p);
            case "SUBMITAPPOINTMENT":
            case "SUBMITRETURN": return submitOperation(u, p, lat, lng);
            case "GETORDERLIST": return orderList(u, p);
            case "GETUNPAIDORDERLIST": return activeOrders(u);
            case "GETTRIPCOST": return tripCost(u, p);
            case "GETRETURNRANGELIST": return returnAreas(u, p);
            case "GODEPOSITMONEY": return payFromBalance(u, p);
            case "GETALIPAYORDER": return aliPayOrder(u, p);
            case "ALIPAYNOTIFYHANDLE": return aliPayNotify(u, p);
            case "GETWXORDER": return wxOrder(u, p);
            case "PUSHSCORES": return pushScores(u, p);
            case "SUBMITREFUND": return submitRefund(u, p);
            case "GETPUSHCOUPONS": return couponList(u, p);
            case "USEPULMASTERBALANCE": return giftCode(u, p);
            case "GETBASEDATAINFO": return submitInvoice(u, p);
            case "GETINVOICELIST": return invoiceList(u, p);
            case "GETFINANCEORDERINFO": return ledgerList(u, p);
            case "GETMESSAGELIST": return messageList(u, p);
            case "READMESSAGE": return readMessage(u, p);
            case "DELETEALLMESSAGE": return deleteAllMessages(u);
            default: throw new Refusal("未知接口：" + action);
        }
    }

    /** app/user/getElectricPileList.do: plain query {longitude, latitude}. */
    synchronized Map<String, Object> chargerPiles(Map<String, String> query) {
        double lng = num(query.get("longitude"), 0), lat = num(query.get("latitude"), 0);
        List<Pile> sorted = new ArrayList<>(piles);
        if (lat != 0 || lng != 0)
            sorted.sort(Comparator.comparingDouble(x -> distance(lat, lng, x.latitude, x.longitude)));
        List<Object> list = new ArrayList<>();
        for (Pile x : sorted) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", x.name);
            m.put("address", x.address);
            m.put("latitude", x.latitude);
            m.put("longitude", x.longitude);
            m.put("distance", (lat != 0 || lng != 0) ? distanceText(distance(lat, lng, x.latitude, x.longitude)) : "");
            m.put("onLineType", x.onLineType);
            m.put("type", x.type);
            m.put("elecFast", x.elecFast);
            m.put("elecSlow", x.elecSlow);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return envelope(true, "", data);
    }

    /** app/rental/getRentalCarList.do: the free cars as one page of RentalCarModel. */
    synchronized Map<String, Object> rentalCars(Map<String, String> query) {
        double lng = num(query.get("longitude"), 0), lat = num(query.get("latitude"), 0);
        List<Object> result = new ArrayList<>();
        for (Car c : cars.values()) {
            if (!"free".equals(c.state)) continue;
            Outlet o = outlets.get(c.outlet);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", (int) c.id);
            m.put("picture", image("car", c.id));
            m.put("name", c.modelName);
            m.put("carNo", c.carNo);
            m.put("limit", "");
            m.put("atOrMt", "自动挡");
            m.put("monthPrice", c.priceDay.multiply(BigDecimal.valueOf(30)).doubleValue());
            m.put("hoursPrice", c.priceMinute.multiply(BigDecimal.valueOf(60)).doubleValue());
            m.put("mask", "");
            m.put("currentLife", c.endurance);
            m.put("distance", (lat != 0 || lng != 0) ? distanceText(distance(lat, lng, o.lat, o.lng)) : "");
            m.put("rentType", 0);
            m.put("getLon", o.lng);
            m.put("getLat", o.lat);
            m.put("getAddress", o.address);
            result.add(m);
        }
        Map<String, Object> page = new LinkedHashMap<>(pageInfo(0, Math.max(1, result.size()), result.size()));
        page.put("result", result);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageInfo", pageInfo(0, Math.max(1, result.size()), result.size()));
        data.put("list", Collections.singletonList(page));
        return envelope(true, "", data);
    }

    // ------------------------------------------------------------------ time-driven changes

    private void tick() {
        LocalDateTime now = now();
        for (Order o : orders) {
            if ("0".equals(o.status) && !now.isBefore(o.start.plusMinutes(settings.pickupMinutes))) {
                o.status = "3";
                cars.get(o.carId).state = "free";
                message(users.get(o.mobile), "订单已自动取消", "订单" + o.no + "超过" + settings.pickupMinutes + "分钟未取车 已自动取消。");
            }
        }
        for (User u : users.values()) {
            if ("3".equals(u.certify) && u.certifySubmitted != null
                    && !now.isBefore(u.certifySubmitted.plusMinutes(settings.reviewMinutes))) {
                u.certify = "1";
                message(u, "实名认证已通过", "您的实名认证已通过审核 现在可以用车了。");
            }
            if (u.refunding && u.refundRequested != null
                    && !now.isBefore(u.refundRequested.plusHours(settings.refundHours))) {
                BigDecimal back = u.margin;
                u.margin = BigDecimal.ZERO;
                u.refunding = false;
                u.refundRequested = null;
                ledger(u, "保证金退还", "+" + money(back));
                message(u, "保证金已退还", "您的保证金" + money(back) + "元已退还。");
            }
        }
    }

    // ------------------------------------------------------------------ login

    private Map<String, Object> sendSmsCode(Map<String, String> p) {
        String mobile = p.getOrDefault("username", p.getOrDefault("mobile", "")).trim();
        if (!mobile.matches("\\d{11}")) throw new Refusal("请输入正确的手机号");
        LocalDateTime now = now();
        SmsCode old = smsCodes.get(mobile);
        if (old != null && now.isBefore(old.sent.plusSeconds(settings.smsResendSeconds)))
            throw new Refusal("验证码发送过于频繁，请稍后再试");
        SmsCode c = new SmsCode();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.sent = now;
        c.expires = now.plusMinutes(settings.smsCodeMinutes);
        smsCodes.put(mobile, c);
        lastSmsCode.put(mobile, c.code);
        System.out.println("[api-server] SMS code for " + mobile + ": " + c.code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isFirstLogin", !users.containsKey(mobile));
        return envelope(true, "验证码已发送", data);
    }

    private Map<String, Object> smsLogin(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        String code = p.getOrDefault("smsCode", "").trim();
        SmsCode c = smsCodes.get(mobile);
        if (c == null || !c.code.equals(code)) throw new Refusal("验证码错误");
        if (now().isAfter(c.expires)) throw new Refusal("验证码已过期，请重新获取");
        smsCodes.remove(mobile);
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            setUp(u);
            users.put(mobile, u);
        }
        tokens.entrySet().removeIf(e -> {
            if (e.getValue().equals(mobile)) {
                superseded.put(e.getKey(), mobile);
                return true;
            }
            return false;
        });
        String token = hex(16);
        tokens.put(token, mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("csmId", String.valueOf(u.csmId));
        data.put("token", token);
        data.put("mobile", u.mobile);
        data.put("header", image("header", u.csmId));
        data.put("nickname", u.nickname);
        data.put("balance", money(u.remain));
        return envelope(true, "登录成功", data);
    }

    // ------------------------------------------------------------------ public data

    private Map<String, Object> appInfo(Map<String, String> p) {
        int clientVersion = (int) num(p.get("appVersion"), 0);
        boolean newer = appVersion.version > clientVersion;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isupdate", newer);
        data.put("script", appVersion.script);
        data.put("url", newer ? base + "apk/evpop-" + appVersion.version + ".apk" : "");
        data.put("version", String.valueOf(appVersion.version));
        data.put("forceupdate", newer ? appVersion.forceupdate : 0);
        return envelope(true, "", data);
    }

    private Map<String, Object> cityList() {
        List<Object> list = new ArrayList<>();
        for (City c : cities) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("city", c.city);
            m.put("lon", String.valueOf(c.lon));
            m.put("lat", String.valueOf(c.lat));
            list.add(m);
        }
        return listReply(null, list);
    }

    private Map<String, Object> outletList(Map<String, String> p, double lat, double lng) {
        String host = p.get("host");
        List<Outlet> found = new ArrayList<>();
        for (Outlet o : outlets.values()) {
            if (host == null || host.isEmpty() || o.city == (long) num(host, -1)) found.add(o);
        }
        if (lat != 0 || lng != 0) found.sort(Comparator.comparingDouble(o -> distance(lat, lng, o.lat, o.lng)));
        List<Object> list = new ArrayList<>();
        for (Outlet o : found) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(o.id));
            m.put("name", o.name);
            m.put("address", o.address);
            m.put("lat", String.valueOf(o.lat));
            m.put("lng", String.valueOf(o.lng));
            m.put("count", String.valueOf(freeCars(o.id).size()));
            m.put("details", o.details);
            m.put("description", o.description);
            m.put("bounds", o.bounds);
            list.add(m);
        }
        return listReply(null, list);
    }

    private List<Car> freeCars(long outletId) {
        List<Car> l = new ArrayList<>();
        for (Car c : cars.values()) if (c.outlet == outletId && "free".equals(c.state)) l.add(c);
        return l;
    }

    private Map<String, Object> carList(Map<String, String> p) {
        long outletId = (long) num(p.get("outlets"), -1);
        List<Object> all = new ArrayList<>();
        for (Car c : freeCars(outletId)) all.add(carJson(c));
        return pageReply(all, p);
    }

    private Map<String, Object> carJson(Car c) {
        Outlet o = outlets.get(c.outlet);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("carNo", c.carNo);
        m.put("model", c.model);
        m.put("modelName", c.modelName);
        m.put("outlets", String.valueOf(c.outlet));
        m.put("outletName", o.name);
        m.put("outletLon", String.valueOf(o.lng));
        m.put("outletLat", String.valueOf(o.lat));
        m.put("color", c.color);
        m.put("endurance", c.endurance);
        m.put("priceMinute", money(c.priceMinute));
        m.put("priceDay", money(c.priceDay));
        m.put("priceNight", money(c.priceNight));
        m.put("priceInsurance", money(c.priceInsurance));
        m.put("priceMile", money(c.priceMile));
        m.put("carImage", image("car", c.id));
        m.put("url", image("car", c.id));
        return m;
    }

    private Map<String, Object> adList(Map<String, String> p) {
        int type = (int) num(p.get("type"), 0);
        List<Object> list = new ArrayList<>();
        for (Ad a : ads) {
            if (a.type != type) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", a.title);
            m.put("picUrl", image("ad", a.id));
            m.put("content", base + "api/mob/promo/" + a.id + ".html");
            list.add(m);
        }
        return listReply(list.isEmpty() ? null : list.get(0), list);
    }

    /** Title of an ad, for its promo page; null when unknown. */
    synchronized String adTitle(long id) {
        for (Ad a : ads) if (a.id == id) return a.title;
        return null;
    }

    // ------------------------------------------------------------------ user

    private Map<String, Object> userInfo(User u) {
        List<Object> companies = new ArrayList<>();
        if ("1".equals(u.type)) {
            for (Company c : u.companies) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("unit_name", c.unit_name);
                m.put("unit_member", c.unit_member);
                m.put("unit_money", money(c.unit_money));
                companies.add(m);
            }
        }
        return listReply(userJson(u), companies);
    }

    private Map<String, Object> userJson(User u) {
        int unread = 0;
        for (Msg m : u.messageList) if ("0".equals(m.status)) unread++;
        BigDecimal need = settings.marginSystem.subtract(u.margin).max(BigDecimal.ZERO);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("header_img", image("header", u.csmId));
        m.put("mobile", u.mobile);
        m.put("type", u.type);
        m.put("invite_code", "EV" + u.csmId);
        m.put("remain", money(u.remain));
        m.put("coupon", String.valueOf(usableCoupons(u).size()));
        m.put("integral", String.valueOf(u.integral));
        m.put("msgCount", String.valueOf(unread));
        m.put("certify", u.certify);
        m.put("invioceMoney", money(invoiceable(u)));
        m.put("tel", u.tel);
        m.put("refunding", u.refunding);
        m.put("margin", money(u.margin));
        m.put("margin_system", money(settings.marginSystem));
        m.put("margin_need", money(need));
        m.put("realname", u.realname);
        m.put("certifyNo", u.certifyNo);
        m.put("certifyImg", u.certifyImg);
        m.put("holdImg", u.holdImg);
        m.put("driverImg", u.driverImg);
        return m;
    }

    private Map<String, Object> updateUserInfo(User u, Map<String, String> p) {
        if (p.containsKey("nickname")) u.nickname = p.get("nickname");
        if (p.containsKey("tel")) u.tel = p.get("tel");
        return envelope(true, "修改成功", null);
    }

    private Map<String, Object> submitAuthInfo(User u, Map<String, String> p) {
        if ("1".equals(u.certify)) throw new Refusal("实名认证已通过，无需重复提交");
        String realname = p.getOrDefault("realname", "").trim();
        String certifyNo = p.getOrDefault("certifyNo", "").trim();
        if (realname.isEmpty() || certifyNo.isEmpty()) throw new Refusal("请填写姓名和证件号码");
        u.realname = realname;
        u.certifyNo = certifyNo;
        u.certifyImg = p.get("certifyImg");
        u.holdImg = p.get("holdImg");
        u.driverImg = p.get("driverImg");
        u.certify = "3";
        u.certifySubmitted = now();
        message(u, "实名认证已提交", "您的认证资料已提交 正在审核中。");
        return envelope(true, "提交成功，请等待审核", null);
    }

    // ------------------------------------------------------------------ orders

    private Order newOrder(User u, Car car) {
        Order o = new Order();
        o.no = nextOrderNo++;
        o.mobile = u.mobile;
        o.carId = car.id;
        o.outletId = car.outlet;
        o.priceMinute = car.priceMinute;
        o.priceDay = car.priceDay;
        o.priceNight = car.priceNight;
        o.priceInsurance = car.priceInsurance;
        o.priceMile = car.priceMile;
        o.payMemberName = u.realname != null ? u.realname : u.nickname;
        orders.add(o);
        return o;
    }

    private static boolean active(Order o) {
        return "0".equals(o.status) || "1".equals(o.status) || ("4".equals(o.status) && !"2".equals(o.payment));
    }

    /** The user's orders, newest first. */
    private List<Order> ordersOf(User u) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders) if (o.mobile.equals(u.mobile)) l.add(o);
        l.sort(Comparator.comparing((Order o) -> o.start).thenComparingLong(o -> o.no).reversed());
        return l;
    }

    private Order orderOf(User u, String id) {
        long no = (long) num(id, -1);
        for (Order o : orders) if (o.no == no && o.mobile.equals(u.mobile)) return o;
        throw new Refusal("订单不存在");
    }

    private Map<String, Object> submitLease(User u, Map<String, String> p) {
        Car car = cars.get((long) num(p.get("carId"), -1));
        if (car == null) throw new Refusal("车辆不存在");
        if (!"1".equals(u.certify))
            throw new Refusal("3".equals(u.certify) ? "证件信息正在审核中，暂无法下单！" : "请先完成实名认证");
        if (!"1".equals(u.type) && u.margin.compareTo(settings.marginSystem) < 0) throw new Refusal("请先缴纳保证金");
        if (u.refunding) throw new Refusal("保证金退还中，暂无法下单");
        for (Order o : ordersOf(u)) if (active(o)) throw new Refusal("您有未完成的订单");
        if (!"free".equals(car.state)) throw new Refusal("该车辆已被预约");
        Company company = null;
        String unitMember = p.get("unitMember");
        if (unitMember != null && !unitMember.isEmpty()) {
            for (Company c : u.companies) if (String.valueOf((long) num(unitMember, -1)).equals(c.unit_member)) company = c;
            if (company == null || !"1".equals(u.type)) throw new Refusal("企业账户不可用");
        }
        Order o = newOrder(u, car);
        o.start = now();
        if (company != null) {
            o.unitMember = company.unit_member;
            o.payMemberName = company.unit_name;
        }
        car.state = "reserved";
        message(u, "订单已提交", "您已预约" + car.modelName + " " + car.carNo + " 请在" + settings.pickupMinutes + "分钟内取车。");
        return envelope(true, "下单成功", orderJson(o));
    }

    private Map<String, Object> cancelOrder(User u, Map<String, String> p) {
        Order o = orderOf(u, p.get("orderId"));
        if ("3".equals(o.status)) return envelope(true, "订单已取消", orderJson(o));
        if (!"0".equals(o.status)) throw new Refusal("当前订单状态不能取消");
        o.status = "3";
        cars.get(o.carId).state = "free";
        message(u, "订单已取消", "订单" + o.no + "已取消。");
        return envelope(true, "订单已取消", orderJson(o));
    }

    /** controlType 1 unlock (pick-up from status 0), 2 lock, 3 honk, 4 return. */
    private Map<String, Object> submitOperation(User u, Map<String, String> p, double lat, double lng) {
        Order o = orderOf(u, p.get("orderId"));
        String type = String.valueOf((int) num(p.get("controlType"), 0));
        Car car = cars.get(o.carId);
        switch (o.status) {
            case "0":
                if ("1".equals(type)) {
                    o.status = "1";
                    o.take = now();
                    car.state = "inuse";
                    message(u, "取车成功", "您已取车" + car.carNo + " 开始计费。");
                    return envelope(true, "开锁成功，开始计费", orderJson(o));
                }
                if ("3".equals(type)) return envelope(true, "鸣笛成功", orderJson(o));
                throw new Refusal("请先取车");
            case "1":
                switch (type) {
                    case "1": return envelope(true, "开锁成功", orderJson(o));
                    case "2": return envelope(true, "锁门成功", orderJson(o));
                    case "3": return envelope(true, "鸣笛成功", orderJson(o));
                    case "4": return returnCar(u, o, car, lat, lng);
                    default: throw new Refusal("不支持的操作");
                }
            default:
                throw new Refusal("当前订单状态不能操作车辆");
        }
    }

    private Map<String, Object> returnCar(User u, Order o, Car car, double lat, double lng) {
        Outlet from = outlets.get(o.outletId);
        Outlet back = from;
        if (lat != 0 || lng != 0) {
            for (Outlet x : outlets.values()) {
                if (x.city == from.city && distance(lat, lng, x.lat, x.lng) < distance(lat, lng, back.lat, back.lng)) back = x;
            }
        }
        o.ret = now();
        o.frozen = fare(o);
        o.status = "4";
        o.payment = "0";
        o.retOutletId = back.id;
        car.outlet = back.id;
        car.state = "free";
        message(u, "还车成功", "订单" + o.no + "已还车 费用" + money(o.frozen.total) + "元 请尽快支付。");
        return envelope(true, "还车成功", orderJson(o));
    }

    private Map<String, Object> orderList(User u, Map<String, String> p) {
        boolean current = num(p.get("type"), 1) == 0;
        List<Object> all = new ArrayList<>();
        for (Order o : ordersOf(u)) if (active(o) == current) all.add(orderJson(o));
        return pageReply(all, p);
    }

    private Map<String, Object> activeOrders(User u) {
        List<Object> list = new ArrayList<>();
        for (Order o : ordersOf(u)) if (active(o)) list.add(orderJson(o));
        return listReply(null, list);
    }

    private Map<String, Object> orderJson(Order o) {
        Car car = cars.get(o.carId);
        Outlet from = outlets.get(o.outletId);
        Outlet back = o.retOutletId < 0 ? null : outlets.get(o.retOutletId);
        Outlet at = outlets.get(car.outlet);
        Fare f = fare(o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_no", String.valueOf(o.no));
        m.put("car_no", car.carNo);
        m.put("car_model", car.modelName);
        m.put("car_lng", "0".equals(o.status) || "1".equals(o.status) || back == null ? at.lng : back.lng);
        m.put("car_lat", "0".equals(o.status) || "1".equals(o.status) || back == null ? at.lat : back.lat);
        m.put("pay_member_name", o.payMemberName);
        m.put("outlet_id", String.valueOf(from.id));
        m.put("outlet", from.name);
        m.put("outlet_addr", from.address);
        m.put("outlet_ret_id", back == null ? "" : String.valueOf(back.id));
        m.put("outlet_ret", back == null ? "" : back.name);
        m.put("outlet_ret_addr", back == null ? "" : back.address);
        m.put("start_time", time(o.start));
        m.put("take_time", time(o.take));
        m.put("ret_time", time(o.ret));
        m.put("startTime", shown(o.start));
        m.put("takeTime", shown(o.take));
        m.put("retTime", shown(o.ret));
        m.put("consume", money(o.consume));
        m.put("rent", money(f.rent));
        m.put("kilo", money(f.kilo));
        m.put("insurance", money(f.insurance));
        m.put("total", money(f.total));
        m.put("start", time(o.take != null ? o.take : o.start));
        m.put("end", time(f.end));
        m.put("priceMile", money(o.priceMile));
        m.put("priceMinute", money(o.priceMinute));
        m.put("priceDay", money(o.priceDay));
        m.put("priceNight", money(o.priceNight));
        m.put("priceInsurance", money(o.priceInsurance));
        m.put("payment", o.payment);
        m.put("status", o.status);
        m.put("car_img", image("car", car.id));
        m.put("compay", o.unitMember != null ? "1" : "0");
        m.put("mileage", f.mileage);
        m.put("duration", String.valueOf(f.duration));
        return m;
    }

    /**
     * duration: started minutes from pick-up to return (or now); rent: duration × priceMinute, at most
     * priceDay per started 24 h; insurance once per picked-up order; kilo: mileage × priceMile (no
     * telematics, so mileage is 0); total = rent + insurance + kilo.
     */
    private Fare fare(Order o) {
        if (o.frozen != null) return o.frozen;
        Fare f = new Fare();
        f.end = "0".equals(o.status) || "3".equals(o.status) ? null : (o.ret != null ? o.ret : now());
        if (o.take == null || f.end == null) {
            f.duration = 0;
        } else {
            long seconds = Math.max(0, Duration.between(o.take, f.end).getSeconds());
            f.duration = (seconds + 59) / 60;
        }
        long days = f.duration / 1440, rest = f.duration % 1440;
        BigDecimal restRent = o.priceMinute.multiply(BigDecimal.valueOf(rest)).min(o.priceDay);
        f.rent = o.priceDay.multiply(BigDecimal.valueOf(days)).add(restRent).setScale(2, RoundingMode.HALF_UP);
        f.insurance = o.take == null ? BigDecimal.ZERO : o.priceInsurance;
        f.kilo = o.priceMile.multiply(new BigDecimal(f.mileage)).setScale(2, RoundingMode.HALF_UP);
        f.total = f.rent.add(f.insurance).add(f.kilo).setScale(2, RoundingMode.HALF_UP);
        return f;
    }

    private Map<String, Object> tripCost(User u, Map<String, String> p) {
        Order o = orderOf(u, p.get("orderId"));
        Fare f = fare(o);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rent", money(f.rent));
        m.put("kilo", money(f.kilo));
        m.put("insurance", money(f.insurance));
        m.put("duration", String.valueOf(f.duration));
        m.put("total", money(f.total));
        m.put("end", time(f.end));
        m.put("start_time", time(o.start));
        m.put("take_time", time(o.take));
        m.put("mileage", f.mileage);
        return envelope(true, "", m);
    }

    private Map<String, Object> returnAreas(User u, Map<String, String> p) {
        String id = p.containsKey("orderid") ? p.get("orderid") : p.get("orderId");
        Order o = orderOf(u, id);
        Car car = cars.get(o.carId);
        Outlet at = outlets.get(car.outlet);
        Map<String, Object> pos = new LinkedHashMap<>();
        pos.put("lat", at.lat);
        pos.put("lng", at.lng);
        List<Object> list = new ArrayList<>();
        for (ReturnArea a : returnAreas) {
            if (a.city != at.city) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("name", a.name);
            m.put("lat", String.valueOf(a.lat));
            m.put("lng", String.valueOf(a.lng));
            List<Object> points = new ArrayList<>();
            for (LatLng x : a.list) {
                Map<String, Object> pt = new LinkedHashMap<>();
                pt.put("lat", x.lat);
                pt.put("lng", x.lng);
                points.add(pt);
            }
            m.put("range", points);
            list.add(m);
        }
        return listReply(pos, list);
    }

    private Map<String, Object> pushScores(User u, Map<String, String> p) {
        Order o = orderOf(u, p.get("orderId"));
        if (!"2".equals(o.payment)) throw new Refusal("订单支付后才能评价");
        if (o.score != null) throw new Refusal("该订单已评价");
        int score = (int) num(p.get("score"), 0);
        if (score < 1 || score > 5) throw new Refusal("请选择评分");
        o.score = score;
        o.comment = p.getOrDefault("content", "");
        return envelope(true, "评价成功", null);
    }

    // ------------------------------------------------------------------ payment

    private Coupon couponOf(User u, String id) {
        if (id == null || id.isEmpty() || num(id, -1) < 0) return null;
        int cid = (int) num(id, -1);
        for (Coupon c : usableCoupons(u)) if (c.id == cid) return c;
        throw new Refusal("优惠券不可用");
    }

    /** The amount due, as OrderActivity.buildPayButtonText works it out. */
    private static BigDecimal due(Fare f, Coupon c) {
        if (c == null) return f.total;
        BigDecimal amount = c.spec.amount;
        if ("1".equals(c.spec.limit))
            return f.insurance.add(f.rent.subtract(amount).max(BigDecimal.ZERO)).setScale(2, RoundingMode.HALF_UP);
        return f.total.subtract(amount).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
    }

    private Order unpaidOrder(User u, String id) {
        Order o = orderOf(u, id);
        if ("2".equals(o.payment)) throw new Refusal("订单已支付");
        if (!"4".equals(o.status) && !"5".equals(o.status)) throw new Refusal("还车后才能支付");
        return o;
    }

    private Company companyOf(User u, Order o) {
        if (o.unitMember == null) return null;
        for (Company c : u.companies) if (o.unitMember.equals(c.unit_member)) return c;
        return null;
    }

    private void settle(User u, Order o, Coupon c, BigDecimal paid, String channel) {
        o.payment = "2";
        o.consume = paid;
        if (c != null) c.used = true;
        if (paid.signum() > 0) ledger(u, channel, "-" + money(paid));
        message(u, "订单支付成功", "订单" + o.no + "已支付" + money(paid) + "元。");
    }

    private Map<String, Object> payFromBalance(User u, Map<String, String> p) {
        Order o = unpaidOrder(u, p.get("order"));
        Coupon c = couponOf(u, p.get("coupon"));
        BigDecimal due = due(fare(o), c);
        Company company = companyOf(u, o);
        if (company != null) {
            if (company.unit_money.compareTo(due) < 0) throw new Refusal("企业账户余额不足");
            company.unit_money = company.unit_money.subtract(due);
        } else {
            if (u.remain.compareTo(due) < 0) throw new Refusal("账户余额不足，请充值或选择其他支付方式");
            u.remain = u.remain.subtract(due);
        }
        settle(u, o, c, due, "账户余额");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", "支付成功");
        return envelope(true, "支付成功", data);
    }

    private Payment newPayment(User u, Map<String, String> p, String channel) {
        Payment pay = new Payment();
        pay.mobile = u.mobile;
        pay.channel = channel;
        pay.purpose = (int) num(p.get("type"), -1);
        if (pay.purpose == 2) {
            Order o = unpaidOrder(u, p.get("order"));
            Coupon c = couponOf(u, p.get("coupon"));
            pay.orderNo = o.no;
            pay.couponId = c == null ? null : c.id;
            pay.amount = due(fare(o), c);
            if (pay.amount.signum() == 0) throw new Refusal("支付金额为零，请使用账户余额支付");
        } else if (pay.purpose == 0 || pay.purpose == 1) {
            pay.amount = BigDecimal.valueOf(num(p.get("amount"), 0)).setScale(2, RoundingMode.HALF_UP);
            if (pay.amount.signum() <= 0) throw new Refusal("支付金额无效");
        } else {
            throw new Refusal("支付类型无效");
        }
        pay.id = nextPaymentId++;
        payments.put(pay.id, pay);
        return pay;
    }

    private static String subject(Payment pay) {
        return pay.purpose == 0 ? "deposit" : pay.purpose == 1 ? "recharge" : "order-" + pay.orderNo;
    }

    private Map<String, Object> aliPayOrder(User u, Map<String, String> p) {
        Payment pay = newPayment(u, p, "支付宝");
        Map<String, Object> data = new LinkedHashMap<>();
        // This order string has no sign, sign_type or biz_content, unlike the signed order string
        // the Alipay app SDK takes, so it does not describe a payment Alipay would accept.
        data.put("result", "app_id=evpop-stand-in&method=alipay.trade.app.pay&out_trade_no=" + pay.id
                + "&total_amount=" + money(pay.amount) + "&subject=" + subject(pay));
        return envelope(true, "", data);
    }

    private Map<String, Object> aliPayNotify(User u, Map<String, String> p) {
        Matcher m = TRADE_NO.matcher(p.getOrDefault("resultInfo", ""));
        Payment pay = m.find() ? payments.get(Long.parseLong(m.group(1))) : null;
        if (pay == null || !pay.mobile.equals(u.mobile)) throw new Refusal("未找到支付记录");
        if (!pay.done) complete(u, pay);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", "支付成功");
        return envelope(true, "支付成功", data);
    }

    private void complete(User u, Payment pay) {
        pay.done = true;
        switch (pay.purpose) {
            case 0:
                u.margin = u.margin.add(pay.amount);
                ledger(u, pay.channel, "+" + money(pay.amount));
                message(u, "保证金缴纳成功", "您已缴纳保证金" + money(pay.amount) + "元。");
                break;
            case 1:
                u.remain = u.remain.add(pay.amount);
                ledger(u, pay.channel, "+" + money(pay.amount));
                message(u, "充值成功", "您已充值" + money(pay.amount) + "元。");
                break;
            default:
                for (Order o : orders) {
                    if (o.no == pay.orderNo && !"2".equals(o.payment)) {
                        Coupon c = null;
                        for (Coupon x : usableCoupons(u)) if (pay.couponId != null && x.id == pay.couponId) c = x;
                        settle(u, o, c, pay.amount, pay.channel);
                    }
                }
        }
    }

    private Map<String, Object> wxOrder(User u, Map<String, String> p) {
        Payment pay = newPayment(u, p, "微信");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", "wx-stand-in");
        data.put("partnerid", "1900000000");
        data.put("prepayid", "wx" + pay.id);
        data.put("noncestr", hex(8));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("package", "Sign=WXPay");
        // The sign is random hex rather than the signature over the other fields that WeChat Pay
        // app parameters carry, and appid and partnerid are fixed, so the WeChat SDK cannot
        // complete a payment from them.
        data.put("sign", hex(16).toUpperCase(Locale.ROOT));
        return envelope(true, "", data);
    }

    private Map<String, Object> submitRefund(User u, Map<String, String> p) {
        int mode = (int) num(p.get("mode"), 1);
        if (u.refunding) throw new Refusal("保证金退还申请正在处理中");
        if (u.margin.signum() <= 0) throw new Refusal("您没有可退还的保证金");
        for (Order o : ordersOf(u)) if (active(o)) throw new Refusal("您有未完成的订单，暂不能退还保证金");
        if (mode == 1) return envelope(true, "可以申请退还保证金", null);
        u.refunding = true;
        u.refundRequested = now();
        message(u, "保证金退还申请已提交", "保证金" + money(u.margin) + "元将在" + settings.refundHours + "小时内退还。");
        return envelope(true, "保证金退还申请已提交", null);
    }

    // ------------------------------------------------------------------ coupons, invoices, ledger, messages

    private void giveCoupon(User u, CouponSpec spec) {
        Coupon c = new Coupon();
        c.id = nextCouponId++;
        c.spec = spec;
        c.end = now().toLocalDate().plusDays(spec.days);
        u.couponList.add(c);
    }

    private List<Coupon> usableCoupons(User u) {
        LocalDate today = now().toLocalDate();
        List<Coupon> l = new ArrayList<>();
        for (Coupon c : u.couponList) if (!c.used && !c.end.isBefore(today)) l.add(c);
        return l;
    }

    private Map<String, Object> couponList(User u, Map<String, String> p) {
        int type = (int) num(p.get("type"), 0);
        List<Object> list = new ArrayList<>();
        for (Coupon c : type == 0 ? usableCoupons(u) : u.couponList) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(c.id));
            m.put("amount", money(c.spec.amount));
            m.put("limit", c.spec.limit);
            m.put("title", c.spec.title);
            m.put("desc", c.spec.desc);
            m.put("type", c.spec.type);
            m.put("end_time", c.end.format(DATE));
            list.add(m);
        }
        return listReply(null, list);
    }

    private Map<String, Object> giftCode(User u, Map<String, String> p) {
        String code = p.getOrDefault("exchangeCode", "").trim().toUpperCase(Locale.ROOT);
        GiftCode g = giftCodes.get(code);
        if (g == null || g.used) throw new Refusal("兑换码无效或已被使用");
        g.used = true;
        giveCoupon(u, g);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("message", "获得" + money(g.amount) + "元" + g.title);
        return envelope(true, "兑换成功", data);
    }

    private BigDecimal invoiceable(User u) {
        BigDecimal paid = BigDecimal.ZERO;
        for (Order o : ordersOf(u)) if ("2".equals(o.payment) && o.unitMember == null) paid = paid.add(o.consume);
        return paid.subtract(u.invoiced).max(BigDecimal.ZERO);
    }

    private Map<String, Object> submitInvoice(User u, Map<String, String> p) {
        BigDecimal amount = BigDecimal.valueOf(num(p.get("money"), 0)).setScale(2, RoundingMode.HALF_UP);
        String title = p.getOrDefault("title", "").trim();
        if (title.isEmpty()) throw new Refusal("请填写发票抬头");
        if (amount.signum() <= 0) throw new Refusal("请填写开票金额");
        if (amount.compareTo(invoiceable(u)) > 0) throw new Refusal("开票金额超过可开票金额");
        Invoice i = new Invoice();
        i.id = nextInvoiceId++;
        i.money = amount;
        i.title = title;
        i.type = p.getOrDefault("type", "");
        i.address = p.getOrDefault("address", "");
        i.person = p.getOrDefault("name", "");
        i.phone = p.getOrDefault("phone", "");
        u.invoices.add(i);
        u.invoiced = u.invoiced.add(amount);
        message(u, "发票申请已提交", "您申请的" + money(amount) + "元发票正在审核。");
        return envelope(true, "发票申请已提交", invoiceJson(i));
    }

    private static Map<String, Object> invoiceJson(Invoice i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(i.id));
        m.put("money", money(i.money));
        m.put("title", i.title);
        m.put("address", i.address);
        m.put("person", i.person);
        m.put("phone", i.phone);
        m.put("status", i.status);
        return m;
    }

    private Map<String, Object> invoiceList(User u, Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (int i = u.invoices.size() - 1; i >= 0; i--) all.add(invoiceJson(u.invoices.get(i)));
        return pageReply(all, p);
    }

    private void ledger(User u, String type, String amount) {
        Ledger l = new Ledger();
        l.time = now();
        l.type = type;
        l.amount = amount;
        u.ledger.add(l);
    }

    private Map<String, Object> ledgerList(User u, Map<String, String> p) {
        List<Ledger> sorted = new ArrayList<>(u.ledger);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((Ledger l) -> l.time).reversed());
        List<Object> all = new ArrayList<>();
        for (Ledger l : sorted) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("add_time", time(l.time));
            m.put("type", l.type);
            m.put("amout", l.amount);
            all.add(m);
        }
        return pageReply(all, p);
    }

    private void message(User u, String title, String content) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.title = title;
        m.content = content;
        m.sent = now();
        u.messageList.add(m);
    }

    private Map<String, Object> messageList(User u, Map<String, String> p) {
        List<Object> all = new ArrayList<>();
        for (int i = u.messageList.size() - 1; i >= 0; i--) {
            Msg x = u.messageList.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", x.id);
            m.put("title", x.title);
            m.put("content", x.content);
            m.put("send_time", time(x.sent));
            m.put("status", x.status);
            all.add(m);
        }
        return pageReply(all, p);
    }

    private Map<String, Object> readMessage(User u, Map<String, String> p) {
        long id = (long) num(p.get("messageId"), -1);
        for (Msg m : u.messageList) {
            if (m.id == id) {
                m.status = "1";
                return envelope(true, "", null);
            }
        }
        throw new Refusal("消息不存在");
    }

    private Map<String, Object> deleteAllMessages(User u) {
        u.messageList.clear();
        return envelope(true, "消息已清空", null);
    }

    // ------------------------------------------------------------------ envelope and helpers

    static Map<String, Object> envelope(boolean success, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        m.put("error", "0");
        m.put("attach", "");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> tokenError(String code, String message) {
        Map<String, Object> m = envelope(false, message, null);
        m.put("error", code);
        m.put("list", new ArrayList<>());
        return m;
    }

    private static Map<String, Object> listReply(Object data, List<Object> list) {
        Map<String, Object> m = envelope(true, "", data);
        m.put("list", list);
        return m;
    }

    /** Zero-based pageNo; pageSize defaults to 10. */
    private static Map<String, Object> pageReply(List<Object> all, Map<String, String> p) {
        int pageNo = Math.max(0, (int) num(p.get("pageNo"), 0));
        int size = (int) num(p.get("pageSize"), 10);
        if (size <= 0) size = 10;
        int from = (int) Math.min((long) pageNo * size, all.size());
        int to = (int) Math.min((long) from + size, all.size());
        Map<String, Object> m = listReply(null, new ArrayList<>(all.subList(from, to)));
        m.put("pageInfo", pageInfo(pageNo, size, all.size()));
        return m;
    }

    private static Map<String, Object> pageInfo(int index, int size, int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("index", index);
        m.put("count", (total + size - 1) / size);
        m.put("total", total);
        m.put("size", size);
        m.put("next", (long) (index + 1) * size < total);
        m.put("prev", index > 0);
        return m;
    }

    /**
     * The params value: a JSON object, or the Java map text {a=1, b=2} (PayActivity hands URLHelper
     * map.toString()). Values come back as text.
     */
    static Map<String, String> parseParams(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null) return out;
        s = s.trim();
        if (s.isEmpty()) return out;
        String inner = s.startsWith("{") ? s.substring(1).trim() : s;
        if (s.startsWith("{") && (inner.startsWith("\"") || inner.startsWith("}"))) {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> x : o.entrySet()) {
                    JsonElement v = x.getValue();
                    if (v.isJsonNull()) continue;
                    out.put(x.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return out;
        }
        if (inner.endsWith("}")) inner = inner.substring(0, inner.length() - 1);
        for (String part : inner.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) out.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        return out;
    }

    private static double num(String s, double def) {
        if (s == null) return def;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String money(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String time(LocalDateTime t) {
        return t == null ? NO_TIME : t.format(TIME);
    }

    private static String shown(LocalDateTime t) {
        return t == null ? "" : t.format(SHOWN);
    }

    private String image(String kind, long id) {
        return base + "img/" + kind + "/" + id + ".png";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }
}
