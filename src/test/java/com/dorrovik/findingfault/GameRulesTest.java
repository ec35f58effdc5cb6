/*
 * Checks the game rules without starting the activity: what GameConfig keeps when a level or a
 * whole game is cleaned, that DBHelper keeps the level order stored in the "gamesort" table until
 * a new game, and that difference data from the level XML is scaled by display density.
 */
package com.dorrovik.findingfault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cleaningTheLevelKeepsTheGameAndCleaningTheGameStartsAnew() {
        GameConfig gc = new GameConfig(app);
        Score s = new Score();
        s.clevel = 2;
        s.score = 300;
        s.reminds = 1;
        s.clevelsRemain = 1234L;
        s.clevelsGuidLis = new int[]{1, 0, 2};
        gc.SaveGame(s);
        // Cleaning the level keeps the level index and score, but resets the remaining time to
        // 60000 ms and the found marks to three zeros.
        gc.CleanLevelScore();
        Score r = new Score();
        gc.ReadGame(r);
        assertEquals(2, r.clevel);
        assertEquals(300, r.score);
        assertEquals(60000L, r.clevelsRemain);
        assertArrayEquals(new int[3], r.clevelsGuidLis);
        // Cleaning the game resets the level index and score to 0 and the hints to START_REMINDS.
        gc.CleanGameScore();
        gc.ReadGame(r);
        assertEquals(0, r.clevel);
        assertEquals(0, r.score);
        assertEquals(GameConfig.START_REMINDS, r.reminds);
    }

    @Test
    public void theLevelOrderIsKeptUntilANewGameDropsIt() {
        // The levels are gathered from the R.xml class, and there are three of them.
        List<GameRes> levels = new SysUtils(app).getDumpAllResourceIDs(R.xml.class);
        assertEquals(3, levels.size());
        DBHelper db = new DBHelper(app);
        List<ExGameRes> first = db.getResumeGameSort(levels);
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            // Repeated calls return the same order, with nonzero picture resource ids and three
            // distinct levels.
            assertEquals(first.get(i).xmlResId, db.getResumeGameSort(levels).get(i).xmlResId);
            assertNotEquals(0, first.get(i).firstRawResId);
            assertNotEquals(0, first.get(i).secondRawResId);
            ids.add(first.get(i).xmlResId);
        }
        assertEquals(3, ids.size());
        // A new game empties gamesort, so the next call builds a fresh order.
        GameConfig.CreateNewGameData(app);
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "gamesort"));
    }

    @Test
    public void differencesAreScaledLikeThePictures() {
        DisplayMetrics dm = new DisplayMetrics();
        // With density 2, the expected values are the scaled pixels of difference 1 in level1,
        // covering both the tap area and the patch position.
        dm.density = 2;
        DiffData d = new SysUtils(app).getDiffData(R.xml.level1, dm).get(1);
        assertEquals(300, d.area.left);
        assertEquals(200, d.area.top);
        assertEquals(100, d.area.width());
        assertEquals(200, d.patchLeft);
        assertEquals(100, d.patchTop);
    }
}
