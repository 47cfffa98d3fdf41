package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的左下角点
 */
public class Lb implements Serializable {
}
