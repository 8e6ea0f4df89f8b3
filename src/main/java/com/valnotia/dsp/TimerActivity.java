/*
 * Timer screen that keeps the display on and rings a bell at set points of a session. The start
 * button holds the current orientation and restarts the chronometer from zero. It rings a bell and
 * can start looping music. On each tick the elapsed seconds are checked against fixed marks for
 * the two preset options, or against a typed interval in minutes for the manual option. Typing an
 * interval selects the manual option, and choosing that option sends a simulated tap to the
 * interval field. The stop button and onDestroy release the music player and the orientation hold.
 */
package com.valnotia.dsp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class TimerActivity extends Activity {

    /**
     * True while m_musicPlayer is a live looping player. It stops a second player from being
     * started and tells stop and destroy to release this one.
     */
    boolean playingAudio = false;
    MediaPlayer m_musicPlayer;
    /**
     * Latest instance, used as the Context for MediaPlayer calls from listeners; cleared when it
     * is destroyed.
     */
    static TimerActivity g_timerActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set on each creation. The bell and music players use it as their Context.
        g_timerActivity = this;

        EditText edittext = (EditText) findViewById(R.id.chimeIntervalEdit);
        edittext.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){

                // Non-empty text selects the manual option. Clearing the field falls back to the
                // 11-minute option.
                if( s.length() != 0 ) {
                    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
                    radioGroup.check(R.id.radioManual);
                }
                else if (s.length() == 0){
                    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
                    radioGroup.check(R.id.radio11min);
                }
            }
        });

        //Select the appropriate option
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        // Focus starts on the radio group rather than on the interval field.
        radioGroup.requestFocus();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.radioManual){
                    EditText edittext = (EditText) findViewById(R.id.chimeIntervalEdit);
                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = SystemClock.uptimeMillis();
                    float x = 0.0f;
                    float y = 0.0f;
                    int metaState = 0;
                    // A synthetic down then up at (0, 0) acts as a tap on the field. Each event is
                    // recycled after dispatch because obtain takes it from a pool.
                    MotionEvent event = MotionEvent.obtain(
                            downTime,
                            eventTime,
                            MotionEvent.ACTION_DOWN,
                            x,
                            y,
                            metaState
                    );
                    edittext.dispatchTouchEvent(event);
                    event.recycle();
                    event = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP,
                            x,
                            y,
                            metaState
                    );
                    edittext.dispatchTouchEvent(event);
                    event.recycle();
                }
                //else do nothing
            }
        });
    }

    @Override
    public void onDestroy() {
        if (playingAudio)
        {
            playingAudio = false;
            if (m_musicPlayer != null)
            {
                m_musicPlayer.stop();
                m_musicPlayer.release();
            }
        }
        // Drops the orientation hold from the start button and the keep-screen-on flag.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clears the static reference only if a newer instance has not replaced it.
        if (g_timerActivity == this) g_timerActivity = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    public void HandleTimerStartButton(View view){

        // Holds the current orientation while the timer runs. The stop button and onDestroy
        // release it.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Chronometer chronometer = (Chronometer)findViewById(R.id.chronometer1);
        // Sets the base to now, so the elapsed time counts from zero on each start.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        //Notification of start
        MediaPlayer m_mediaPlayer = MediaPlayer.create(g_timerActivity, R.raw.bell);
        float vol = AppUtils.getChimeVolume(g_timerActivity);
        m_mediaPlayer.setVolume(vol, vol);
        m_mediaPlayer.setOnCompletionListener(AppUtils.releaseWhenDone);
        m_mediaPlayer.start();

        //See if we have to start any music
        CheckBox cb1 = (CheckBox)findViewById(R.id.checkBox1);
        if (cb1.isChecked()) {
            // Pressing start again while music plays creates no second player, though the
            // chronometer still restarts.
            if (playingAudio == false) {
                playingAudio = true;
                m_musicPlayer = MediaPlayer.create(g_timerActivity, R.raw.bensound_relaxing);
                m_musicPlayer.setLooping(true);
                vol = AppUtils.getChimeVolume(g_timerActivity);
                // The music is set to six times the chime volume.
                m_musicPlayer.setVolume(6*vol, 6*vol);
                m_musicPlayer.start();
            }
        }

        // Replaces any listener from an earlier start, so only one listener checks the ticks.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole seconds since the base, with the fraction dropped.
                int sec = (int)((SystemClock.elapsedRealtime() - chronometer.getBase())/1000);
                RadioButton rb1 = (RadioButton) findViewById(R.id.radio11min);
                RadioButton rb2 = (RadioButton) findViewById(R.id.radio31min);
                RadioButton rb3 = (RadioButton) findViewById(R.id.radioManual);
                if (rb1.isChecked()) {
                    // The 11-minute option rings at 120, 240, 480, 600 and 720 s.
                    if (sec == (2 * 60) || sec == (4 * 60) || sec == (8 * 60) || sec == (10 * 60) || sec == (12 * 60)) {
                        MediaPlayer m_mediaPlayer = MediaPlayer.create(g_timerActivity, R.raw.bell);
                        float vol = AppUtils.getChimeVolume(g_timerActivity);
                        m_mediaPlayer.setVolume(vol, vol);
                        m_mediaPlayer.setOnCompletionListener(AppUtils.releaseWhenDone);
                        m_mediaPlayer.start();
                    }
                } else if (rb2.isChecked()) {
                    // The 31-minute option rings at 300, 600, 1200, 1500 and 1800 s.
                    if (sec == (5 * 60) || sec == (10 * 60) || sec == (20 * 60) || sec == (25 * 60) || sec == (30 * 60)) {
                        MediaPlayer m_mediaPlayer = MediaPlayer.create(g_timerActivity, R.raw.bell);
                        float vol = AppUtils.getChimeVolume(g_timerActivity);
                        m_mediaPlayer.setVolume(vol, vol);
                        m_mediaPlayer.setOnCompletionListener(AppUtils.releaseWhenDone);
                        m_mediaPlayer.start();
                    }
                } else if (rb3.isChecked()) {
                    EditText edittext = (EditText) findViewById(R.id.chimeIntervalEdit);
                    String ci = edittext.getText().toString();
                    int manInt;
                    try {
                        // Converts minutes to seconds. For example, "3" gives 180, so the bell
                        // rings at 180, 360, 540 s and so on.
                        manInt = Integer.parseInt(ci) * 60;
                    } catch (NumberFormatException e) {
                        // No usable interval entered, so no chime
                        manInt = 0;
                    }
                    // The manInt != 0 check keeps % from dividing by zero; the tick at 0 s is the
                    // start, which has rung already.
                    if (manInt != 0 && sec > 0 && sec % manInt == 0) {
                        MediaPlayer m_mediaPlayer = MediaPlayer.create(g_timerActivity, R.raw.bell);
                        float vol = AppUtils.getChimeVolume(g_timerActivity);
                        m_mediaPlayer.setVolume(vol, vol);
                        m_mediaPlayer.setOnCompletionListener(AppUtils.releaseWhenDone);
                        m_mediaPlayer.start();
                    }
                }
            }
        });
    }

    public void HandleTimerStopButton(View view){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Chronometer chronometer = (Chronometer)findViewById(R.id.chronometer1);
        // Stops the display. The next start resets the base, so the session does not resume.
        chronometer.stop();
        if (playingAudio == true)
        {
            playingAudio = false;
            if (m_musicPlayer != null)
            {
                m_musicPlayer.stop();
                m_musicPlayer.release();
            }
        }
    }
}
