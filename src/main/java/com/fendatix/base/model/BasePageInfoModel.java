/*
 * Describes one page of a paged result with int counters and next/prev flags, and is nested as
 * pageInfo in BaseListPageModel and CommonListPageDataModel; next and prev are stored as sent,
 * never derived here from index, count or total.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    公共，Page
 */
public class BasePageInfoModel extends BaseModel {

    /**
     * index : 1
     * count : 2
     * total : 11
     * size : 10
     * next : true
     * prev : false
     */

    public int index;
    public int count;
    public int total;
    public int size;
    public boolean next;
    public boolean prev;


    @Override
    public String toString() {
        return "BasePageInfoModel{" +
                "index=" + index +
                ", count=" + count +
                ", total=" + total +
                ", size=" + size +
                ", next=" + next +
                ", prev=" + prev +
                '}';
    }
}
