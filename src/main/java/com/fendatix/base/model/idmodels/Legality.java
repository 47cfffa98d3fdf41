/*
 * Keeps three float scores named Edited, Screen and Photocopy, each starting at 0 and changed only
 * through its setter. No range is checked, so any value passed in is stored as given.
 */
package com.fendatix.base.model.idmodels;

/**
 * 算法可信度判断
 */
public class Legality {

    private float Edited;
    private float Screen;
    private float Photocopy;
 
    public void setEdited(int edited) {
        Edited = edited;
    }

    public float getEdited() {
        return Edited;
    }

    public void setPhotocopy(int photocopy) {
        Photocopy = photocopy;
    }

    public float getPhotocopy() {
        return Photocopy;
    }

    public void setScreen(int screen) {
        Screen = screen;
    }

    public float getScreen() {
        return Screen;
    }
}
