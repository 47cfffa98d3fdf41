package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的右上角点
 */
public class Rt implements Serializable {
}
