/*
 * Wraps a reply as a success flag, message, error and attach strings, plus a typed payload in
 * data; serializing the wrapper fails if data is not Serializable.
 */
package com.fendatix.base.model;

/**
 * <p>
 * Description:    泛型Data
 */
public class CommonDataModel<T> extends BaseModel {

    public boolean success;
    public String message;
    public String error;
    public String attach;
    public T data;

    @Override
    public String toString() {
        return "CommonDataModel{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                ", attach='" + attach + '\'' +
                ", data=" + data +
                '}';
    }
}
