package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的右下角点
 */
public class Rb implements Serializable {
}
