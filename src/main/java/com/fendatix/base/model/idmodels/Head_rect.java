/*
 * Holds four objects of types Rt, Lt, Lb and Rb, each set and read through its own getter and
 * setter. All start null, and toString joins their own toString output, printing null for any left
 * unset.
 */
package com.fendatix.base.model.idmodels;

/****
 * head_rect
 */
public class Head_rect {

    private Rt rt;
    private Lt lt;
    private Lb lb;
    private Rb rb;

    public void setRt(Rt rt) {
        this.rt = rt;
    }

    public Rt getRt() {
        return rt;
    }

    public void setLt(Lt lt) {
        this.lt = lt;
    }

    public Lt getLt() {
        return lt;
    }

    public void setLb(Lb lb) {
        this.lb = lb;
    }

    public Lb getLb() {
        return lb;
    }

    public void setRb(Rb rb) {
        this.rb = rb;
    }

    public Rb getRb() {
        return rb;
    }

    @Override
    public String toString() {
        return "Head_rect{" +
                "rt=" + rt +
                ", lt=" + lt +
                ", lb=" + lb +
                ", rb=" + rb +
                '}';
    }
}
