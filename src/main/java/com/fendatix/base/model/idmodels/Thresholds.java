package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * result_ref1 的阈值
 */
public class Thresholds implements Serializable {
}
