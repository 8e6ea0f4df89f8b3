/*
 * Shows practice texts as swipeable pages and handles three cases: the first-run intro, the daily
 * rotation of the current practice, and editing of the user's own practices. onCreate loads the
 * practices through PracticeStrings and picks or advances the current index stored through
 * AppStateData. It then attaches a SectionsPagerAdapter, which builds one DummySectionFragment per
 * page and passes it the position and an editing flag. Each fragment picks its text, background
 * and button action from those arguments, the firstRun preference and the saved index. Button
 * presses and onResume save state and restart this activity with PRACTICE_ID, so static fields
 * such as practiceContentsChanged and codeIndex carry state from one instance to the next.
 */
package com.valnotia.dsp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/*
 * This class serves three purposes.  On first run, to guide the user to the "getting started" page.
 * Not on first run, when launched from the service task, to change the current practice.  Any other
 * time, to display some practices.
 */
public class BrowseActivity extends FragmentActivity {

	/**
	 * Set in every onCreate so getPageTitle can read isFirstRun from the most recently created
	 * instance.
	 */
	public static BrowseActivity browseActivity;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Application context kept statically because handleBegin runs in the static fragment class
	 * and passes it to the alarm receiver.
	 */
	public static Context myContext;
	boolean isFirstRun;
	int lastPracticeIndex;
	int showingPracticeIndex;
	/**
	 * Replaced in each onCreate; handleBegin uses it to set or cancel the repeating alarm.
	 */
	public static RingAlarmReceiver alarmReceiver;
	public static int [] unlockCode1 = { 1,9,7,1,2,1,9 };	// sequence of selected practice numbers that unlocks more practices
	/**
	 * codeArray records each matched entry and codeIndex counts consecutive matching Select
	 * presses; both are static because every Select restarts the activity.
	 */
	public static int [] codeArray = new int[7];
	public static int codeIndex = 0;
	/**
	 * Set from the result of addMyPractice or deleteMyPractice, passed to loadStrings on the next
	 * onCreate, and read by onResume to rebuild the pager.
	 */
	public static boolean practiceContentsChanged = false;			// detect whether myPractice changed
	/**
	 * Pages cycle through these by index modulo the array length, e.g. practice index 9 with seven
	 * entries uses mbg2.
	 */
	public static int [] backgrounds = { R.drawable.mbg0,R.drawable.mbg1,R.drawable.mbg2,R.drawable.mbg3,R.drawable.mbg4,R.drawable.mbg5,R.drawable.mbg6 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		
		browseActivity = this;
		myContext = getApplicationContext();

		// set up the default values to the preferences listed in preferences.xml
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		// to exit the app
		boolean exitMe = getIntent().getBooleanExtra("EXIT", false);
		if(exitMe){
			finish();
		}
				
		// Stays 0 unless the Select sequence below has saved "1" under unlockCode; loadStrings
		// receives it and decides what gets loaded.
		int ucode = 0;
		AppStateData appStateData = new AppStateData(this);
		// A stored value that is not a decimal integer throws NumberFormatException, leaving ucode
		// at 0.
		try {
			String unlockCode = appStateData.getAppData("unlockCode");
			ucode = Integer.parseInt(unlockCode);
		} catch (NumberFormatException nfe) {
			// keep ucode at 0
		}
		
		// Check whether onlyMine is selected in settings
		boolean onlyMine;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		onlyMine = prefs.getBoolean("pref_onlyMine", false);
	
		PracticeStrings.loadStrings(ucode, practiceContentsChanged, onlyMine);			// load the canned and custom practices
		// Cleared after loadStrings has seen it, so a later onCreate does not reload unless Save
		// or Delete sets it again.
		practiceContentsChanged = false;						// this would only have changed higher in the stack
		lastPracticeIndex = appStateData.getLastPracticeIndex();
		showingPracticeIndex = lastPracticeIndex;
		
		boolean doPractice = prefs.getBoolean("pref_reminder", false);
		
		// A negative saved index means no practice has been chosen; with reminders on, a random
		// index in [0, size) is picked and stored as a decimal string.
		if ((doPractice) && (lastPracticeIndex < 0)) {
			Random rand = new Random();
			int randomNum = rand.nextInt(PracticeStrings.practices.size());
			lastPracticeIndex = randomNum;
			showingPracticeIndex = lastPracticeIndex;
			String numVal = "" + randomNum;
			appStateData.saveAppData("lastPracticeIndex", numVal);
		}
		
		// Create the adapter that will return a fragment (dummy fragment defined below) for
		// each of the sections/practices titles.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// The Add practice menu item relaunches with this extra; only the exact string "TRUE"
		// turns on editing mode. It must be set before setAdapter so that getCount sees it.
		String mypracticeStr = getIntent().getStringExtra("EditPractices");
		if (mypracticeStr != null) {
			if (mypracticeStr.equals("TRUE")) {
				mSectionsPagerAdapter.editingMyPractices = true;
			}
		}

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		alarmReceiver = new RingAlarmReceiver();
		
		// isFirstRun keeps the value read at creation time; getPageTitle uses this copy, while
		// getCount reads the preference again.
		boolean firstRun = prefs.getBoolean("firstRun", true);
		String start = prefs.getString("pref_start_time", AppConstants.DefaultStartTime);
		isFirstRun = firstRun;

		Date newDate = new Date();
		// Pattern "D" is the day of the year, e.g. 3 February gives "34"; comparing these strings
		// detects a new calendar day.
		SimpleDateFormat dayFormatter = new SimpleDateFormat("D");
		String currentDayString = dayFormatter.format(newDate);
		
		// is this from the background service?
		if (getIntent().getBooleanExtra("SERVICE", false)) {
			String lastChangeDay = appStateData.getAppData("lastPracticeChangeDay");
			// A service launch advances the practice at most once per day, or on every launch
			// while debugDoubleRing is nonzero. The index wraps, e.g. with 10 practices 9 becomes
			// 0.
			if (!currentDayString.equals(lastChangeDay) || AppConstants.debugDoubleRing != 0) { // day has changed

				// Go to the next practice.
				lastPracticeIndex = lastPracticeIndex + 1;
				if (lastPracticeIndex >= PracticeStrings.practices.size()) {
					lastPracticeIndex = 0;
				}
				
				appStateData.savePracticeIndex(lastPracticeIndex);
				// Recording the change day stops later service launches on the same day from
				// advancing again.
				appStateData.saveAppData("lastPracticeChangeDay", currentDayString);
			}
		}
		
		AppUtils.fixTime(start);

		// An explicit PRACTICE_ID from a restart intent takes priority; otherwise the page shown
		// is the stored index, which may just have been advanced.
		showingPracticeIndex = getIntent().getIntExtra("PRACTICE_ID", -1);
		if (showingPracticeIndex < 0) {
			showingPracticeIndex = lastPracticeIndex;
		}
		
		// Editing mode opens on page 0, the entry page for a new practice.
		if(mSectionsPagerAdapter.editingMyPractices) {
			mViewPager.setCurrentItem(0);
		} else {
			mViewPager.setCurrentItem(showingPracticeIndex);
		}
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true for the three handled items and false otherwise so the framework can keep
	    // dispatching the selection.
	    int id = item.getItemId();
	    if (id == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			
			startActivity(intent);
	    } else if (id == R.id.action_addpractice) {
			// Editing reuses this activity in a new instance instead of opening a separate screen.
			Intent intent = new Intent(this, BrowseActivity.class);		
			intent.putExtra("EditPractices", "TRUE");  // EditPractices = "TRUE" opens the pages for editing my practices.
			startActivity(intent);
		} else if (id == R.id.action_timer) {
			Intent intent = new Intent(this, TimerActivity.class);
			startActivity(intent);
	    } else {
	    	return false;
	    }
	    
		return true;
	}
	
	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment representing one of the
	 * sections/practices of the app.
	 */
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Set by onCreate before the adapter is attached, and read by getItem, getCount and
		 * getPageTitle.
		 */
		boolean editingMyPractices = false;
		 
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Packs the position and the editing flag (as 1 or 0) into the fragment arguments, because
		 * onCreateView reads everything from there.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a DummySectionFragment (defined as a static inner class below)
			// with the page number as its argument.
			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position);
			
			if (editingMyPractices) {
				args.putInt(DummySectionFragment.ARG_EDITING_MYPRACTICES, 1);
			} else {
				args.putInt(DummySectionFragment.ARG_EDITING_MYPRACTICES, 0);
			}
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Reads firstRun each time, so after Begin the restarted instance shows the full list.
		 * Editing mode adds one entry page, e.g. 3 custom practices give 4 pages.
		 */
		@Override
		public int getCount() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean firstRun = prefs.getBoolean("firstRun", true);
			if (firstRun) 					// show only the intro page
			{
				return 1;
			}
			else if (!editingMyPractices) {
				return PracticeStrings.practices.size();
			} else {
				return PracticeStrings.myPractices.size() + 1;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
	    	AppStateData appStateData = new AppStateData(mViewPager.getContext());
			int lastPracticeIndex = appStateData.getLastPracticeIndex();
			String str;
			
			// During first run getCount returns 1, so this title appears only on the single intro
			// page.
			if (!editingMyPractices && BrowseActivity.browseActivity.isFirstRun) {
				str = "Welcome to " + getResources().getString(R.string.app_name);
			}
    		else if (!editingMyPractices && position == lastPracticeIndex) {
    			str = "Today's practice";
    		}
    		else {

    			if (!editingMyPractices) {
    				// Positions are 0-based, so position 4 of 10 practices is titled "5 of 10".
    				str = (position + 1) + " of " + PracticeStrings.practices.size();
    			} else {
    				if (position == 0) {
    					str = "New practice";
    				} else {
    					// Page 0 is the entry page, so page 2 shows the second custom practice and
    					// is titled "2 of n".
    					str = position + " of " + PracticeStrings.myPractices.size();
    				}
    			}
    		}
			
			return str;
		}
		
	}

	/**
	 * A fragment representing a single page in the appropriate App section.
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * Kept so the click listener and setButtonAction can find views after onCreateView
		 * returns.
		 */
		View rootView;
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";
		public static final String ARG_EDITING_MYPRACTICES = "edit_my_practice";
		
		public enum ButtonAction {
            Dismiss,
            Select,
            Begin,
            Save,
            Delete
		}
		
		/**
		 * Changed only through setButtonAction, which keeps the button label and the action the
		 * click handler takes in step.
		 */
		public ButtonAction buttonAction = ButtonAction.Dismiss;
		int showingPracticeIndex;
		boolean handleFirstSettings;
		TextView practiceTextView;
		int editingMyPractices = 0;

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			rootView = inflater.inflate(R.layout.fragment_browse_dummy, container, false);

			TextView dummyTextView = (TextView) rootView
					.findViewById(R.id.section_label);

			practiceTextView = dummyTextView;

			// Both values come from getItem's arguments; the editing flag is 1 in editing mode and
			// 0 otherwise.
			showingPracticeIndex = getArguments().getInt(ARG_SECTION_NUMBER);
			editingMyPractices = getArguments().getInt(ARG_EDITING_MYPRACTICES);
			// The text box is shown only on page 0 in editing mode; every other page hides and
			// disables it.
			if (editingMyPractices == 0 || showingPracticeIndex != 0) {
				EditText myPracticeBox = (EditText) rootView.findViewById(R.id.chime1Time);
				myPracticeBox.setEnabled(false);
				myPracticeBox.setFocusable(false);
				myPracticeBox.setVisibility(View.GONE);
			}
			
			AppStateData appStateData = new AppStateData(getActivity());
			int lastPracticeIndex = appStateData.getLastPracticeIndex();
			
			if (showingPracticeIndex < 0 ) {
				showingPracticeIndex = 0;
			}
			
			int bgindex = 0;

			// Clamped to [0, size-1] in browse mode; the clamped value drives the background and
			// the button choice, while the text below reads the raw position from the arguments.
			if (editingMyPractices == 0 && showingPracticeIndex >= PracticeStrings.practices.size()) {
				showingPracticeIndex = PracticeStrings.practices.size()-1;
			}
			
			bgindex = showingPracticeIndex % backgrounds.length;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean firstRun = prefs.getBoolean("firstRun", true);
			// Text priority: editing pages first, then the first-run intro, then a normal practice
			// page.
			if (editingMyPractices != 0) {
				String page;
				if (showingPracticeIndex == 0) {
					page = getResources().getString(R.string.enter_my_practice);
				} else {
					int num = getArguments().getInt(ARG_SECTION_NUMBER);
					// Page n maps to myPractices index n-1 because page 0 is the entry page.
					num = num - 1;
					page = PracticeStrings.myPractices.get(num);
				}
				dummyTextView.setText(page); 
			} else if (firstRun) {
				handleFirstSettings = true;
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics (outMetrics);
				// Screens under 400 pixels in either dimension get the shorter intro text.
				if (outMetrics.heightPixels >= 400 && outMetrics.widthPixels >= 400) {
					dummyTextView.setText(getResources().getString(R.string.firsthelp));
				} else {
					dummyTextView.setText(getResources().getString(R.string.firsthelpshort));
				}
				rootView.setBackgroundResource(backgrounds[0]);
				setButtonAction(ButtonAction.Begin);
			} else {

				rootView.setBackgroundResource(backgrounds[bgindex]);
				// look inside PracticeStrings for all the available (static) strings
				handleFirstSettings = false;
				String page = PracticeStrings.practices.get(getArguments().getInt(ARG_SECTION_NUMBER));
				// credit is indexed in parallel with practices; a non-empty credit is appended
				// after a blank line.
				if (!PracticeStrings.credit.get(getArguments().getInt(ARG_SECTION_NUMBER)).isEmpty()) {
					page = page + "\n\n" + PracticeStrings.credit.get(getArguments().getInt(ARG_SECTION_NUMBER)); 
				}
				dummyTextView.setText(page);
			}

			// Button choice: Save on the entry page, Delete on custom pages, Begin on the intro,
			// Dismiss on the current practice, and Select on any other practice.
			if (editingMyPractices != 0) {
				if (showingPracticeIndex == 0) {
					setButtonAction(ButtonAction.Save);
				} else {
					setButtonAction(ButtonAction.Delete);
				}
			} else if (firstRun) {
				setButtonAction(ButtonAction.Begin);
			} else if (showingPracticeIndex == lastPracticeIndex) {
				setButtonAction(ButtonAction.Dismiss);
			} else {
				setButtonAction(ButtonAction.Select);
			}
			

	    	// Defining a click listener for the button.
	    	Button button = (Button)rootView.findViewById(R.id.browseButton);
	    	button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    	    	// Begin clears firstRun and arranges alarms, then saves index 0 with today's
	    	    	// day so a service launch later today does not advance it. It then restarts
	    	    	// the activity to show the full list.
	    	    	if (buttonAction == ButtonAction.Begin) {
	    	    		handleBegin();
	    	    		
	    	    		showingPracticeIndex = 0;
	    				AppStateData appStateData = new AppStateData(getActivity());
	    				appStateData.savePracticeIndex(showingPracticeIndex);

	    				Date newDate = new Date();
	    				SimpleDateFormat dayFormatter = new SimpleDateFormat("D");
	    				String currentDayString = dayFormatter.format(newDate);

	    				appStateData.saveAppData("lastPracticeChangeDay", currentDayString);			// set change day
	    				
	    				Intent browseIntent = new Intent(getActivity(), BrowseActivity.class);
	    				browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				browseIntent.putExtra("SWIPE", true);
	    				browseIntent.putExtra("PRACTICE_ID", showingPracticeIndex);
	    				// The activity finishes before the restart; the new instance reads the
	    				// updated preferences in its onCreate.
	    				getActivity().finish();
	    				startActivity(browseIntent);
	    	    	} else if (buttonAction == ButtonAction.Dismiss) {
	    	    		getActivity().finish();
	    	    	} else if (buttonAction == ButtonAction.Save) {
	    				EditText myPracticeBox = (EditText) rootView.findViewById(R.id.chime1Time);
	    	    		// Line breaks are removed so the practice is stored as one line; empty
	    	    		// input saves nothing but still closes the page.
	    	    		String practice = myPracticeBox.getText().toString().replaceAll("\n", "").replaceAll("\r", "");
	    	    		
	    	    		if (practice.length() > 0) {
	    		    		practiceContentsChanged = PracticeStrings.addMyPractice(practice);
	    	    		}
	    	    		getActivity().finish();
	    	    	} else if (buttonAction == ButtonAction.Delete) {
	    				TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_label);
	    	    		// The practice is deleted by matching its displayed text, not by its page
	    	    		// index.
	    	    		String practice = dummyTextView.getText().toString();
	    	    		
	    		    	practiceContentsChanged = PracticeStrings.deleteMyPractice(practice);
	    	    		
	    	    		getActivity().finish();
	    	    	} else if (buttonAction == ButtonAction.Select) {
	    				AppStateData appStateData = new AppStateData(getActivity());
	    				appStateData.savePracticeIndex(showingPracticeIndex);
	    				Intent browseIntent = new Intent(getActivity(), BrowseActivity.class);
	    				browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				browseIntent.putExtra("SWIPE", true);
	    				browseIntent.putExtra("PRACTICE_ID", showingPracticeIndex);
	    				// Each Select compares the page's 1-based number with the next expected
	    				// entry, e.g. while codeIndex is 0, selecting index 0 matches entry 1. A
	    				// match records it and advances; any other page resets progress to 0.
	    				if (showingPracticeIndex + 1 == unlockCode1[codeIndex]) {
	    					codeArray[codeIndex] = showingPracticeIndex + 1;
	    					codeIndex++;
	    					if (codeIndex == 7) {
	    						// After seven matches all entries are compared; on success "1" is
	    						// saved under unlockCode, which the next onCreate parses into
	    						// ucode.
	    						if (codeArray[0] == unlockCode1[0] &&
	    								codeArray[1] == unlockCode1[1] &&
	    								codeArray[2] == unlockCode1[2] &&
	    								codeArray[3] == unlockCode1[3] &&
	    								codeArray[4] == unlockCode1[4] &&
	    								codeArray[5] == unlockCode1[5] &&
	    								codeArray[6] == unlockCode1[6]) {
	    							codeIndex = 0;
	    							appStateData.saveAppData("unlockCode", "1");
	    							Toast toast = Toast.makeText(getActivity(), "Practices unlocked", Toast.LENGTH_SHORT);  
	    			        		toast.show();
	    						} else {
	    							// Reached only when codeIndex is 7, so this sets it back to 0.
	    							codeIndex = codeIndex % 7;
	    						}
	    					}
	    				} else {
	    					codeIndex = 0;
	    				}

	    				getActivity().finish();
	    				startActivity(browseIntent);
	    			}
	    		} 
	    	});
			return rootView;
		}
		
		/**
		 * Restarts the activity in two cases: a page built as the intro whose firstRun preference
		 * has since been cleared, or a pending change to the custom practices while the activity
		 * is not already closing.
		 */
		@Override
		public void onResume() {
			super.onResume();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean firstRun = prefs.getBoolean("firstRun", true);
			
			if (!firstRun && handleFirstSettings) {
				AppStateData appStateData = new AppStateData(getActivity());
				Random rand = new Random();
				// Picks a random practice index in [0, size) and stores it the same way onCreate
				// does.
				int randomNum = rand.nextInt(PracticeStrings.practices.size());
				showingPracticeIndex = randomNum;
				String numVal = "" + randomNum;
				appStateData.saveAppData("lastPracticeIndex", numVal);

				Intent browseIntent = new Intent(getActivity(), BrowseActivity.class);
				browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browseIntent.putExtra("SWIPE", true);
				browseIntent.putExtra("PRACTICE_ID", showingPracticeIndex);
				getActivity().finish();
				startActivity(browseIntent);
				
			} else if (practiceContentsChanged && !getActivity().isFinishing()) {
				Intent browseIntent = new Intent(getActivity(), BrowseActivity.class);
				browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browseIntent.putExtra("SWIPE", true);
				browseIntent.putExtra("PRACTICE_ID", showingPracticeIndex);
				getActivity().finish();
				startActivity(browseIntent);
				return;
			}
			
		}
		
		/**
		 * Needs rootView to be already inflated, so it can only be called from onCreateView
		 * onward. It sets the label from string resources and stores the action.
		 */
		public void setButtonAction(ButtonAction buttonAction) {
	        Button myButton = (Button) rootView.findViewById(R.id.browseButton);
	        
	        if (buttonAction == ButtonAction.Save) {
	        	myButton.setText(getResources().getString(R.string.save));
	        } else if (buttonAction == ButtonAction.Begin) {
	        	myButton.setText(getResources().getString(R.string.begin));
	        } else if (buttonAction == ButtonAction.Dismiss) {
	        	myButton.setText(getResources().getString(R.string.dismiss));
	        } else if (buttonAction == ButtonAction.Select) {
	        	myButton.setText(getResources().getString(R.string.select));
	        } else if (buttonAction == ButtonAction.Delete) {
	        	myButton.setText(getResources().getString(R.string.delete));
	        }

	        this.buttonAction = buttonAction;
	 	}		
		
		/**
		 * commit writes firstRun synchronously, so getCount in the restarted activity sees false.
		 */
		public void handleBegin() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firstRun", false);
			editor.commit();
			// Now turn on the alarm if necessary
			int frequency = AppUtils.getReminderFrequency(getActivity());
			String start = prefs.getString("pref_start_time", AppConstants.DefaultStartTime);
			boolean doPractice = prefs.getBoolean("pref_reminder", true);
			boolean doSound = prefs.getBoolean("pref_sound", true);
			// An alarm is needed if reminders or sound are on; the ringAlarmIsSet flag prevents
			// cancelling an alarm that is not set or setting one twice.
			boolean needAlarm = doPractice || doSound;  
			try {
				if (!needAlarm && isAlarmEnabled("ringAlarmIsSet")) {
					AppLog.i("SpiritualPractice", "Turning off alarms");
					alarmReceiver.cancelAlarm(myContext);
			    	setAlarmEnabled("ringAlarmIsSet", false);
				}
				
				if (needAlarm && !(isAlarmEnabled("ringAlarmIsSet"))) {
					// Alarm not set.  If we're starting after the alarm time, then don't do it on the
					// current day.
		    		int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		    		int minNow = Calendar.getInstance().get(Calendar.MINUTE);
		    		// Built as unpadded hour:minute, e.g. "9:5"; both strings go through
		    		// AppUtils.fixTime before being parsed with HH:mm.
		    		String now = "" + hourNow + ":" + minNow;
		    		
		    		start = AppUtils.fixTime(start);
		    		now = AppUtils.fixTime(now);
		    		
		    		SimpleDateFormat parser=new SimpleDateFormat("HH:mm");
		    		Date startDate = parser.parse(start);
		    		Date nowDate = parser.parse(now);
		    		
		    		// If today's start time has passed, e.g. start 08:00 and now 09:05, today's
		    		// day of the year is stored as lastPracticePopupDay.
		    		if (doPractice && (nowDate.after(startDate))) {
			    		AppStateData appStateData = new AppStateData(getActivity());
			    		Date newDate = new Date();
			    		SimpleDateFormat dayFormatter = new SimpleDateFormat("D");
			    		String currentDayString = dayFormatter.format(newDate);
			    		appStateData.saveAppData("lastPracticePopupDay", currentDayString);
		    		}
	    			
					AppLog.i("SpiritualPractice", "Turning on alarms");
					// Uses the start string returned by fixTime, then records the alarm as set.
					alarmReceiver.setAlarm(myContext, frequency, start);
			    	setAlarmEnabled("ringAlarmIsSet", true);
				}
			}
			catch(Exception e) {
			}
		}
		
		/**
		 * The flag is stored in the default shared preferences and reads false when absent.
		 */
		public boolean isAlarmEnabled(String which) {
			SharedPreferences alarmPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			return alarmPrefs.getBoolean(which,  false);
		}
		
		/**
		 * commit writes the flag synchronously, so a later isAlarmEnabled call sees the new value.
		 */
		public void setAlarmEnabled(String which, boolean alarmSet) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(which, alarmSet);
			editor.commit();
		}
	}
}
