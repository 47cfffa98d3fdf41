/*
 * Gives its subclasses a time string, an _id string and Java serializability.
 */
package com.fendatix.base.model;

import java.io.Serializable;

/**
 * <p>
 * Description:    公共领域，
 */
public class BaseModel implements Serializable{
    private static final long serialVersionUID = 1L;


    public String time;
    public String _id;


}
