package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的右上角点
 */
public class Rt implements Serializable {

    private float x;
    private float y;

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Rt{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
