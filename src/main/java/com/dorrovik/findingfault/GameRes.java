/*
 * Plain holder of a level's three resource ids, filled by SysUtils.getDumpAllResourceIDs.
 */
package com.dorrovik.findingfault;

/**
 * One level: its difference XML and its two raw pictures.
 */
public class GameRes {
    public int xmlResId;
    public int firstRawResId;
    public int secondRawResId;
}
