/*
 * Pairs a confidence value with a Thresholds object, each with a plain getter and setter; the
 * thresholds reference starts null, and toString prints it through its own toString.
 */
package com.fendatix.base.model.idmodels;

public class Result_ref1 {

    private double confidence;
    private Thresholds thresholds;

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setThresholds(Thresholds thresholds) {
        this.thresholds = thresholds;
    }

    public Thresholds getThresholds() {
        return thresholds;
    }

    @Override
    public String toString() {
        return "Result_ref1{" +
                "confidence=" + confidence +
                ", thresholds=" + thresholds +
                '}';
    }
}
