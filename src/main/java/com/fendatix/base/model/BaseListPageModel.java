/*
 * Pairs a generic list of items with a BasePageInfoModel for the page they came from; toString
 * prints the list, using each element's own toString, then the page info.
 */
package com.fendatix.base.model;

import java.util.List;

/**
 * <p>
 * Description:    公共，List,and Page
 */
public class BaseListPageModel<T> extends BaseModel {

    /**
     * list : [{"time":"1493892697008","detail":"本月第1次免费洗车","type":"1"}]
     * pageInfo : {"index":1,"count":2,"total":11,"size":10,"next":true,"prev":false}
     */


    public BasePageInfoModel pageInfo;
    public List<T> list;

    @Override
    public String toString() {
        return "BaseListPageModel{" +
                "list=" + list +
                ", pageInfo=" + pageInfo +
                '}';
    }



}
