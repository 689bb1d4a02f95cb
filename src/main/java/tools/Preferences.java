/*
 * Keeps one boolean flag in a private preferences file: if the flag is absent or false, the app
 * has not yet recorded a run, and saveAppExecuted sets it.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the app has run before.
 */
public class Preferences {
	private static final String PREFERENCE_NAME = "app";
	private static final String PROPERTY_EXECUTED = "executed";

	public static boolean isFirstActivation(Context context) {
		// The default of false makes a fresh install, with no stored flag, count as the first
		// activation.
		return !getPreferences(context).getBoolean(PROPERTY_EXECUTED, false);
	}

	public static void saveAppExecuted(Context context) {
		// commit writes the value to disk before it returns, and no method here clears it again.
		getPreferences(context).edit().putBoolean(PROPERTY_EXECUTED, true).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
