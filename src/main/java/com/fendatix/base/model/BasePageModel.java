/*
 * Holds a paged result flat, putting the items in result beside the same counters and next/prev
 * flags that BasePageInfoModel keeps in a separate object.
 */
package com.fendatix.base.model;

import java.util.List;

/**
 * <p>
 * Description:    公共,Page
 */
public class BasePageModel<T> extends BaseModel {
    /**
     * total : 38
     * result : []
     * index : 1
     * count : 20
     * next : true
     * size : 20
     * prev : false
     */


    public int total;
    public int index;
    public int count;
    public boolean next;
    public int size;
    public boolean prev;
    /**
     * Stays null when never set, and toString then prints null for it.
     */
    public List<T> result;

    @Override
    public String toString() {
        return "BasePageModel{" +
                "total=" + total +
                ", result=" + result +
                ", index=" + index +
                ", count=" + count +
                ", next=" + next +
                ", size=" + size +
                ", prev=" + prev +
                '}';
    }
}
