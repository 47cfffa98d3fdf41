/*
 * Describes one company linked to the user through three unit strings for name, member count and
 * money, plus an isSelected flag.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    用户单位
 */
public class UserCompanyModel extends BaseModel {


    /**
     * unit_name : 测试企业
     * unit_member : 18
     * unit_money : 512.0
     * isSelected : false
     */


    public String unit_name;
    public String unit_member;
    public String unit_money;
    /**
     * The explicit false equals the Java default, so every new object starts unselected.
     */
    public boolean isSelected = false;


    @Override
    public String toString() {
        return "UserCompanyModel{" +
                "unit_name='" + unit_name + '\'' +
                ", unit_member='" + unit_member + '\'' +
                ", unit_money='" + unit_money + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
