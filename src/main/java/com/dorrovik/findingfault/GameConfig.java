/*
 * Pairs of calls save and read a Score in the private preferences file "game", and two clears
 * remove the run keys and the level keys. Whatever a clear removed reads back with ReadGame's
 * defaults: level 0, score 0, START_REMINDS hints, a full LEVEL_TIME and all marks hidden.
 */
package com.dorrovik.findingfault;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and restores a run in the app's preferences: the game's part (level, score, hints,
 * finished levels) and the current level's part (its score, time left and marks).
 */
public class GameConfig {

    /** Hints that a new game starts with. */
    public static final int START_REMINDS = 3;

    private final SharedPreferences sp;

    public GameConfig(Context context) {
        sp = context.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    public void ReadGame(Score s) {
        s.clevel = sp.getInt("clevel", 0);
        s.score = sp.getInt("score", 0);
        s.reminds = sp.getInt("reminds", START_REMINDS);
        s.finishLevels = sp.getInt("finishLevels", 0);
        s.clevelsScore = sp.getInt("clevelsScore", 0);
        s.clevelsRemain = sp.getLong("clevelsRemain", TimerView.LEVEL_TIME);
        // Always three marks, the same three guid keys that CleanLevelScore removes.
        s.clevelsGuidLis = new int[3];
        for (int i = 0; i < s.clevelsGuidLis.length; i++) {
            s.clevelsGuidLis[i] = sp.getInt("guid" + i, 0);
        }
    }

    public void SaveGame(Score s) {
        SharedPreferences.Editor e = sp.edit()
                .putInt("clevel", s.clevel)
                .putInt("score", s.score)
                .putInt("reminds", s.reminds)
                .putInt("finishLevels", s.finishLevels)
                .putInt("clevelsScore", s.clevelsScore)
                .putLong("clevelsRemain", s.clevelsRemain);
        // Writes one guid key per array entry.
        for (int i = 0; i < s.clevelsGuidLis.length; i++) {
            e.putInt("guid" + i, s.clevelsGuidLis[i]);
        }
        // commit writes synchronously, so the values are stored when this returns.
        e.commit();
    }

    public void CleanGameScore() {
        // The level keys and the level order stay; CleanLevelScore and CreateNewGameData clear
        // those.
        sp.edit().remove("clevel").remove("score").remove("reminds").remove("finishLevels").commit();
    }

    public void CleanLevelScore() {
        SharedPreferences.Editor e = sp.edit().remove("clevelsScore").remove("clevelsRemain");
        for (int i = 0; i < 3; i++) {
            e.remove("guid" + i);
        }
        e.commit();
    }

    /**
     * Drops the saved level order, so DBHelper.getResumeGameSort makes a new one.
     */
    public static void CreateNewGameData(Context context) {
        DBHelper db = new DBHelper(context);
        // The database name is fixed, so this fresh helper opens the same file DBHelper uses
        // elsewhere.
        db.getWritableDatabase().delete("gamesort", null, null);
        db.close();
    }
}
