package com.fendatix.base.model;

public class MemberModel extends BaseModel {


    /**
     * User data sits one level down, under member.
     */
    public UserModel member;

    @Override
    public String toString() {
        return "MemberModel{" +
                "member=" + member +
                '}';
    }


}
