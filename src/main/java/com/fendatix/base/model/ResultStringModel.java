/*
 * Holds a single result string beside BaseModel's time and _id; toString prints only result.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    不确定类型，model
 */
public class ResultStringModel extends BaseModel {

    /**
     * result : 查询成功
     */


    public String result;

    @Override
    public String toString() {
        return "ResultStringModel{" +
                "result='" + result + '\'' +
                '}';
    }

}
