/*
 * A coupon record whose seven public text fields are named after the keys they hold; only id,
 * amount and limit have getters.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    优惠券，实体类
 */
public class CouponModel extends BaseModel {

    /**
     * id : 优惠券编号（文本，调用方自行转成数字）
     * title : 标题
     * desc : 说明
     * type : 类型
     * amount : 金额，例如 10.00
     * limit : 1 不可抵扣保险，0 可抵扣
     * end_time : 截止日期
     */

    public String id;
    public String title;
    public String desc;
    public String type;
    public String amount;
    public String limit;
    public String end_time;

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside quotes, the same as the text null.
        return "CouponModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", type='" + type + '\'' +
                ", amount='" + amount + '\'' +
                ", limit='" + limit + '\'' +
                ", end_time='" + end_time + '\'' +
                '}';
    }
}
