package com.fendatix.maplib.cluster.render;

import android.graphics.drawable.Drawable;

/**
 * 聚合点图标
 */
public interface IClusterRender {

    /**
     * @param clusterNum 聚合点中的点数
     * @return 作为聚合点背景的图片
     */
    Drawable getDrawAble(int clusterNum);
}
