/*
 * Stand-in for Umeng's crash reporter com.umeng.umcrash.UMCrash, written for this project. The crash
 * service is not rebuilt: custom logs are dropped (the app already writes them to logcat). Only the
 * members the app calls.
 */
package com.umeng.umcrash;

public class UMCrash {

    private UMCrash() {
    }

    public static void generateCustomLog(String message, String type) {
    }

    public static void generateCustomLog(Throwable throwable, String type) {
    }
}
