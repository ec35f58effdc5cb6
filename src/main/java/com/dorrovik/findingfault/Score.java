/*
 * GameConfig reads and writes these fields, and DBHelper.submitScore stores userName, finishLevels
 * and score.
 */
package com.dorrovik.findingfault;

/**
 * The state of a run: the level, the score, the hints and the current level's time and marks.
 */
public class Score {
    public int clevel;
    public int score;
    /**
     * Hints left; a new game starts with GameConfig.START_REMINDS.
     */
    public int reminds;
    public int finishLevels;
    public int clevelsScore;
    /** Time left in the current level, in ms. */
    public long clevelsRemain;
    /** One mark a difference: 0 hidden, 1 found, 2 shown by a hint. */
    public int[] clevelsGuidLis = new int[3];
    public String userName;
}
