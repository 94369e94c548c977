package com.dream.era.countdown.model;

/**
 * Layout scene codes for a background image; stored as plain ints.
 */
public class BgImageScene {

    /**
     * 全屏
     */
    public static int BG_FULL = 100;
    /**
     * 3x3 9宫格
     */
    public static int BG_3X3 = 200;
    /**
     * 3x1 3宫格
     */
    public static int BG_3X1 = 300;
}
