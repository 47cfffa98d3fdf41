package com.fendatix.base.model;

import java.util.List;

/**
 * <p>
 * Description:    公共，List
 */
public class BaseListModel<T> extends BaseModel {

    /**
     * list : [{"time":"1493892697008","detail":"本月第1次免费洗车","type":"1"}]
     */


    public List<T> list;

}
