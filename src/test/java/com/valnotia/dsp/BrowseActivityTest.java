/*
 * Robolectric tests that drive the practice browser through Driver as a user would. They cover the
 * first launch and Begin, paging and selecting practices, the unlock sequence, adding and deleting
 * the user's own practices, the only-mine preference, the daily change of practice on a service
 * launch, and the menu. Each test starts from Driver.reset, which clears the statics holding
 * practices and unlock progress, so no test sees another's list. Most tests call Driver.begun
 * first, which launches, presses Begin and returns the browser that Begin started. They read
 * results back through Driver.prefs, Driver.state and the pager's adapter.
 */
package com.valnotia.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
	/**
	 * Day of the year as pattern "D" prints it, with no padding, so the 45th day gives "45". Tests
	 * compare it with the stored lastPracticeChangeDay, so the app must store that same form.
	 */
	static final String TODAY = new SimpleDateFormat("D").format(new Date());

	@Before
	public void setUp() {
		// Practices and unlock progress live in statics, so without this a list loaded or a
		// sequence begun by an earlier test in the same JVM would carry over.
		Driver.reset();
	}

	@Test
	public void launcherShowsWelcomePage() throws Exception {
		// On the first run the launcher shows a single welcome page instead of the practice list.
		BrowseActivity a = (BrowseActivity) Driver.launcher().get();
		assertEquals(1, a.mSectionsPagerAdapter.getCount());
		// titleStrip joins each strip child's text with '|', so the bars on both sides check that
		// the title is a whole child text, not part of one.
		assertTrue(Driver.titleStrip(a).contains("|Welcome to Daily Practice|"));
		// Robolectric's default screen is 320 px wide.
		assertEquals(a.getString(R.string.firsthelpshort), Driver.label(a.mViewPager));
		assertEquals("Begin", Driver.button(a.mViewPager));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void largeScreenShowsFullHelp() throws Exception {
		// The w480dp qualifier is wider than the default screen, so the long help text is expected
		// instead of the short one.
		BrowseActivity a = (BrowseActivity) Driver.launcher().get();
		assertEquals(a.getString(R.string.firsthelp), Driver.label(a.mViewPager));
	}

	@Test
	public void beginEndsFirstRunArmsAlarmAndOpensPracticeOne() throws Exception {
		BrowseActivity a = Driver.begun();
		assertFalse(Driver.prefs().getBoolean("firstRun", true));
		assertTrue(Driver.prefs().getBoolean("ringAlarmIsSet", false));
		assertEquals(0, Driver.state().getLastPracticeIndex());
		assertEquals(TODAY, Driver.state().getAppData("lastPracticeChangeDay"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The default frequency gives an hourly repeating wake-up alarm: 60 minutes × 60 s × 1000
		// ms = 3,600,000 ms.
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(0, a.mViewPager.getCurrentItem());
		// Index 0 is both the first practice and today's, so its title reads Today's practice
		// rather than "1 of 10".
		assertEquals("Today's practice", a.mSectionsPagerAdapter.getPageTitle(0));
	}

	@Test
	public void beginWithPopupAndSoundOffArmsNoAlarm() throws Exception {
		// With both the pop-up and the sound off, Begin arms no reminder alarm and leaves the flag
		// false.
		Driver.prefs().edit().putBoolean("pref_reminder", false).putBoolean("pref_sound", false).commit();
		BrowseActivity a = Driver.begun();
		assertFalse(Driver.prefs().getBoolean("ringAlarmIsSet", false));
		assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void browsesTenPracticesWithTitlesAndCyclingBackgrounds() throws Exception {
		BrowseActivity a = Driver.begun();
		assertEquals(10, a.mSectionsPagerAdapter.getCount());
		// Titles are one-based, so page index 3 reads "4 of 10".
		assertEquals("4 of 10", a.mSectionsPagerAdapter.getPageTitle(3));
		View page = Driver.page(a, 8);
		assertEquals(PracticeStrings.practices.get(8), Driver.label(page));
		assertEquals("Select", Driver.button(page));
		// Page 8 expects mbg1 while page 6 expects mbg6, so the background number wraps around
		// instead of following the page index.
		assertEquals(R.drawable.mbg1, ((ShadowDrawable) shadowOf(page.getBackground())).getCreatedFromResId());
		assertEquals(R.drawable.mbg6, ((ShadowDrawable) shadowOf(Driver.page(a, 6).getBackground())).getCreatedFromResId());
	}

	@Test
	public void selectMakesTodaysPracticeAndDismissCloses() throws Exception {
		BrowseActivity a = Driver.begun();
		// Selecting the practice at index 4 finishes this browser and starts a new one that opens
		// on that practice as today's.
		BrowseActivity b = Driver.press(Driver.page(a, 4));
		assertTrue(a.isFinishing());
		assertEquals(4, Driver.state().getLastPracticeIndex());
		assertEquals(4, b.mViewPager.getCurrentItem());
		View today = Driver.page(b, 4);
		assertEquals("Dismiss", Driver.button(today));
		assertEquals("Today's practice", b.mSectionsPagerAdapter.getPageTitle(4));
		// On today's own page the button reads Dismiss: pressing it starts no activity, so press
		// returns null, and it only finishes the browser.
		assertNull(Driver.press(today));
		assertTrue(b.isFinishing());
	}

	@Test
	public void unlockSequenceAddsCreditedPractices() throws Exception {
		BrowseActivity a = Driver.begun();
		// Today's page is 1, so a pick of 3 comes first; the 3 after 1, 9 starts the sequence over.
		for (int number : new int[] {3, 1, 9, 3, 1, 9, 7, 1, 2, 1}) {
			// Each Select on a page other than today's restarts the browser, so a is replaced by
			// the new activity; number - 1 turns the one-based practice number into a page index.
			a = Driver.press(Driver.page(a, number - 1));
		}
		// No toast yet, because the sequence is still one press short.
		assertNull(ShadowToast.getTextOfLatestToast());
		Driver.press(Driver.page(a, 8));
		assertEquals("Practices unlocked", ShadowToast.getTextOfLatestToast());
		// The unlock is persisted as unlockCode "1", so a later launch loads the longer list.
		assertEquals("1", Driver.state().getAppData("unlockCode"));
		// Clearing the static list makes the next launch load practices again, now with the
		// unlocked ones; the cached ten would be shown otherwise.
		PracticeStrings.practices = null;
		BrowseActivity b = (BrowseActivity) Driver.launcher().get();
		// Unlocking grows the list from 10 to 25.
		assertEquals(25, b.mSectionsPagerAdapter.getCount());
		String page = Driver.label(Driver.page(b, 24));
		// The last page must end with its credit line, and that credit must be non-empty for the
		// check to prove anything.
		assertTrue(page, page.endsWith(PracticeStrings.credit.get(24)));
		assertFalse(PracticeStrings.credit.get(24).isEmpty());
	}

	@Test
	public void myPracticeIsSavedShownAndDeleted() throws Exception {
		BrowseActivity browser = Driver.begun();
		// Kept so the browser can be paused and resumed by hand, since Robolectric does not move
		// it through its lifecycle when another activity starts.
		ActivityController<? extends Activity> underneath = Driver.last;
		shadowOf(browser).clickMenuItem(R.id.action_addpractice);
		underneath.pause();
		// The Add practice menu item opens another BrowseActivity in editing mode, whose page 0 is
		// the entry form.
		BrowseActivity editor = Driver.next();
		assertEquals("New practice", editor.mSectionsPagerAdapter.getPageTitle(0));
		View entry = Driver.page(editor, 0);
		((EditText) entry.findViewById(R.id.chime1Time)).setText("Walk slowly\nfor a minute");
		assertNull(Driver.press(entry));
		assertTrue(editor.isFinishing());
		// The newline typed inside the text is dropped, and a single newline ends the saved line,
		// so the file holds one practice per line.
		assertEquals("Walk slowlyfor a minute\n", new String(Files.readAllBytes(myPracticesFile().toPath())));

		underneath.resume();
		BrowseActivity reloaded = Driver.next();
		// Resuming after a change starts a new browser, which next took, and nothing else was
		// started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// The user's practice follows the ten built-in ones, at index 10.
		assertEquals(11, reloaded.mSectionsPagerAdapter.getCount());
		assertEquals("Walk slowlyfor a minute", Driver.label(Driver.page(reloaded, 10)));

		shadowOf(reloaded).clickMenuItem(R.id.action_addpractice);
		editor = Driver.next();
		// In the editor, page 0 stays the entry form and the user's practices follow it, titled
		// from "1 of 1".
		assertEquals("1 of 1", editor.mSectionsPagerAdapter.getPageTitle(1));
		View mine = Driver.page(editor, 1);
		assertEquals("Delete", Driver.button(mine));
		Driver.press(mine);
		// Delete leaves the file in place but empty, and it sets practiceContentsChanged.
		assertEquals(0, myPracticesFile().length());
		assertTrue(BrowseActivity.practiceContentsChanged);
	}

	@Test
	public void deletingMyPracticeKeepsCreditsWithTheirTexts() throws Exception {
		// Seeds one user practice and an unlocked state for a returning user, skipping Begin.
		Files.write(myPracticesFile().toPath(), "Smile at a stranger\n".getBytes());
		Driver.state().saveAppData("unlockCode", "1");
		Driver.prefs().edit().putBoolean("firstRun", false).commit();
		shadowOf(Driver.launcher().get()).clickMenuItem(R.id.action_addpractice);
		Driver.press(Driver.page(Driver.next(), 1));
		// After the user's line is deleted, practices and credits stay parallel at 25 each, with
		// index 9's credit still empty and the last one's kept, so no credit shifted against its
		// text.
		assertEquals(25, PracticeStrings.practices.size());
		assertEquals(25, PracticeStrings.credit.size());
		assertTrue(PracticeStrings.credit.get(9).isEmpty());
		assertFalse(PracticeStrings.credit.get(24).isEmpty());
	}

	@Test
	public void emptyPracticeIsNotSaved() throws Exception {
		shadowOf(Driver.begun()).clickMenuItem(R.id.action_addpractice);
		BrowseActivity editor = Driver.next();
		View entry = Driver.page(editor, 0);
		((EditText) entry.findViewById(R.id.chime1Time)).setText("\n");
		Driver.press(entry);
		assertTrue(editor.isFinishing());
		assertFalse(myPracticesFile().exists());
		assertFalse(BrowseActivity.practiceContentsChanged);
	}

	@Test
	public void onlyMineShowsOnlyTheUsersPractices() throws Exception {
		Files.write(myPracticesFile().toPath(), "Smile at a stranger\n".getBytes());
		// With pref_onlyMine set, the list holds only the lines of myPractices.txt.
		Driver.prefs().edit().putBoolean("firstRun", false).putBoolean("pref_onlyMine", true).commit();
		BrowseActivity a = (BrowseActivity) Driver.launcher().get();
		assertEquals(1, a.mSectionsPagerAdapter.getCount());
		assertEquals("Smile at a stranger", Driver.label(Driver.page(a, 0)));
	}

	@Test
	public void onlyMineWithoutPracticesShowsNote() throws Exception {
		Driver.prefs().edit().putBoolean("firstRun", false).putBoolean("pref_onlyMine", true).commit();
		BrowseActivity a = (BrowseActivity) Driver.launcher().get();
		assertEquals(1, a.mSectionsPagerAdapter.getCount());
		// With no user practices, one explanatory page stands in for an empty pager.
		assertTrue(Driver.label(Driver.page(a, 0)).startsWith("You have selected to show only your practices"));
	}

	@Test
	public void serviceLaunchOnNewDayMovesToNextPractice() throws Exception {
		Driver.begun();
		// Pattern "D" never yields "0", so today differs from the stored change day, and a launch
		// carrying the SERVICE extra counts it as a new day.
		Driver.state().saveAppData("lastPracticeChangeDay", "0");
		BrowseActivity a = Driver.start(serviceIntent());
		// The practice moves on one step, from index 0 to 1, and the change day becomes today.
		assertEquals(1, Driver.state().getLastPracticeIndex());
		assertEquals(TODAY, Driver.state().getAppData("lastPracticeChangeDay"));
		assertEquals("Today's practice", a.mSectionsPagerAdapter.getPageTitle(a.mViewPager.getCurrentItem()));
	}

	@Test
	public void emptyStoredIndexOpensFirstPractice() throws Exception {
		Driver.begun();
		// An empty stored index is read as index 0.
		Driver.state().saveAppData("lastPracticeIndex", "");
		BrowseActivity a = (BrowseActivity) Driver.launcher().get();
		assertEquals("Today's practice", a.mSectionsPagerAdapter.getPageTitle(0));
	}

	@Test
	public void dailyChangeWrapsToFirstAndHappensOnceADay() throws Exception {
		Driver.begun();
		// From the last of ten practices, the new day wraps to index 0; the second service launch
		// on the same day leaves it there.
		Driver.state().savePracticeIndex(9);
		Driver.state().saveAppData("lastPracticeChangeDay", "0");
		Driver.start(serviceIntent());
		assertEquals(0, Driver.state().getLastPracticeIndex());
		Driver.start(serviceIntent());
		assertEquals(0, Driver.state().getLastPracticeIndex());
	}

	@Test
	public void menuOpensScreensAndExitCloses() throws Exception {
		BrowseActivity a = Driver.begun();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals("Timer", menu.findItem(R.id.action_timer).getTitle().toString());
		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertTrue(Driver.next() instanceof SettingsActivity);
		shadowOf(a).clickMenuItem(R.id.action_timer);
		assertTrue(Driver.next() instanceof TimerActivity);
		// The EXIT extra makes a newly started browser finish at once.
		BrowseActivity exit = Driver.start(new Intent(a, BrowseActivity.class).putExtra("EXIT", true));
		assertTrue(exit.isFinishing());
	}

	static Intent serviceIntent() {
		// The SERVICE extra marks a launch as coming from the reminder service; ReminderTest
		// checks that the service's own launch carries it.
		return new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("SERVICE", true);
	}

	static File myPracticesFile() {
		// The user's practices, one per line, in the app's private files directory.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "myPractices.txt");
	}
}
