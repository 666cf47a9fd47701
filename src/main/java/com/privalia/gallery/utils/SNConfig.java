/*
 * Holds eight ad unit identifiers as mutable static strings that stay empty until assigned. They
 * fall into two groups that match the columns of the adview table.
 */
package com.privalia.gallery.utils;

public class SNConfig {
    public static String admob_banner = "";
    public static String admob_inter = "";

    public static String admob_banner1 = "";
    public static String admob_inter1 = "";


    public static String fb_banner = "";
    public static String fb_inter = "";

    public static String fb_banner1 = "";
    public static String fb_inter1 = "";

    SNConfig() {
    }
}
