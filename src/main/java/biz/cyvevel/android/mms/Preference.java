/*
 * Settings screen built from the preference XML resource when it is created; PreferenceActivity
 * stores each change itself, so no saving code is needed.
 */
package biz.cyvevel.android.mms;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; the adapters read its keys from the default shared preferences.
 */
public class Preference extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}
}
