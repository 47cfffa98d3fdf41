/*
 * Wraps one UserModel under member; toString delegates to UserModel's toString.
 */
package com.fendatix.base.model;

public class MemberModel extends BaseModel {


    public UserModel member;

    @Override
    public String toString() {
        return "MemberModel{" +
                "member=" + member +
                '}';
    }


}
