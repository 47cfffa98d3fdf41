package com.fendatix.base.model.idmodels;

import java.io.Serializable;

/**
 * head_rect 的左下角点 (nothing in the app reads its fields).
 */
public class Lb implements Serializable {
}
