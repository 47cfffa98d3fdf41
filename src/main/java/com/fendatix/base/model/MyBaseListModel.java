/*
 * Unlike BaseListModel, list is typed as T itself, so T may be a List or any other type.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    公共，List
 */
public class MyBaseListModel<T> extends BaseModel {

    /**
     * list : [{"time":"1493892697008","detail":"本月第1次免费洗车","type":"1"}]
     */


    public T list;

    @Override
    public String toString() {
        return "MyBaseListModel{" +
                "list=" + list +
                '}';
    }
}
