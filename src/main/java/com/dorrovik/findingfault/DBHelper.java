/*
 * Stores finished runs in a score table, and the level order in a gamesort table with one row per
 * position holding an index into the level list passed in. getResumeGameSort reads that order;
 * when its size differs from the level count, it shuffles a new order and replaces the table. The
 * same order therefore survives restarts until GameConfig.CreateNewGameData empties it. Both
 * methods close the helper after use.
 */
package com.dorrovik.findingfault;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the finished runs and the order in which the levels are played.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // Version 1; since onUpgrade is empty, raising this number alone leaves the existing
        // tables as they are.
        super(context, "findingfault.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE score (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, finishlevels INTEGER, score INTEGER)");
        db.execSQL("CREATE TABLE gamesort (pos INTEGER PRIMARY KEY, idx INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the levels in the saved order; a new random order is made and saved when none fits.
     */
    public List<ExGameRes> getResumeGameSort(List<GameRes> grList) {
        SQLiteDatabase db = getWritableDatabase();
        List<Integer> order = new ArrayList<Integer>();
        // Ordered by pos, so order[i] is the level to play at position i.
        Cursor c = db.query("gamesort", new String[]{"idx"}, null, null, null, null, "pos");
        while (c.moveToNext()) {
            order.add(c.getInt(0));
        }
        c.close();
        // A count mismatch covers both a missing order (empty table) and a level list that grew or
        // shrank since saving; an order of the same size is reused as it stands.
        if (order.size() != grList.size()) {
            order.clear();
            for (int i = 0; i < grList.size(); i++) {
                order.add(i);
            }
            // For example, for 3 levels the shuffle might give [2, 0, 1], stored as rows (0,2),
            // (1,0) and (2,1).
            Collections.shuffle(order);
            // Old rows go before the inserts, since pos is the primary key and a repeated pos
            // would not insert.
            db.delete("gamesort", null, null);
            for (int i = 0; i < order.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("pos", i);
                cv.put("idx", order.get(i));
                db.insert("gamesort", null, cv);
            }
        }
        List<ExGameRes> result = new ArrayList<ExGameRes>();
        for (int idx : order) {
            result.add(new ExGameRes(grList.get(idx)));
        }
        // Closes the helper's database; a later call opens it again.
        close();
        return result;
    }

    public void submitScore(Score s) {
        ContentValues cv = new ContentValues();
        cv.put("username", s.userName);
        cv.put("finishlevels", s.finishLevels);
        cv.put("score", s.score);
        getWritableDatabase().insert("score", null, cv);
        close();
    }
}
