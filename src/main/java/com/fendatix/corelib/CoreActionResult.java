/*
 * Carries an action's outcome as code, msg, data and object. The private constructor copies a
 * Builder's fields once, so each result is fixed after build().
 */
package com.fendatix.corelib;

/**
 * Immutable result of a {@link CoreAction}, built with {@link Builder}. Only code, msg and data
 * cross a process boundary; object stays in the process that built it.
 */
public class CoreActionResult {
    private final int code;
    private final String msg;
    private final String data;
    private final Object object;

    private CoreActionResult(Builder builder) {
        this.code = builder.code;
        this.msg = builder.msg;
        this.data = builder.data;
        this.object = builder.object;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        // Leaves object out and shows only the three fields that a route reply carries.
        return "CoreActionResult{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }

    /**
     * Setters return the builder for chaining. Unset fields keep their defaults, so a result built
     * with nothing set has code 0 and a null msg, data and object.
     */
    public static class Builder {
        private int code;
        private String msg;
        private String data;
        private Object object;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder object(Object object) {
            this.object = object;
            return this;
        }

        public CoreActionResult build() {
            return new CoreActionResult(this);
        }
    }
}
