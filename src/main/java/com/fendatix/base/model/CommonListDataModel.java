package com.fendatix.base.model;

import java.util.List;

/**
 * <p>
 * Description:    泛型 列表List Data
 */
public class CommonListDataModel<T, V> extends CommonDataModel<T> {

    public List<V> list;

    /**
     * Prints only list, not the inherited envelope fields.
     */
    @Override
    public String toString() {
        return "CommonListDataModel{" +
                "list=" + list +
                '}';
    }


}
