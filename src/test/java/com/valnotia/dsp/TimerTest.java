/*
 * Robolectric tests of the timer opened from the browser's menu. They cover choosing a preset or a
 * manual chime interval, starting with or without background music, counting bells as main-looper
 * time passes, stopping, and releasing players. advance moves the main looper's clock, which runs
 * the timer's scheduled chimes. Driver.players keeps creation order, so the start bell is at index
 * 0 and the music at index 1.
 */
package com.valnotia.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	TimerActivity timer;

	@Before
	public void openTimer() throws Exception {
		Driver.reset();
		BrowseActivity browser = Driver.begun();
		shadowOf(browser).clickMenuItem(R.id.action_timer);
		timer = Driver.next();
		// The host's part: Robolectric leaves the window hidden, and a chronometer ticks only while it shows.
		timer.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void presetRunsChimesWithMusicAndStops() {
		EditText interval = timer.findViewById(R.id.chimeIntervalEdit);
		RadioGroup group = timer.findViewById(R.id.radioGroup1);
		// Typing an interval selects Manual, and clearing it falls back to the 11-minute preset.
		interval.setText("3");
		assertEquals(R.id.radioManual, group.getCheckedRadioButtonId());
		interval.setText("");
		assertEquals(R.id.radio11min, group.getCheckedRadioButtonId());

		timer.findViewById(R.id.checkBox1).performClick();
		timer.findViewById(R.id.startTimerButton).performClick();
		// Start rings one bell at once.
		assertEquals(1, Driver.bells());
		ShadowMediaPlayer music = Driver.players.get(1);
		assertEquals(R.raw.bensound_relaxing, music.getSourceResId());
		assertTrue(music.isReallyPlaying());
		// The music plays at 6 × 0.02 = 0.12.
		assertEquals(6 * 0.02f, music.getLeftVolume(), 0.001f);

		advance(Duration.ofMinutes(13));
		Chronometer chronometer = timer.findViewById(R.id.chronometer1);
		String shown = chronometer.getText().toString();
		// After 13 minutes on the 11-minute preset six bells have rung; the shown minute is
		// accepted as 12 or 13.
		assertTrue(shown, shown.startsWith("12:") || shown.startsWith("13:"));
		assertEquals(6, Driver.bells());

		timer.findViewById(R.id.stopTimerButton).performClick();
		// Stop releases the music player and freezes the chronometer text.
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
		advance(Duration.ofSeconds(5));
		assertEquals(shown, chronometer.getText().toString());
		assertPlayedBellsReleased();
	}

	@Test
	public void thirtyOneMinutePresetChimesFiveTimes() {
		timer.findViewById(R.id.radio31min).performClick();
		timer.findViewById(R.id.startTimerButton).performClick();
		advance(Duration.ofMinutes(29));
		// The 31-minute preset has rung five bells by minute 29 and a sixth by minute 31.
		assertEquals(5, Driver.bells());
		advance(Duration.ofMinutes(2));
		assertEquals(6, Driver.bells());
		assertPlayedBellsReleased();
	}

	@Test
	public void manualIntervalChimesEveryNMinutes() {
		((EditText) timer.findViewById(R.id.chimeIntervalEdit)).setText("3");
		timer.findViewById(R.id.startTimerButton).performClick();
		advance(Duration.ofMinutes(9).plusSeconds(30));
		// A 3-minute interval over 9.5 minutes gives the start bell plus bells at 3, 6 and 9
		// minutes, four in all.
		assertEquals(4, Driver.bells());
		assertPlayedBellsReleased();
	}

	@Test
	public void manualWithoutUsableIntervalChimesNothing() {
		timer.findViewById(R.id.radioManual).performClick();
		timer.findViewById(R.id.startTimerButton).performClick();
		advance(Duration.ofMinutes(3));
		((EditText) timer.findViewById(R.id.chimeIntervalEdit)).setText("0");
		advance(Duration.ofMinutes(3));
		// Manual with no interval, and then with 0, rings only the start bell.
		assertEquals(1, Driver.bells());
	}

	@Test
	public void leavingStopsMusic() throws Exception {
		timer.findViewById(R.id.checkBox1).performClick();
		timer.findViewById(R.id.startTimerButton).performClick();
		Driver.last.pause().stop().destroy();
		// Destroying the timer releases the music player.
		assertEquals(ShadowMediaPlayer.State.END, Driver.players.get(1).getState());
	}

	/** Each bell's player is released once its bell has played. */
	static void assertPlayedBellsReleased() {
		for (ShadowMediaPlayer player : Driver.players) {
			if (player.getSourceResId() == R.raw.bell) {
				// Driver.reset gave the bell a one-hour length, so completion is invoked by hand,
				// and the bell's completion listener must leave its player released (END).
				player.invokeCompletionListener();
				assertEquals(ShadowMediaPlayer.State.END, player.getState());
			}
		}
	}

	static void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
