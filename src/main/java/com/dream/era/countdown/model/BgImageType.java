/*
 * Integer codes stored in ImageBean's type field: resource, colour, local path.
 */
package com.dream.era.countdown.model;

public class BgImageType {

    public static int RES_ID = 1;
    public static int COLOR_STR = 2;
    public static int LOCAL_PATH = 3;
}
