package com.valnotia.dsp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment, opened from the browser's Settings menu item.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
