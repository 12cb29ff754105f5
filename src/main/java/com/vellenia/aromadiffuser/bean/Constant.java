/*
 * String keys, each spelled exactly like one fragment class name, usable for tagging or looking up
 * those fragments.
 */
package com.vellenia.aromadiffuser.bean;

public class Constant {

    public static final String LightFragment="LightFragment";
    public static final String ColorFragment="ColorFragment";
    public static final String FogFragment ="FogFragment";
    public static final String MoreFragment="MoreFragment";
    public static final String MusicFragment="MusicFragment";
}
