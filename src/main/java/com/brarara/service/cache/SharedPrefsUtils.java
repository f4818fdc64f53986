package com.brarara.service.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brarara.service.WcsService;

/**
 * Static helpers over the default SharedPreferences of WcsService.getContext(). Each call looks
 * the preferences up again, and every setter writes with commit(), so each write blocks the
 * calling thread on disk I/O.
 */
public final class SharedPrefsUtils {

	private SharedPrefsUtils() {
	}

	/**
	 * Gets a preference value as a string
	 * 
	 * @param pKey
	 *            Preference key
	 * @return A string containing the value of the preference
	 */
	public static String getStringPreference(String pKey) {
		// Null comes back both when the key is absent and when no preferences are available, so
		// callers cannot tell these cases apart.
		String prefVal = null;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefVal;
		}

		prefVal = prefs.getString(pKey, null);

		return prefVal;
	}

	/**
	 * Sets a preference to a string
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pValue
	 *            Value to set the preference to
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setStringPreference(String pKey, String pValue) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		// Only the string setter rejects a null or empty key. The other setters pass the key
		// through as given.
		if (prefs == null || TextUtils.isEmpty(pKey)) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		// SharedPreferences treats putString with a null value as removing the key.
		edit.putString(pKey, pValue);
		// commit() waits for the write and returns whether it succeeded, which is what this method
		// returns.
		prefSet = edit.commit();

		return prefSet;
	}

	/**
	 * Gets a preference value as a float
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pDefault
	 *            Default float value
	 * @return A float containing the value of the preference
	 */
	public static float getFloatPreference(String pKey, float pDefault) {
		float prefVal = pDefault;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefVal;
		}

		// Reading a key that holds a value of another type throws ClassCastException instead of
		// returning pDefault.
		prefVal = prefs.getFloat(pKey, pDefault);

		return prefVal;
	}

	/**
	 * Sets a preference to a float
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pValue
	 *            Value to set the preference to
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setFloatPreference(String pKey, float pValue) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat(pKey, pValue);
		prefSet = edit.commit();

		return prefSet;
	}

	/**
	 * Gets a preference value as a double
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pDefault
	 *            Default double value
	 * @return A double containing the value of the preference
	 */
	public static double getDoublePreference(String pKey, double pDefault) {
		double prefVal = pDefault;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefVal;
		}

		// SharedPreferences has no double type, so the double is kept as its raw 64-bit pattern in
		// a long slot. The default is encoded the same way, so an absent key decodes back to
		// exactly pDefault. Reading the key with getLongPreference gives the bit pattern, not the
		// number: 1.0 reads as 4607182418800017408.
		long longPrefVal = prefs.getLong(pKey, Double.doubleToLongBits(pDefault));
		prefVal = Double.longBitsToDouble(longPrefVal);

		return prefVal;
	}

	/**
	 * Sets a preference to a double
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pValue
	 *            Value to set the preference to
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setDoublePreference(String pKey, double pValue) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		// This encoding must match the decoding in getDoublePreference.
		edit.putLong(pKey, Double.doubleToLongBits(pValue));
		prefSet = edit.commit();

		return prefSet;
	}

	/**
	 * Gets a preference value as a long
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pDefault
	 *            Default long value
	 * @return A long containing the value of the preference
	 */
	public static long getLongPreference(String pKey, long pDefault) {
		long prefVal = pDefault;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefVal;
		}

		prefVal = prefs.getLong(pKey, pDefault);

		return prefVal;
	}

	/**
	 * Sets a preference to a long
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pValue
	 *            Value to set the preference to
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setLongPreference(String pKey, long pValue) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(pKey, pValue);
		prefSet = edit.commit();

		return prefSet;
	}

	/**
	 * Gets a preference value as a integer
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pDefault
	 *            Default integer value
	 * @return A integer containing the value of the preference
	 */
	public static int getIntegerPreference(String pKey, int pDefault) {
		int prefVal = pDefault;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefVal;
		}

		prefVal = prefs.getInt(pKey, pDefault);

		return prefVal;
	}

	/**
	 * Sets a preference to a integer
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pValue
	 *            Value to set the preference to
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setIntegerPreference(String pKey, int pValue) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(pKey, pValue);
		prefSet = edit.commit();

		return prefSet;
	}

	/**
	 * Gets a preference value as a boolean
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pDefault
	 *            Default boolean value
	 * @return A boolean containing the value of the preference
	 */
	public static boolean getBooleanPreference(String pKey, boolean pDefault) {
		boolean prefVal = pDefault;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefVal;
		}

		prefVal = prefs.getBoolean(pKey, pDefault);

		return prefVal;
	}

	/**
	 * Sets a preference to a boolean
	 * 
	 * @param pKey
	 *            Preference key
	 * @param pValue
	 *            Value to set the preference to
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setBooleanPreference(String pKey, boolean pValue) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(pKey, pValue);
		prefSet = edit.commit();

		return prefSet;
	}

	/**
	 * Removes a preference
	 * 
	 * @param pKey
	 *            Preference key
	 * @return True if the value was removed, false otherwise
	 */
	public static boolean remove(String pKey) {
		boolean prefSet = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WcsService.getContext());
		if (prefs == null) {
			return prefSet;
		}

		SharedPreferences.Editor edit = prefs.edit();
		// Removing a key that is not present still commits.
		edit.remove(pKey);
		prefSet = edit.commit();

		return prefSet;
	}

	// The overloads below take the Context to read the preferences through. They use the same
	// default preferences file as the methods above, so a value set through one form is read back
	// through the other.

	/**
	 * Gets a preference value as a string
	 * 
	 * @param context
	 *            Context whose default preferences are read
	 * @param pKey
	 *            Preference key
	 * @return The value, or null when the key is absent
	 */
	public static String getStringPreference(Context context, String pKey) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(pKey, null);
	}

	/**
	 * Sets a preference to a string. A null or empty key is rejected, as in
	 * setStringPreference(String, String).
	 * 
	 * @return True if the value was set, false otherwise
	 */
	public static boolean setStringPreference(Context context, String pKey, String pValue) {
		if (TextUtils.isEmpty(pKey)) {
			return false;
		}
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(pKey, pValue);
		return edit.commit();
	}

	public static long getLongPreference(Context context, String pKey, long pDefault) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(pKey, pDefault);
	}

	public static boolean setLongPreference(Context context, String pKey, long pValue) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putLong(pKey, pValue);
		return edit.commit();
	}

	public static int getIntegerPreference(Context context, String pKey, int pDefault) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(pKey, pDefault);
	}

	public static boolean setIntegerPreference(Context context, String pKey, int pValue) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putInt(pKey, pValue);
		return edit.commit();
	}

	public static boolean getBooleanPreference(Context context, String pKey, boolean pDefault) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(pKey, pDefault);
	}

	public static boolean setBooleanPreference(Context context, String pKey, boolean pValue) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean(pKey, pValue);
		return edit.commit();
	}
}
