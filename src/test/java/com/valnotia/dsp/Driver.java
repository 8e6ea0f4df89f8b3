package com.valnotia.dsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the app as a user would under Robolectric: the launcher that the manifest declares
 * first, then each activity that the app itself starts.
 */
final class Driver {
	/** Every media player that the app created, in order. */
	static final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The app keeps its practices and unlock progress in statics; each test starts clean. */
	static void reset() {
		PracticeStrings.practices = null;
		BrowseActivity.codeIndex = 0;
		BrowseActivity.practiceContentsChanged = false;
		players.clear();
		// The host's part: Robolectric plays only the media that it is told of.
		for (int raw : new int[] {R.raw.bell, R.raw.bensound_relaxing}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valnotia.dsp/" + raw),
					new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static AppStateData state() {
		return new AppStateData(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity that the manifest declares as MAIN/LAUNCHER. */
	static ActivityController<? extends Activity> launcher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.valnotia.dsp");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return controller(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** The controller of the activity that was started last, to pause or resume it. */
	static ActivityController<? extends Activity> last;

	static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return last = Robolectric.buildActivity(cls, intent).setup();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		return (T) controller(intent).get();
	}

	/** The activity that the app started last, started in turn. */
	static <T extends Activity> T next() throws Exception {
		return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Launches the app on its first run and presses Begin. */
	static BrowseActivity begun() throws Exception {
		BrowseActivity first = (BrowseActivity) launcher().get();
		first.findViewById(R.id.browseButton).performClick();
		return next();
	}

	/** Turns the pager to page n and returns the view of that page's fragment. */
	static View page(BrowseActivity a, int n) {
		a.mViewPager.setCurrentItem(n);
		String text = !a.mSectionsPagerAdapter.editingMyPractices ? PracticeStrings.practices.get(n)
				: n == 0 ? a.getString(R.string.enter_my_practice) : PracticeStrings.myPractices.get(n - 1);
		for (int i = 0; i < a.mViewPager.getChildCount(); i++) {
			View child = a.mViewPager.getChildAt(i);
			TextView label = child.findViewById(R.id.section_label);
			if (label != null && label.getText().toString().startsWith(text)) {
				return (View) label.getParent();
			}
		}
		throw new AssertionError("no page " + n);
	}

	static String label(View page) {
		return ((TextView) page.findViewById(R.id.section_label)).getText().toString();
	}

	static String button(View page) {
		return ((TextView) page.findViewById(R.id.browseButton)).getText().toString();
	}

	/** Presses the page's button and returns the activity that the app started, if any. */
	static <T extends Activity> T press(View page) throws Exception {
		page.findViewById(R.id.browseButton).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null : next();
	}

	/** How many bells the app has started playing. */
	static long bells() {
		return players.stream().filter(p -> p.getSourceResId() == R.raw.bell && p.isReallyPlaying()).count();
	}

	static String titleStrip(Activity a) {
		ViewGroup strip = a.findViewById(R.id.pager_title_strip);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			s.append(((TextView) strip.getChildAt(i)).getText()).append('|');
		}
		return s.toString();
	}
}
