/*
 * Stand-in for the app's backend (see ApiServer): the shape of stubs/api-server/seed.json, read with Gson,
 * and the in-memory entities built from it. Fields marked transient are run-time state, never read
 * from the seed file.
 */
package apiserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

final class Seed {

    Settings settings = new Settings();
    AppVersion appVersion = new AppVersion();
    List<City> cities = new ArrayList<>();
    List<Outlet> outlets = new ArrayList<>();
    List<Car> cars = new ArrayList<>();
    List<ReturnArea> returnAreas = new ArrayList<>();
    List<Pile> piles = new ArrayList<>();
    List<Ad> ads = new ArrayList<>();
    List<GiftCode> giftCodes = new ArrayList<>();
    List<MessageSpec> welcomeMessages = new ArrayList<>();
    List<User> users = new ArrayList<>();

    static final class Settings {
        /** Deposit a personal user must have paid before ordering. */
        BigDecimal marginSystem = new BigDecimal("500.00");
        /** A booked car not picked up within this time is released and the order cancelled. */
        int pickupMinutes = 15;
        /** SUBMITAUTHINFO puts the user in review ("3"); approval ("1") comes this much later. */
        int reviewMinutes = 10;
        /** A confirmed deposit refund is paid back this much later. */
        int refundHours = 24;
        int smsCodeMinutes = 5;
        int smsResendSeconds = 60;
    }

    static final class AppVersion {
        /** Latest versionCode; the client sends its own (234) as appVersion. */
        int version = 234;
        /** 1 forced, 2 optional; used only when version is newer than the client's. */
        int forceupdate = 2;
        String script = "";
    }

    static final class City {
        long id;
        String city;
        double lat;
        double lon;
    }

    static final class Outlet {
        long id;
        long city;
        String name;
        String address;
        String details;
        String description;
        String bounds;
        double lat;
        double lng;
    }

    static final class Car {
        long id;
        /** Outlet where the car stands (moves to the return outlet on return). */
        long outlet;
        String carNo;
        String model;
        String modelName;
        String color;
        String endurance;
        BigDecimal priceMinute;
        BigDecimal priceDay;
        BigDecimal priceNight;
        BigDecimal priceInsurance;
        BigDecimal priceMile;
        /** "free", "reserved" (order status 0) or "inuse" (order status 1). */
        transient String state;
    }

    static final class LatLng {
        double lat;
        double lng;
    }

    static final class ReturnArea {
        int id;
        long city;
        String name;
        double lat;
        double lng;
        List<LatLng> list = new ArrayList<>();
    }

    static final class Pile {
        String name;
        String address;
        double latitude;
        double longitude;
        String type;
        String elecFast;
        String elecSlow;
        int onLineType;
    }

    static final class Ad {
        long id;
        /** 0 launch screen, 1 home pop-up. */
        int type;
        String title;
    }

    static class CouponSpec {
        BigDecimal amount;
        /** "1": may not offset the insurance; "0": offsets the whole total. */
        String limit = "0";
        String title;
        String desc;
        String type;
        /** Valid for this many days from the day it is given. */
        int days = 30;
    }

    static final class GiftCode extends CouponSpec {
        String code;
        transient boolean used;
    }

    static final class MessageSpec {
        String title;
        String content;
    }

    static final class PastOrder {
        long car;
        int daysAgo = 1;
        int minutes = 30;
    }

    static final class Company {
        String unit_name;
        String unit_member;
        BigDecimal unit_money;
    }

    static final class User {
        String mobile;
        String nickname;
        /** "1" company user, otherwise personal. */
        String type = "0";
        /** "1" approved, "3" in review, "" or "0" none. */
        String certify = "";
        String realname;
        String certifyNo;
        String certifyImg;
        String holdImg;
        String driverImg;
        BigDecimal remain = BigDecimal.ZERO;
        BigDecimal margin = BigDecimal.ZERO;
        boolean refunding;
        int integral;
        List<Company> companies = new ArrayList<>();
        List<CouponSpec> coupons = new ArrayList<>();
        List<MessageSpec> messages = new ArrayList<>();
        /** Paid past trips, replayed through the fare rule at start. */
        List<PastOrder> orders = new ArrayList<>();

        transient long csmId;
        transient String tel;
        transient LocalDateTime certifySubmitted;
        transient LocalDateTime refundRequested;
        transient BigDecimal invoiced = BigDecimal.ZERO;
        transient List<Coupon> couponList = new ArrayList<>();
        transient List<Msg> messageList = new ArrayList<>();
        transient List<Ledger> ledger = new ArrayList<>();
        transient List<Invoice> invoices = new ArrayList<>();
    }

    static final class Coupon {
        int id;
        CouponSpec spec;
        LocalDate end;
        boolean used;
    }

    static final class Msg {
        long id;
        String title;
        String content;
        LocalDateTime sent;
        /** "0" unread, "1" read. */
        String status = "0";
    }

    static final class Ledger {
        LocalDateTime time;
        String type;
        String amount;
    }

    static final class Invoice {
        long id;
        BigDecimal money;
        String title;
        String type;
        String address;
        String person;
        String phone;
        /** "0" 待审核 … "4" 取消. */
        String status = "0";
    }

    static final class Order {
        long no;
        String mobile;
        long carId;
        long outletId;
        long retOutletId = -1;
        /** OrderStatus codes "0".."6". */
        String status = "0";
        /** "0" unpaid, "2" paid. */
        String payment = "0";
        LocalDateTime start;
        LocalDateTime take;
        LocalDateTime ret;
        BigDecimal priceMinute;
        BigDecimal priceDay;
        BigDecimal priceNight;
        BigDecimal priceInsurance;
        BigDecimal priceMile;
        /** Fixed on return. */
        Fare frozen;
        BigDecimal consume = BigDecimal.ZERO;
        /** Paying company's unit_member, or null for a personal order. */
        String unitMember;
        String payMemberName;
        Integer score;
        String comment;
    }

    static final class Fare {
        long duration;
        BigDecimal rent;
        BigDecimal kilo;
        BigDecimal insurance;
        BigDecimal total;
        LocalDateTime end;
        String mileage = "0";
    }

    static final class Payment {
        long id;
        String mobile;
        /** "支付宝" or "微信". */
        String channel;
        /** PayActivity paymentType: 0 deposit, 1 recharge, 2 order. */
        int purpose;
        long orderNo = -1;
        Integer couponId;
        BigDecimal amount;
        boolean done;
    }
}
