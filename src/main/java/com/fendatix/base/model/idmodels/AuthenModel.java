/*
 * Wraps a single request_id string with a plain getter and setter; toString prints it.
 */
package com.fendatix.base.model.idmodels;

public class AuthenModel {

    private String request_id;

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    @Override
    public String toString() {
        return "AuthenModel{" +
                ", request_id='" + request_id + '\'' +
                '}';
    }
}
