/*
 * Extends the reply wrapper with a list of V while keeping data typed as T; toString prints only
 * the list.
 */
package com.fendatix.base.model;

import java.util.List;

/**
 * <p>
 * Description:    泛型 列表List Data
 */
public class CommonListDataModel<T, V> extends CommonDataModel<T> {

    public List<V> list;

    @Override
    public String toString() {
        return "CommonListDataModel{" +
                "list=" + list +
                '}';
    }


}
