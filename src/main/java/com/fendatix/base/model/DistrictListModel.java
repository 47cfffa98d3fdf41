/*
 * Plain data holder for a district: its id, name, a list of outlets of any element type V, and a
 * selection flag that starts false; toString prints all four.
 */
package com.fendatix.base.model;

import java.util.List;

public class DistrictListModel<V> extends BaseModel {

    public String id;
    public String name;
    public List<V> outlets;
    public boolean isSelected = false;

    @Override
    public String toString() {
        return "DistrictListModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                ", outlets=" + outlets +
                '}';
    }
}
