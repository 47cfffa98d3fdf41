/*
 * Adds pageInfo to the list reply wrapper; its toString prints only pageInfo, not the list or the
 * parent fields.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    泛型 列表,Page  Data
 */
public class CommonListPageDataModel<T, V> extends CommonListDataModel<T, V> {

    public BasePageInfoModel pageInfo;

    @Override
    public String toString() {
        return "CommonListPageDataModel{" +
                "pageInfo=" + pageInfo +
                '}';
    }
}
