package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的左上角点
 */
public class Lt implements Serializable {
}
