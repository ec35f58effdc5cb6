/*
 * Runs one spot-the-difference game screen. It loads an ordered list of levels and shows each
 * level's picture pair in two linked ImageViewEx views. It reacts to their callbacks for a wrong
 * tap, a found difference and a finished level. A single Score object holds the level index, total
 * score, hint count, remaining time and the marks of each difference; every handler reads and
 * changes it, and it is passed to gc.SaveGame on the back key. A TimerView counts down each level
 * and ends it as a failure at zero, while finish_current tells lifecycle and input handlers
 * whether a level is still in play.
 */
package com.dorrovik.findingfault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.analytics.AnalyticsAgent;
import com.calneno.UpdateManager;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class FindingFault extends Activity{

    /**
     * True only while the pause dialog is up. onRestart and onResume check it, so coming back to
     * the screen does not restart the countdown behind the dialog.
     */
    private boolean isPause = false;				//判断是否暂停
    private boolean useRemind = false;				//判断是否使用提示
    /**
     * Counts the 500-point steps already rewarded with the reward dialog in this activity
     * instance; finishNextAnim raises it by one when score/500 exceeds it. It is not saved, so it
     * is zero whenever the screen is created, even if the loaded score is already high.
     */
    private int magNum = 0;

    /**
     * Set to 0 by startNewGameGate while a level is played, and to 1 once the level ends by
     * finishing or by time-out. Hint clicks, timer resumption in onRestart and onResume, and the
     * back-key save all branch on it.
     */
    private int finish_current=0;
    /**
     * Levels in play order, as returned by DBHelper.getResumeGameSort. aScore.clevel indexes into
     * it, and its size is the total shown in the level counter and compared in levelOver.
     */
    List<ExGameRes> exGrList;

    /**
     * The differences of the current level. startNewGameGate replaces it for every level and hands
     * the same list to both image views and to the bitmap combining step.
     */
    private List<DiffData> diffGroup = new Vector<DiffData>();

    GameConfig gc;
    /**
     * Created in the constructor, so the object exists before onCreate passes it to gc.ReadGame
     * and before any handler reads it.
     */
    Score aScore;

    private SysUtils su;

    /**
     * The two picture views. Each is given the other in onCreate, and both receive the same
     * listener, difference list and mark array for every level.
     */
    ImageViewEx ivtop;
    ImageViewEx ivbottom;

    private TextView tvScore;
    TimerView tvDownTimer;

    ImageButton btnNext;
    ImageButton ibremind;

    RelativeLayout rltop;
    RelativeLayout rlbottom;

    LinearLayout lladlayer;
    LinearLayout llRemind;
    LinearLayout llPause;

    ImageView pauseButton;

    /**
     * Filled with the display metrics at the start of onCreate; startNewGameGate passes it to
     * getDiffData for each level.
     */
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * Package name under which StartActivity resolves. The rating buttons in every dialog build
     * the store page they open from it.
     */
    private String packageName;

    public FindingFault(){
        aScore =  new Score();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        PackageManager packageManager = this.getPackageManager();
        Intent startIntent = new Intent(this,StartActivity.class);
        // Resolving an explicit intent for StartActivity yields the package it belongs to, which
        // is stored for the rating buttons.
        ResolveInfo resInfo = packageManager.resolveActivity(startIntent, 0);
        packageName = resInfo.activityInfo.packageName;

        //隐藏windows标题条
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        onAddBar();

        su = new SysUtils(this);

        //得到资源ID组合
        List<GameRes> grList = su.getDumpAllResourceIDs(R.xml.class);
        DBHelper db = new DBHelper(this);
        //对资源ID组合进行排序,处理之后得到exGrlis;
        exGrList = db.getResumeGameSort(grList);

        //获取ImageViewEx
        ivtop = (ImageViewEx)findViewById(R.id.ivtop);
        ivbottom = (ImageViewEx)findViewById(R.id.ivbottom);
        ivtop.setOtherExObject(ivbottom);
        ivbottom.setOtherExObject(ivtop);

        //获取TimeView
        tvDownTimer = (TimerView)findViewById(R.id.tvDownTimer);
        LinearLayout.LayoutParams llp_time = (LinearLayout.LayoutParams)tvDownTimer.getLayoutParams();
        // Sizes in this class are fixed numbers passed through su.getValues_x for widths and
        // horizontal margins and su.getValues_y for heights and vertical margins, then written
        // back into the view's layout params.
        llp_time.width = su.getValues_x(312);
        tvDownTimer.setLayoutParams(llp_time);

        rltop = (RelativeLayout)findViewById(R.id.rltop);
        rlbottom = (RelativeLayout)findViewById(R.id.rlbottom);
        tvScore = (TextView)findViewById(R.id.tvScore);

        lladlayer =  (LinearLayout)findViewById(R.id.lladlayer);
        llRemind = (LinearLayout)findViewById(R.id.llRemind);
        llPause = (LinearLayout)findViewById(R.id.llPause);
        RelativeLayout.LayoutParams llp_llPause =(RelativeLayout.LayoutParams)llPause.getLayoutParams();
        llp_llPause.width = su.getValues_x(100);
        llp_llPause.rightMargin = su.getValues_x(100);
        llPause.setLayoutParams(llp_llPause);

        ibremind = (ImageButton)llRemind.findViewById(R.id.ibremind);

        pauseButton = (ImageView) llPause.findViewById(R.id.pauseButton);
        LinearLayout.LayoutParams llp_pause = (LinearLayout.LayoutParams) pauseButton.getLayoutParams();
        llp_pause.width = su.getValues_x(19);
        llp_pause.height = su.getValues_y(29);
        llp_pause.leftMargin = su.getValues_x(60);
        pauseButton.setLayoutParams(llp_pause);

        btnNext = (ImageButton)findViewById(R.id.btnNext);
        gc = new GameConfig(this);
        // aScore goes to gc.ReadGame before the first level is started and before its hint count
        // and marks are read in the posted setup below.
        gc.ReadGame(aScore);

        //显示最新分数
        displayScore();

        ivtop.post(new Runnable()
        {
            // Posted to the top view, so it runs on the UI thread after onCreate has returned. The
            // order inside matters: startNewGameGate clears the views and starts the countdown,
            // then setRemainTimer replaces its time with the saved remaining time and recoverInit
            // reapplies the saved marks to both views.
            @Override
            public void run()
            {
                //开始游戏
                startNewGameGate(exGrList.get(aScore.clevel));

                //恢复本关剩余时间
                tvDownTimer.setRemainTimer(aScore.clevelsRemain);

                // In clevelsGuidLis a slot is set to 1 when the player finds that difference
                // (FindOne) and to 2 when a hint reveals it (remindMethod); a new array leaves
                // every slot 0.
                ivtop.recoverInit(aScore.clevelsGuidLis);
                ivbottom.recoverInit(aScore.clevelsGuidLis);

                TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
                // Only the empty case switches the button image here; otherwise the button keeps
                // the image it has in the layout.
                if (aScore.reminds <= 0) {
                    ibremind.setImageResource(R.drawable.btn_remind_off);
                }
                tvReminds.setText("x" + aScore.reminds);
            }
        });

        //添加点击提示图片的监听
        ibremind.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Hint taps do nothing once the level has ended and a result dialog is up, because
                // finish_current is then 1.
                if (finish_current == 0)
                {
                    useRemind = true;
                    //判断提示数量，如果足够，开始提示
                    remindMethod();

                }
            }

        });
        // The whole hint area behaves like the hint button itself.
        llRemind.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (finish_current == 0)
                {
                    useRemind = true;
                    //判断提示数量，如果足够，开始提示
                    remindMethod();

                }
            }

        });

        // The pause area and the pause icon open the same pause dialog.
        llPause.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                pause();
            }

        });


        //添加暂停图片的监听
        pauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                pause();
            }

        });


    }
    /**
     * Called once from onCreate, after setContentView, to add UpdateManager's floating button to
     * this activity with the label and numbers given.
     */
    private void onAddBar() {
        UpdateManager.addFloatingButton(FindingFault.this, 3, "  更多精品游戏  ", 1);
    }
    //提示方法
    private void remindMethod() {
        // A hint needs at least one left and both pictures enabled. levelOver disables them, so no
        // hint can be spent between the end of a level and the start of the next.
        if(aScore.reminds>0&& ivtop.isEnabled() && ivbottom.isEnabled())
        {
            // The top view picks the difference to reveal and returns its slot index in the
            // three-slot mark array; marking it 2 records it as hinted rather than found for a
            // later save.
            int index = ivtop.setRemindFindDiff();
            aScore.clevelsGuidLis[index] = 2;
            subReminds();
        }
    }

    //加分
    private void addScore(int score) {
        // clevelsScore collects this level's points only, while score is the running total for the
        // game.
        aScore.clevelsScore += score;
        // Compares the 500-point band before and after the addition, so it must run before score
        // is updated. Example: 490 + 20 gives 490/500 = 0 and 510/500 = 1, so a hint is added; 520
        // + 20 stays in band 1 and adds none. An addition that spans several bands still adds one
        // hint.
        if ((aScore.score / 500) < ((aScore.score + score) / 500)) {
            addReminds();
        }
        aScore.score += score;
        displayScore();
    }

    //增加提示
    private void addReminds() {
        // Raises the count, refreshes the "x" label and switches the button to its on image when
        // the count is positive.
        aScore.reminds++;
        ImageButton ibremind = (ImageButton) llRemind.findViewById(R.id.ibremind);
        TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
        tvReminds.setText("x" + aScore.reminds);
        if (aScore.reminds > 0) {
            ibremind.setImageResource(R.drawable.btn_remind_on);
        }
    }

    //减少提示
    private void subReminds() {
        // Only called from remindMethod after it checked for a positive count, so this decrement
        // does not take the count below zero.
        aScore.reminds--;
        ImageButton ibremind = (ImageButton) llRemind.findViewById(R.id.ibremind);
        TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);

        if (aScore.reminds <= 0) {
            ibremind.setImageResource(R.drawable.btn_remind_off);
        }
        tvReminds.setText("x" + aScore.reminds);
    }

    //显示最新分数
    private void displayScore()
    {
        // Joining with an empty string turns the int into text; passing the bare int would make
        // setText treat it as a string resource ID.
        tvScore.setText(""+aScore.score);
    }

    //游戏开始主方法
    private void startNewGameGate(GameRes gr)
    {
        // Marks the level as in play, which reopens hint clicks and lets onRestart and onResume
        // resume the countdown.
        finish_current = 0;

        TextView tvLevelInfo = (TextView)findViewById(R.id.tvLevelInfo);
        // clevel is zero-based, so the first of 30 levels shows "1/30".
        tvLevelInfo.setText((aScore.clevel+1)+"/"+exGrList.size());

        // Each level's differences come from that level's own XML resource, read together with the
        // display metrics filled in onCreate.
        SysUtils su = new SysUtils(this);

        //根据关系文件解析出一共有多少篇图片需要拼接
        diffGroup = su.getDiffData(gr.xmlResId,dm);

        // Re-enables the pictures that levelOver disabled; remindMethod needs both enabled before
        // it spends a hint.
        ivtop.setEnable();
        ivbottom.setEnable();

        //清除父控件所有子ImageViews及状态
        ivtop.cleanOval();
        ivbottom.cleanOval();

        //根据图片资源ID解析出实际图片
        //根据关系文件，拼装图片
        Bitmap srcBitmap =  BitmapFactory.decodeResource(getResources(),gr.firstRawResId);
        // The top view shows the first picture as decoded, while the bottom shows what
        // getCombBitmap builds from both pictures and the difference list.
        Bitmap waterBitmap =  BitmapFactory.decodeResource(getResources(),gr.secondRawResId);
        Bitmap  tBitmap =su.getCombBitmap(srcBitmap,waterBitmap,diffGroup);

        ivtop.setDiffData(diffGroup);
        ivbottom.setDiffData(diffGroup);

        ivtop.setImageBitmap(srcBitmap);
        ivbottom.setImageBitmap(tBitmap);

        // Both pictures send their callbacks to the same three handlers: a wrong tap, one found
        // difference with its slot index, and the whole level found. They are set again each time
        // a level starts.
        ivtop.setOnClickOneListener(new ImageViewEx.OnClickOneListener()
        {
            @Override
            public void OnClickOne()
            {
                FindError();
            }

            @Override
            public void OnFindDiffOne(int index)
            {
                FindOne(index);
            }

            @Override
            public void OnFinish() {
                FindFinish();
            }
        });
        ivbottom.setOnClickOneListener(new ImageViewEx.OnClickOneListener()
        {
            @Override
            public void OnClickOne()
            {
                FindError();
            }

            @Override
            public void OnFindDiffOne(int index)
            {
                FindOne(index);
            }

            @Override
            public void OnFinish() {
                FindFinish();
            }
        });

        // When the countdown reaches zero the level ends as a failure through TimeIsUp.
        tvDownTimer.setOnTimeOverLisenter(new TimerView.OnTimeOverLisenter()
        {
            @Override
            public void OnTimeOver()
            {
                TimeIsUp();
            }
        });

        //显示最新分数
        displayScore();
        // Starts the countdown. Callers that resume a saved level set the remaining time right
        // after this call, which replaces whatever start() set.
        tvDownTimer.start();
    }

    //找错时的处理方法
    private void FindError(){
        // A wrong tap vibrates for 50 ms and takes time off the countdown through subTimer.
        new SysUtils(this).playVibrator(50L);
        tvDownTimer.subTimer();
    }

    //找到一对时的处理方法
    private void FindOne(int index){
        // Records the find in its slot for a later save; each find is worth 20 points, which can
        // also earn a hint through addScore.
        aScore.clevelsGuidLis[index] = 1;
        addScore(20);
        useRemind = false;
    }

    //此关完成时的处理方法
    private void FindFinish(){
        // Set first, so hint clicks and timer resumption stop acting on the level that has just
        // been completed.
        finish_current = 1 ;
        // clevel moves to the next index before levelOver runs, so levelOver compares that next
        // index with the list size.
        aScore.clevel++;
        aScore.finishLevels++;
        // One point per whole second left, since getRemainTimer is in milliseconds: 37500 ms gives
        // 37 points. It goes through addScore, so the bonus can also cross a 500-point step and
        // add a hint.
        addScore((int)(tvDownTimer.getRemainTimer()/1000));	//每一秒加1分
        // Marks and remaining time are reset for the next level, so a save made from the result
        // dialog starts that level fresh with LEVEL_TIME.
        aScore.clevelsGuidLis = new int[3];
        aScore.clevelsRemain = TimerView.LEVEL_TIME;
        levelOver();
    }

    private void finishNextAnim() {
        finish_current = 1 ;
        aScore.clevelsGuidLis = new int[3];
        int score_current = aScore.score;
        // Opens the reward dialog when the total has reached a 500-point step not yet rewarded.
        // Example: with magNum 0 a score of 1040 gives 2 > 0, so magNum becomes 1 and the reward
        // dialog opens; if the next level ends at 1100, 2 > 1 opens it again and magNum becomes 2.
        if (score_current / 500 > magNum) {
            magNum += 1;
            successRewardDialog();
        } else {
            successDialog();
        }

    }

    //时间到时的处理方法
    private void TimeIsUp(){
        finish_current = 1;
        // The run is stored as a score record with a random UUID as its user name plus the levels
        // finished and total score, before the fail dialog offers the next step.
        DBHelper db = new DBHelper(this);
        Score s = new Score();
        s.userName = UUID.randomUUID().toString();
        s.finishLevels=aScore.finishLevels;
        s.score=aScore.score;
        db.submitScore(s);
        //显示失败提示框
        failDialog();
    }

    /**
     * Stops the countdown and disables both pictures first, so no tap or time-out acts on the
     * level while a dialog is shown. Because FindFinish already raised clevel, with 30 levels
     * finishing index 28 leaves 29 < 30 and moves on, while finishing index 29 leaves 30 and ends
     * the game.
     */
    private void levelOver(){
        tvDownTimer.cancel();
        ivtop.setDisable();
        ivbottom.setDisable();

        //判断是否最后一关
        if(aScore.clevel < exGrList.size())
        {
            finishNextAnim();

        }
        else
        {
            // The completed game is stored the same way as a timed-out one, as a record under a
            // random UUID name.
            DBHelper db = new DBHelper(this);
            Score s = new Score();
            s.userName = UUID.randomUUID().toString();
            s.finishLevels=aScore.finishLevels;
            s.score=aScore.score;
            db.submitScore(s);

            int score_current = aScore.score;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.create();
            // show() comes before setContentView because AlertDialog builds its own content when
            // first shown, which would replace a layout set earlier.
            dialog.show();
            dialog.setContentView(R.layout.alert);

            RelativeLayout dmain =(RelativeLayout)dialog.findViewById(R.id.main);
            RelativeLayout.LayoutParams llp_dmain =(RelativeLayout.LayoutParams)dmain.getLayoutParams();
            llp_dmain.width = su.getValues_x(401);
            llp_dmain.height = su.getValues_y(269);
            dmain.setLayoutParams(llp_dmain);

            RelativeLayout texts =(RelativeLayout)dialog.findViewById(R.id.texts);
            RelativeLayout.LayoutParams llp_texts =(RelativeLayout.LayoutParams)texts.getLayoutParams();
            llp_texts.height = su.getValues_y(150);
            llp_texts.leftMargin = su.getValues_x(170);
            texts.setLayoutParams(llp_texts);

            TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
            message.setText(R.string.finishAllLevelsAlertTitle);

            TextView score = (TextView) dialog.getWindow().findViewById(R.id.score);
            score.setText(getString(R.string.finishAllLevelsAlertMessage)+" " + score_current);

            ImageView btn_retry = (ImageView) dialog.getWindow().findViewById(R.id.ButtonRetry);
            RelativeLayout.LayoutParams llp_retry = (RelativeLayout.LayoutParams) btn_retry.getLayoutParams();
            llp_retry.width = su.getValues_x(160);
            llp_retry.height = su.getValues_y(66);
            btn_retry.setLayoutParams(llp_retry);

            btn_retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry clears the saved scores, creates new game data, rebuilds the level
                    // list and sets up the level aScore.clevel then points to, the same steps as
                    // the first load in onCreate.
                    gc.CleanGameScore();
                    gc.CleanLevelScore();
                    gc.ReadGame(aScore);
                    GameConfig.CreateNewGameData(FindingFault.this);
                    GameConfig gc = new GameConfig(FindingFault.this);
                    gc.CleanGameScore();
                    gc.CleanLevelScore();
                    gc.ReadGame(aScore);
                    SysUtils su = new SysUtils(FindingFault.this);

                    //得到资源ID组合
                    List<GameRes> grList = su.getDumpAllResourceIDs(R.xml.class);
                    DBHelper db = new DBHelper(FindingFault.this);
                    //对资源ID组合进行排序,处理之后得到exGrlis;
                    exGrList = db.getResumeGameSort(grList);
                    // Same order as in onCreate: start the level, then apply the saved remaining
                    // time and reapply the saved marks.
                    startNewGameGate(exGrList.get(aScore.clevel));
                    tvDownTimer.setRemainTimer(aScore.clevelsRemain);
                    ivtop.recoverInit(aScore.clevelsGuidLis);
                    ivbottom.recoverInit(aScore.clevelsGuidLis);
                    ImageButton ibremind = (ImageButton) llRemind.findViewById(R.id.ibremind);
                    TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
                    if (aScore.reminds <= 0) {
                        ibremind.setImageResource(R.drawable.btn_remind_off);
                    }
                    tvReminds.setText("x" + aScore.reminds);
                    dialog.dismiss();
                }
            });

            ImageView btn_rating = (ImageView) dialog.getWindow().findViewById(R.id.ButtonReview);
            RelativeLayout.LayoutParams llp_rating = (RelativeLayout.LayoutParams) btn_rating.getLayoutParams();
            llp_rating.width = su.getValues_x(160);
            llp_rating.height = su.getValues_y(66);
            llp_rating.leftMargin = su.getValues_x(20);
            btn_rating.setLayoutParams(llp_rating);

            btn_rating.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the store details page for this package with an ACTION_VIEW
                        // intent; if no activity can handle it, the exception is printed and the
                        // dialog stays open.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Unlike the key listeners of the other dialogs, this one checks no key code,
                    // so any key event the dialog receives clears the saved scores and closes the
                    // activity.
                    gc.CleanGameScore();
                    gc.CleanLevelScore();
                    gc.ReadGame(aScore);
                    dialog.dismiss();
                    finish();
                    return false;
                }
            });


        }
    }



    /**
     * Resumes the countdown only while a level is in play and the pause dialog is not up; after a
     * level has ended the timer is kept cancelled so no time-out fires behind a result dialog.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (finish_current == 0)
        {
            //恢复计时
            if (!isPause)
            {
                tvDownTimer.restart();
            }
        }
        else
        {
            tvDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same check as onRestart, applied each time the activity comes to the foreground.
        if (finish_current == 0)
        {
            //恢复计时
            if (!isPause)
            {
                tvDownTimer.restart();
            }
        }
        else
        {
            tvDownTimer.cancel();
        }

        // The analytics calls are paired: onResume here and onPause in onPause.
        AnalyticsAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // The countdown is paused every time the activity leaves the foreground; onRestart and
        // onResume decide whether to resume it.
        tvDownTimer.pause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key auto-repeat, triggers the save.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // After a level has ended the saved time is a full LEVEL_TIME for the next level;
            // during play it is the time left, so a resumed level continues from where it stopped.
            if (finish_current == 1) {
                aScore.clevelsRemain = TimerView.LEVEL_TIME;
            } else {
                aScore.clevelsRemain = tvDownTimer.getRemainTimer();
            }
            gc.SaveGame(aScore);
        }
        // The key still reaches the default handling, which for back finishes the activity after
        // the save.
        return super.onKeyDown(keyCode, event);
    }

    private void pause()
    {
        // isPause is set before anything else, so onRestart and onResume do not resume the
        // countdown while the pause dialog is up.
        isPause = true;
        tvDownTimer.pause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setContentView(R.layout.pause);

        RelativeLayout main = (RelativeLayout)dialog.findViewById(R.id.main);
        RelativeLayout.LayoutParams llp_main = (RelativeLayout.LayoutParams)main.getLayoutParams();
        llp_main.width = su.getValues_x(401);
        llp_main.height = su.getValues_y(269);
        main.setLayoutParams(llp_main);

        TextView pauseText = (TextView) dialog.findViewById(R.id.pauseText);
        RelativeLayout.LayoutParams llp_pauseText = (RelativeLayout.LayoutParams) pauseText.getLayoutParams();
        llp_pauseText.topMargin = su.getValues_y(20);
        pauseText.setLayoutParams(llp_pauseText);


        ImageView ratingButton = (ImageView) dialog.findViewById(R.id.ratingButton);
        RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton.getLayoutParams();
        llp_ratingButton.width = su.getValues_x(50);
        llp_ratingButton.height = su.getValues_y(50);
        llp_ratingButton.topMargin = su.getValues_y(10);
        llp_ratingButton.rightMargin = su.getValues_x(20);
        ratingButton.setLayoutParams(llp_ratingButton);

        ratingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        ImageView continueButton = (ImageView) dialog.findViewById(R.id.continueButton);

        RelativeLayout.LayoutParams llp_continueButton = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
        llp_continueButton.width =  su.getValues_x(150);
        llp_continueButton.height = su.getValues_y(66);
        llp_continueButton.leftMargin = su.getValues_x(120);
        continueButton.setLayoutParams(llp_continueButton);

        // Continue closes the dialog and resumes the countdown. isPause is cleared so later
        // lifecycle callbacks resume the timer again.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isPause = false;
                tvDownTimer.restart();
            }
        });

        // A tap outside the dialog cancels it, and play goes on as with continue.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isPause = false;
                tvDownTimer.restart();
            }
        });

        // Back closes the dialog and resumes play like continue; returning false leaves the event
        // to the dialog's normal key handling.
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    isPause = false;
                    tvDownTimer.restart();

                }
                return false;
            }
        });
    }

    /**
     * Opened by TimeIsUp. Restart begins a whole new game from fresh game data, again replays the
     * current level, and back clears the saved scores and closes the screen.
     */
    private void failDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.show();//show()方法在setContentView()方法前
        dialog.setContentView(R.layout.fail);


        RelativeLayout main =(RelativeLayout)dialog.findViewById(R.id.main);
        RelativeLayout.LayoutParams llp_main =(RelativeLayout.LayoutParams)main.getLayoutParams();
        llp_main.width = su.getValues_x(401);
        llp_main.height = su.getValues_y(269);
        main.setLayoutParams(llp_main);

        TextView failText = (TextView) dialog.findViewById(R.id.failText);
        RelativeLayout.LayoutParams llp_failText = (RelativeLayout.LayoutParams) failText.getLayoutParams();
        llp_failText.topMargin = su.getValues_y(40);
        failText.setLayoutParams(llp_failText);

        ImageView ratingButton = (ImageView) dialog.findViewById(R.id.ratingButton);
        RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton.getLayoutParams();
        llp_ratingButton.width = su.getValues_x(50);
        llp_ratingButton.height = su.getValues_y(50);
        llp_ratingButton.topMargin = su.getValues_y(10);
        llp_ratingButton.rightMargin = su.getValues_x(20);
        ratingButton.setLayoutParams(llp_ratingButton);

        ratingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView restart = (ImageView) dialog.findViewById(R.id.restart);

        RelativeLayout.LayoutParams llp_restart = (RelativeLayout.LayoutParams) restart.getLayoutParams();
        llp_restart.width = su.getValues_x(150);
        llp_restart.height = su.getValues_y(66);
        llp_restart.topMargin = su.getValues_y(20);
        llp_restart.leftMargin = su.getValues_x(40);
        restart.setLayoutParams(llp_restart);

        restart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the retry button of the game-complete dialog, except that the
                // field gc is not cleared first; the new GameConfig clears and reloads aScore.
                GameConfig.CreateNewGameData(FindingFault.this);
                GameConfig gc = new GameConfig(FindingFault.this);
                gc.CleanGameScore();
                gc.CleanLevelScore();
                gc.ReadGame(aScore);
                SysUtils su = new SysUtils(FindingFault.this);

                //得到资源ID组合
                List<GameRes> grList = su.getDumpAllResourceIDs(R.xml.class);
                DBHelper db = new DBHelper(FindingFault.this);
                //对资源ID组合进行排序,处理之后得到exGrlis;
                exGrList = db.getResumeGameSort(grList);
                startNewGameGate(exGrList.get(aScore.clevel));
                tvDownTimer.setRemainTimer(aScore.clevelsRemain);
                ivtop.recoverInit(aScore.clevelsGuidLis);
                ivbottom.recoverInit(aScore.clevelsGuidLis);
                ImageButton ibremind = (ImageButton) llRemind.findViewById(R.id.ibremind);
                TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
                if (aScore.reminds <= 0) {
                    ibremind.setImageResource(R.drawable.btn_remind_off);
                }
                tvReminds.setText("x" + aScore.reminds);
                dialog.dismiss();
            }
        });

        ImageView again = (ImageView) dialog.findViewById(R.id.again);
        RelativeLayout.LayoutParams llp_again = (RelativeLayout.LayoutParams) again.getLayoutParams();
        llp_again.width = su.getValues_x(150);
        llp_again.height = su.getValues_y(66);
        llp_again.leftMargin = su.getValues_x(30);
        again.setLayoutParams(llp_again);

        again.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Replays the same level from scratch. The failed attempt's marks are cleared, so
                // all differences start hidden again and a save does not restore them.
                aScore.clevelsGuidLis = new int[3];
                // clevel was not raised on time-out, so this starts the same level again; no saved
                // time is applied, so the countdown keeps what start() set.
                startNewGameGate(exGrList.get(aScore.clevel));
            }
        });
        dialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // The timed-out run was already stored by TimeIsUp before this dialog opened;
                    // back now clears the saved scores and closes the screen.
                    gc.CleanGameScore();
                    gc.CleanLevelScore();
                    gc.ReadGame(aScore);
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });

    }

    /**
     * Shown instead of successDialog when the total has reached a new 500-point step. Next starts
     * the level aScore.clevel now points to, while back saves progress, frees both bitmaps and
     * closes the screen.
     */
    private void successRewardDialog() {
        int score_current = aScore.score;
        useRemind = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.show();//show()方法在setContentView()方法前
        dialog.setContentView(R.layout.success_reward);

        RelativeLayout main =(RelativeLayout)dialog.findViewById(R.id.main);
        RelativeLayout.LayoutParams llp_main =(RelativeLayout.LayoutParams)main.getLayoutParams();
        llp_main.width = su.getValues_x(480);
        llp_main.height = su.getValues_y(269);
        main.setLayoutParams(llp_main);

        TextView successText = (TextView) dialog.findViewById(R.id.successText);
        RelativeLayout.LayoutParams llp_successText = (RelativeLayout.LayoutParams) successText.getLayoutParams();
        llp_successText.topMargin = su.getValues_y(20);
        llp_successText.leftMargin = su.getValues_x(40);
        successText.setLayoutParams(llp_successText);

        ImageView ratingButton = (ImageView) dialog.findViewById(R.id.ratingButton);
        RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton.getLayoutParams();
        llp_ratingButton.width = su.getValues_x(50);
        llp_ratingButton.height = su.getValues_y(50);
        llp_ratingButton.topMargin = su.getValues_y(10);
        llp_ratingButton.rightMargin = su.getValues_x(20);
        ratingButton.setLayoutParams(llp_ratingButton);

        ratingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView score = (TextView) dialog.findViewById(R.id.score);
        score.setText(getResources().getString(R.string.score) + score_current);

        RelativeLayout.LayoutParams llp_score = (RelativeLayout.LayoutParams) score.getLayoutParams();
        llp_score.topMargin = su.getValues_y(10);
        score.setLayoutParams(llp_score);

        ImageView magnifier = (ImageView) dialog.findViewById(R.id.magnifier);
        RelativeLayout.LayoutParams llp_magnifier = (RelativeLayout.LayoutParams) magnifier.getLayoutParams();
        llp_magnifier.width = su.getValues_x(30);
        llp_magnifier.height = su.getValues_y(38);
        magnifier.setLayoutParams(llp_magnifier);

        TextView num = (TextView) dialog.findViewById(R.id.num);
        // Fixed text next to the magnifier image.
        num.setText(" X1");

        ImageView nextButton = (ImageView) dialog.findViewById(R.id.nextButton);
        RelativeLayout.LayoutParams llp_nextButton = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        llp_nextButton.width = su.getValues_x(150);
        llp_nextButton.height = su.getValues_y(66);
        nextButton.setLayoutParams(llp_nextButton);
        // levelOver opens this dialog only when clevel < size, and the listener checks it again
        // before indexing the level list.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();// 关闭alert对话框架
                //判断是否最后一关
                if (aScore.clevel < exGrList.size()) {
                    aScore.clevelsGuidLis = new int[3];
                    startNewGameGate(exGrList.get(aScore.clevel));
                }

            }
        });

        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    aScore.clevelsGuidLis = new int[3];
                    // Marks are emptied before the save, so the next level is stored with no
                    // differences marked.
                    gc.SaveGame(aScore);

                    // Both pictures were set with setImageBitmap, so their drawables are
                    // BitmapDrawables. Each view lets go of its picture before it is recycled, so
                    // nothing draws a recycled bitmap while the screen closes.
                    Drawable toRecycleTop = ivtop.getDrawable();
                    if(toRecycleTop!=null){
                        ivtop.setImageDrawable(null);
                        ((BitmapDrawable)toRecycleTop).getBitmap().recycle();
                    }

                    Drawable toRecycleBottom = ivbottom.getDrawable();
                    if(toRecycleBottom!=null){
                        ivbottom.setImageDrawable(null);
                        ((BitmapDrawable)toRecycleBottom).getBitmap().recycle();
                    }

                    System.gc();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Same buttons and back handling as successRewardDialog, but with a line telling how many
     * points remain to the next 500-point step.
     */
    private void successDialog() {
        int score_current = aScore.score;
        useRemind = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.show();//show()方法在setContentView()方法前
        dialog.setContentView(R.layout.success);

        RelativeLayout main =(RelativeLayout)dialog.findViewById(R.id.main);
        RelativeLayout.LayoutParams llp_main =(RelativeLayout.LayoutParams)main.getLayoutParams();
        llp_main.width = su.getValues_x(480);
        llp_main.height = su.getValues_y(269);
        main.setLayoutParams(llp_main);

        TextView successText = (TextView) dialog.findViewById(R.id.successText);
        RelativeLayout.LayoutParams llp_successText = (RelativeLayout.LayoutParams) successText.getLayoutParams();
        llp_successText.topMargin = su.getValues_y(20);
        llp_successText.leftMargin = su.getValues_x(40);
        successText.setLayoutParams(llp_successText);

        ImageView ratingButton = (ImageView) dialog.findViewById(R.id.ratingButton);
        RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton.getLayoutParams();
        llp_ratingButton.width = su.getValues_x(50);
        llp_ratingButton.height = su.getValues_y(50);
        llp_ratingButton.topMargin = su.getValues_y(10);
        llp_ratingButton.rightMargin = su.getValues_x(20);
        ratingButton.setLayoutParams(llp_ratingButton);

        ratingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView score = (TextView) dialog.findViewById(R.id.score);
        score.setText(getResources().getString(R.string.score) + score_current);

        RelativeLayout.LayoutParams llp_score = (RelativeLayout.LayoutParams) score.getLayoutParams();
        llp_score.topMargin = su.getValues_y(10);
        score.setLayoutParams(llp_score);

        TextView prompt = (TextView) dialog.findViewById(R.id.prompt);
        String str = getResources().getString(R.string.prompt);
        // Points left to the next 500-point step: a score of 1040 gives 500 - 40 = 460, and an
        // exact multiple such as 1000 gives 500.
        str = str.replace("{score}", "" + (500 - (score_current % 500)));

        prompt.setText(str);

        ImageView nextButton = (ImageView) dialog.findViewById(R.id.nextButton);
        RelativeLayout.LayoutParams llp_nextButton = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
        llp_nextButton.width = su.getValues_x(150);
        llp_nextButton.height = su.getValues_y(66);
        nextButton.setLayoutParams(llp_nextButton);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();// 关闭alert对话框架
                //判断是否最后一关
                if (aScore.clevel < exGrList.size()) {
                    aScore.clevelsGuidLis = new int[3];
                    startNewGameGate(exGrList.get(aScore.clevel));
                }

            }
        });

        dialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    aScore.clevelsGuidLis = new int[3];
                    // Saved with empty marks; aScore.clevelsRemain was already reset to LEVEL_TIME
                    // by FindFinish, so the next level resumes fresh.
                    gc.SaveGame(aScore);

                    Drawable toRecycleTop = ivtop.getDrawable();
                    if(toRecycleTop!=null){
                        ivtop.setImageDrawable(null);
                        ((BitmapDrawable)toRecycleTop).getBitmap().recycle();
                    }

                    Drawable toRecycleBottom = ivbottom.getDrawable();
                    if(toRecycleBottom!=null){
                        ivbottom.setImageDrawable(null);
                        ((BitmapDrawable)toRecycleBottom).getBitmap().recycle();
                    }

                    System.gc();
                    finish();
                }
                return false;
            }
        });
    }

}
