/*
 * Copies a level's three resource ids into a new object, which DBHelper does for each level in
 * play order.
 */
package com.dorrovik.findingfault;

/**
 * A level as it stands in the sorted level list.
 */
public class ExGameRes extends GameRes {

    public ExGameRes(GameRes gr) {
        xmlResId = gr.xmlResId;
        firstRawResId = gr.firstRawResId;
        secondRawResId = gr.secondRawResId;
    }
}
