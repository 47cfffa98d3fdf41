/*
 * Holds face check scores: an integer face_replaced value and two confidence and threshold pairs,
 * one for synthetic faces and one for masks. Each field has a plain getter and setter with no
 * validation, and any field never set keeps Java's default of zero.
 */
package com.fendatix.base.model.idmodels;

/***
 * face_genuineness
 */
public class Face_genuineness {

    private int face_replaced;
    /**
     * Paired with synthetic_face_threshold, as mask_confidence is with mask_threshold; this class
     * never compares a confidence with its threshold.
     */
    private double synthetic_face_confidence;
    private double synthetic_face_threshold;
    private double mask_confidence;
    private double mask_threshold;
 
    public void setSynthetic_face_threshold(double synthetic_face_threshold) {
        this.synthetic_face_threshold = synthetic_face_threshold;
    }

    public double getSynthetic_face_threshold() {
        return synthetic_face_threshold;
    }

    public void setSynthetic_face_confidence(int synthetic_face_confidence) {
        this.synthetic_face_confidence = synthetic_face_confidence;
    }

    public double getSynthetic_face_confidence() {
        return synthetic_face_confidence;
    }

    public void setMask_confidence(int mask_confidence) {
        this.mask_confidence = mask_confidence;
    }

    public double getMask_confidence() {
        return mask_confidence;
    }

    public void setMask_threshold(double mask_threshold) {
        this.mask_threshold = mask_threshold;
    }

    public double getMask_threshold() {
        return mask_threshold;
    }
 

    public void setFace_replaced(int face_replaced) {
        this.face_replaced = face_replaced;
    }

    public int getFace_replaced() {
        return face_replaced;
    }
}
