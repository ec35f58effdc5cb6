/*
 * Drives the FindingFault activity with the main looper's clock advanced by hand, so the 60-second
 * countdown moves only when a test idles. tap converts picture pixels to view coordinates. tapDiff
 * taps the centre of a difference area read from the current level's XML. dialog checks the latest
 * shown dialog by a view it must contain. Robolectric resets app state between tests, so a second
 * launch within one test sees only what the first run saved to the "game" preferences or the score
 * database.
 */
package com.dorrovik.findingfault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindingFaultTest {

    private ActivityController<FindingFault> controller;
    private FindingFault a;

    private FindingFault launch() {
        // setup runs create, start and resume. The 10 ms idle then runs work the activity posted,
        // before any view is read.
        controller = Robolectric.buildActivity(FindingFault.class).setup();
        a = controller.get();
        idle(10);
        return a;
    }

    private static void idle(long ms) {
        // Advances the looper clock and runs only the tasks due within that span. For example,
        // idle(2000) takes the timer from 60 to 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tap(ImageViewEx v, float px, float py) {
        // px and py are in the drawable's intrinsic pixels and are scaled by view size over
        // intrinsic size. A 400-wide view showing a 200-wide drawable maps px = 50 to x = 100.
        // Only an ACTION_DOWN is sent.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                px * v.getWidth() / v.getDrawable().getIntrinsicWidth(),
                py * v.getHeight() / v.getDrawable().getIntrinsicHeight(), 0));
    }

    private void tapDiff(ImageViewEx v, int i) {
        // aScore.clevel indexes exGrList to pick the current level's XML. The areas are scaled
        // with the activity's display metrics, so they line up with the pictures.
        Rect r = new SysUtils(a).getDiffData(a.exGrList.get(a.aScore.clevel).xmlResId, a.dm).get(i).area;
        tap(v, r.centerX(), r.centerY());
    }

    private long vibrated() {
        // Reports the duration of the last vibration. A wrong tap gives 50.
        return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private Dialog dialog(int viewId) {
        // The view id picks out which kind of dialog is expected, since only the latest dialog is
        // inspected.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(viewId));
        return d;
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle(10);
    }

    private void key(Dialog d) {
        // Only the down half of a back press is sent to the dialog.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A rating button sends a view intent for the app's store page. */
    private void assertRates(Dialog d, int id) {
        click(d, id);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().endsWith("?id=com.dorrovik.findingfault"));
    }

    /**
     * Fresh game state: level 1 of 3, score 0 and three hints.
     */
    private void assertNewGame() {
        assertEquals("1/3", text(R.id.tvLevelInfo));
        assertEquals("0", text(R.id.tvScore));
        assertEquals("x3", text(R.id.tvReminds));
    }

    private void assertSaveClearedAndClosed() {
        assertTrue(a.isFinishing());
        assertEquals(0, a.getSharedPreferences("game", 0).getAll().size());
    }

    /**
     * Taps all three differences on the top picture. The idle lets the end-of-level dialog appear.
     */
    private void finishLevel() {
        for (int i = 0; i < 3; i++) {
            tapDiff(a.ivtop, i);
        }
        idle(10);
    }

    @Test
    public void startOpensTheFirstLevel() {
        StartActivity s = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity starts FindingFault at once and finishes. Its intent is reused to build
        // the game.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(FindingFault.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());

        controller = Robolectric.buildActivity(FindingFault.class, next).setup();
        a = controller.get();
        idle(10);
        assertNewGame();
        assertNotNull(a.ivtop.getDrawable());
        assertNotNull(a.ivbottom.getDrawable());
        assertEquals("60", text(R.id.tvDownTimer));
        idle(2000);
        assertEquals("58", text(R.id.tvDownTimer));
    }

    @Test
    public void findingADifferenceMarksBothPicturesAndScores() {
        launch();
        // A find adds 20, so 490 becomes 510. Crossing 500 adds a hint, taking x3 to x4. A tapped
        // difference is marked 1 in clevelsGuidLis.
        a.aScore.score = 490;
        tapDiff(a.ivtop, 1);
        assertEquals("510", text(R.id.tvScore));
        assertEquals(1, a.aScore.clevelsGuidLis[1]);
        assertEquals("x4", text(R.id.tvReminds));
        // Found on the bottom picture too: a second tap there is a wrong tap.
        tapDiff(a.ivbottom, 1);
        assertEquals(50, vibrated());
        assertEquals("510", text(R.id.tvScore));
    }

    @Test
    public void aWrongTapVibratesAndTakesTimeOff() {
        launch();
        // Picture pixel (1, 1) is not inside a difference. The wrong tap vibrates and takes 5
        // seconds off, so the timer goes from 60 to 55.
        tap(a.ivbottom, 1, 1);
        assertEquals(50, vibrated());
        assertEquals("55", text(R.id.tvDownTimer));
        assertEquals("0", text(R.id.tvScore));
    }

    @Test
    public void hintsShowADifferenceUntilNoneAreLeft() {
        launch();
        // With no hints left the button does nothing. With three, two hints, one from ibremind and
        // one from llRemind, mark differences 0 and 1 with 2 and take the count from x3 to x1.
        a.aScore.reminds = 0;
        a.ibremind.performClick();
        assertEquals(0, a.aScore.clevelsGuidLis[0]);
        a.aScore.reminds = 3;
        a.ibremind.performClick();
        a.llRemind.performClick();
        assertEquals("x1", text(R.id.tvReminds));
        assertEquals(2, a.aScore.clevelsGuidLis[0]);
        assertEquals(2, a.aScore.clevelsGuidLis[1]);
        a.ibremind.performClick();
        idle(10);
        // The hint showed the last difference: the level is over, and the hint is off.
        assertEquals(R.drawable.btn_remind_off, shadowOf(a.ibremind.getDrawable()).getCreatedFromResId());
        assertEquals("x0", text(R.id.tvReminds));
        dialog(R.id.prompt);
    }

    @Test
    public void finishingALevelShowsSuccessAndNextStartsTheNext() {
        launch();
        finishLevel();
        // 3 finds of 20, and one point a whole second left.
        assertEquals("119", text(R.id.tvScore));
        Dialog d = dialog(R.id.prompt);
        assertEquals("381 more points to the next hint", ((TextView) d.findViewById(R.id.prompt)).getText().toString());
        assertRates(d, R.id.ratingButton);
        click(d, R.id.nextButton);
        // The next level resets the timer to 60 and keeps the score, so one more find gives 139.
        assertEquals("2/3", text(R.id.tvLevelInfo));
        assertEquals("60", text(R.id.tvDownTimer));
        tapDiff(a.ivtop, 0);
        assertEquals("139", text(R.id.tvScore));
    }

    @Test
    public void passingA500BlockShowsTheRewardDialogAndBackSaves() {
        launch();
        // 400 + 60 + 59 = 519 passes 500, so the reward dialog appears. Back on it saves level
        // index 1 and score 519.
        a.aScore.score = 400;
        finishLevel();
        Dialog d = dialog(R.id.num);
        assertEquals(" X1", ((TextView) d.findViewById(R.id.num)).getText().toString());
        assertRates(d, R.id.ratingButton);
        key(d);
        assertTrue(a.isFinishing());
        // The closing screen may still draw the pictures: none may be recycled.
        Drawable top = a.ivtop.getDrawable();
        assertTrue(top == null || !((BitmapDrawable) top).getBitmap().isRecycled());
        Score s = new Score();
        new GameConfig(a).ReadGame(s);
        assertEquals(1, s.clevel);
        assertEquals(519, s.score);
    }

    @Test
    public void timeOutStoresTheRunAndOffersRestartAgainAndBack() {
        launch();
        // One find gives a score of 20. After the 61-second idle, the time-out stores one row in
        // the score table and shows the dialog with the again button.
        tapDiff(a.ivtop, 0);
        idle(61000);
        assertEquals(1, DatabaseUtils.queryNumEntries(new DBHelper(a).getReadableDatabase(), "score"));
        Dialog d = dialog(R.id.again);
        assertRates(d, R.id.ratingButton);
        click(d, R.id.again);
        // Playing again keeps the level and the score of 20, resets the timer to 60 and clears the
        // found marks.
        assertEquals("1/3", text(R.id.tvLevelInfo));
        assertEquals("60", text(R.id.tvDownTimer));
        assertEquals("20", text(R.id.tvScore));
        assertEquals(0, a.aScore.clevelsGuidLis[0]);

        // The second time-out, on level index 1, is answered through the restart button, which
        // starts a new game.
        a.aScore.clevel = 1;
        idle(61000);
        click(dialog(R.id.restart), R.id.restart);
        assertNewGame();

        // The save is written first, so the back press on the next time-out dialog must clear it.
        new GameConfig(a).SaveGame(a.aScore);
        idle(61000);
        key(dialog(R.id.restart));
        assertSaveClearedAndClosed();
    }

    @Test
    public void pauseStopsTheClockUntilContinueOrBack() {
        launch();
        // While the pause dialog shows, 5 seconds pass with the timer held at 60. Continue, back
        // and cancel each restart the clock, taking it down 3 seconds at a time: 57, 54, 51.
        a.pauseButton.performClick();
        Dialog d = dialog(R.id.continueButton);
        idle(5000);
        assertEquals("60", text(R.id.tvDownTimer));
        assertRates(d, R.id.ratingButton);
        click(d, R.id.continueButton);
        idle(3000);
        assertEquals("57", text(R.id.tvDownTimer));

        a.llPause.performClick();
        key(dialog(R.id.continueButton));
        idle(3000);
        assertEquals("54", text(R.id.tvDownTimer));

        // A tap outside the dialog cancels it.
        a.pauseButton.performClick();
        dialog(R.id.continueButton).cancel();
        idle(3000);
        assertEquals("51", text(R.id.tvDownTimer));
    }

    @Test
    public void backSavesTheLevelAndTheNextLaunchRestoresIt() {
        launch();
        // The find scores 20 and the hint takes x3 to x2. The 10-second wait leaves 50 seconds.
        tapDiff(a.ivtop, 2);
        a.ibremind.performClick();
        idle(10000);
        // Both halves of the back press are sent to the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        launch();
        assertEquals("20", text(R.id.tvScore));
        assertEquals("x2", text(R.id.tvReminds));
        assertEquals("50", text(R.id.tvDownTimer));
        // Both restored marks count as found: taps on them are wrong taps.
        tapDiff(a.ivtop, 2);
        tapDiff(a.ivbottom, 0);
        // Two 5-second penalties take 50 to 40, so the hint had marked difference 0. Tapping
        // difference 1 then ends the level.
        assertEquals("40", text(R.id.tvDownTimer));
        tapDiff(a.ivtop, 1);
        idle(10);
        dialog(R.id.prompt);
    }

    private void saveLastLevel() {
        // Reads whatever is saved and sets level index 2 with score 100, so the next launch opens
        // level 3/3.
        Score s = new Score();
        GameConfig gc = new GameConfig(RuntimeEnvironment.getApplication());
        gc.ReadGame(s);
        s.clevel = 2;
        s.score = 100;
        gc.SaveGame(s);
    }

    @Test
    public void theLastLevelShowsTheAlertThenRetryOrAKey() {
        saveLastLevel();
        launch();
        assertEquals("3/3", text(R.id.tvLevelInfo));
        finishLevel();
        assertEquals(1, DatabaseUtils.queryNumEntries(new DBHelper(a).getReadableDatabase(), "score"));
        Dialog d = dialog(R.id.ButtonRetry);
        // 100 + 60 + 59 = 219, and the run is stored in the score table.
        assertEquals("Your score: 219", ((TextView) d.findViewById(R.id.score)).getText().toString());
        assertRates(d, R.id.ButtonReview);
        click(d, R.id.ButtonRetry);
        assertNewGame();

        saveLastLevel();
        launch();
        finishLevel();
        // Back on the last-level alert clears the save and closes the game.
        key(dialog(R.id.ButtonRetry));
        assertSaveClearedAndClosed();
    }

    @Test
    public void leavingPausesTheClockAndComingBackResumesIt() {
        launch();
        // Pausing the activity holds the clock at 60 and resuming continues it. Log entry 0 comes
        // from the resume during setup, so the pause and resume calls are entries 1 and 2.
        controller.pause();
        idle(5000);
        assertEquals("60", text(R.id.tvDownTimer));
        controller.resume();
        idle(3000);
        assertEquals("57", text(R.id.tvDownTimer));
        assertEquals("onPause FindingFault", ShadowLog.getLogsForTag("AnalyticsAgent").get(1).msg);
        assertEquals("onResume FindingFault", ShadowLog.getLogsForTag("AnalyticsAgent").get(2).msg);
    }
}
