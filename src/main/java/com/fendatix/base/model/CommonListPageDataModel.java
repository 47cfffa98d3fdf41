package com.fendatix.base.model;

/**
 * <p>
 * Description:    泛型 列表,Page  Data
 */
public class CommonListPageDataModel<T, V> extends CommonListDataModel<T, V> {

    public BasePageInfoModel pageInfo;

    /**
     * Prints only pageInfo; list and the envelope fields are left out.
     */
    @Override
    public String toString() {
        return "CommonListPageDataModel{" +
                "pageInfo=" + pageInfo +
                '}';
    }
}
