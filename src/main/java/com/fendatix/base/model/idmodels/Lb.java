package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的左下角点
 */
public class Lb implements Serializable {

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
        return "Lb{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
