package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的右下角点
 */
public class Rb implements Serializable {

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
        return "Rb{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
