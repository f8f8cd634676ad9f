/*
 * Persists connection data, an update time, two balance values, a token and many user profile
 * fields as strings in one private SharedPreferences file. The constructor opens that file and
 * creates a single editor that every setter reuses. Each setter puts its one value and commits
 * straight away, so a getter called afterwards returns it. Every getter reads by its key constant
 * and returns an empty string when nothing is stored, except getUpdateTime, which returns "1". No
 * value is typed: numbers, flags and date parts are all stored and returned as strings, and
 * callers must convert them.
 */
package by.pritetro.admin.client.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences extends Application {

	/**
	 * The file name comes from the class's simple name. Renaming the class would therefore open a
	 * different, empty file, and values saved earlier would no longer be read.
	 */
	private static final String APP_SHARED_PREFS = AppPreferences.class
			.getSimpleName();
	/**
	 * Set only by the constructor; every getter reads through it.
	 */
	private SharedPreferences _sharedPrefs;
	/**
	 * One editor is shared by all setters. Each setter commits right after its put, so no write
	 * stays pending between calls.
	 */
	private SharedPreferences.Editor _prefsEditor;

	// / PREFERENCES KEYS
	public static final String KEY_PREFS_USER_CONNECTION_DATA = "user_connection_data_v5.0";
	/**
	 * Stored values are found only by these exact key strings, suffix included. Changing a key's
	 * text leaves older data under the old key, and the matching getter falls back to its default.
	 */
	public static final String KEY_PREFS_UPDATE_TIME = "update_time_v5.0";
	public static final String KEY_PREFS_USER_BALANCE = "user_balance_v5.0";
	public static final String KEY_PREFS_USER_BALANCE_AVAILABLE = "user_balance_available_v5.0";
	public static final String KEY_PREFS_CMS_TOKEN = "cms_token_v5.0";

	// / USER KEYS
	public static final String KEY_PREFS_USER_ID = "user_id_v5.0";
	public static final String KEY_PREFS_USER_EMAIL = "user_email_v5.0";
	public static final String KEY_PREFS_USER_PHONE = "user_phone_v5.0";
	public static final String KEY_PREFS_USER_LOGO = "user_logo_v5.0";

	public static final String KEY_PREFS_USER_COUNTRY_ID = "user_country_id_v5.0";
	public static final String KEY_PREFS_USER_REGION_ID = "user_region_id_v5.0";
	public static final String KEY_PREFS_USER_CITY_ID = "user_city_id_v5.0";
	public static final String KEY_PREFS_USER_FIRSTNAME = "user_firstname_v5.0";
	public static final String KEY_PREFS_USER_LASTNAME = "user_lastname_v5.0";
	public static final String KEY_PREFS_USER_MIDDLENAME = "user_middlename_v5.0";
	public static final String KEY_PREFS_USER_SEX = "user_sex_v5.0";
	public static final String KEY_PREFS_USER_MARITAL_STATUS = "user_marital_status_v5.0";
	public static final String KEY_PREFS_USER_IS_AUTO = "user_is_auto_v5.0";

	public static final String KEY_PREFS_USER_SOCIAL_NETWORK = "user_social_network_v5.0";
	/**
	 * This text is used exactly as written for both reading and writing, so it must stay unchanged
	 * to keep reaching data already saved under it.
	 */
	public static final String KEY_PREFS_USER_MOBILE_OPERATOR = "user_mobile_operator_5.0";

	public static final String KEY_PREFS_USER_BIRTH_DAY = "user_birth_day_v5.0";
	public static final String KEY_PREFS_USER_BIRTH_MONTH = "user_birth_month_v5.0";
	public static final String KEY_PREFS_USER_BIRTH_YEAR = "user_birth_year_v5.0";
	/**
	 * The constant's name differs from its text. Only the string value matters for storage, and
	 * getUserHasChildren and setUserHasChildren are its only users here.
	 */
	public static final String KEY_PREFS_USER_HAS_CHILDRED = "user_has_children_v5.0";
	public static final String KEY_PREFS_USER_KITCHEN = "user_kitchen_v5.0";
	public static final String KEY_PREFS_USER_INTERESTS = "user_interests_v5.0";
	public static final String KEY_PREFS_USER_SOCIAL_STATUS = "user_social_status_v5.0";
	public static final String KEY_PREFS_USER_FREQ_TRAVEL = "user_freq_travel_v5.0";

	/**
	 * Takes any Context to locate the preferences file. An exception thrown while opening the file
	 * or creating the editor is caught and ignored, leaving both fields null, and each later
	 * getter or setter then fails when it dereferences them.
	 */
	public AppPreferences(Context ctx) {
		try
		{
			// MODE_PRIVATE is inherited through Application from Context and makes the file
			// readable only by this app.
			this._sharedPrefs = ctx.getSharedPreferences(APP_SHARED_PREFS,
					MODE_PRIVATE);
			// Created once here and kept, instead of calling edit() inside each setter.
			this._prefsEditor = this._sharedPrefs.edit();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns "" when no connection data has been saved yet, so callers cannot tell an empty saved
	 * value from a missing one.
	 */
	public String getConnectionData() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_CONNECTION_DATA, "");
	}

	public void setConnectionData(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_CONNECTION_DATA, value);
		// commit() writes synchronously and returns whether the write succeeded. That boolean is
		// discarded here and in every other setter, so a failed write goes unreported.
		this._prefsEditor.commit();
	}

	public String getUpdateTime() {
		// Unlike every other getter, this one defaults to "1" rather than "". A fresh install
		// therefore reports "1" until setUpdateTime is called.
		return this._sharedPrefs.getString(KEY_PREFS_UPDATE_TIME, "1");
	}

	public void setUpdateTime(String value) {
		this._prefsEditor.putString(KEY_PREFS_UPDATE_TIME, value);
		this._prefsEditor.commit();
	}

	/**
	 * The balance is kept as a string, so any numeric formatting or parsing is up to the caller.
	 */
	public String getBalance() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_BALANCE, "");
	}

	public void setBalance(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_BALANCE, value);
		this._prefsEditor.commit();
	}

	public String getBalanceAvailable() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_BALANCE_AVAILABLE, "");
	}

	/**
	 * Stored under a different key from setBalance, so the two balance values are saved and read
	 * independently.
	 */
	public void setBalanceAvailable(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_BALANCE_AVAILABLE, value);
		this._prefsEditor.commit();
	}

	/**
	 * The token lives in the same private file as the profile fields and is returned as "" until
	 * it is set.
	 */
	public String getToken() {
		return this._sharedPrefs.getString(KEY_PREFS_CMS_TOKEN, "");
	}

	public void setToken(String value) {
		this._prefsEditor.putString(KEY_PREFS_CMS_TOKEN, value);
		this._prefsEditor.commit();
	}

	/**
	 * Reads the key that setUserId writes. The only difference between the two is the method name.
	 */
	public String getUserId_2() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_ID, "");
	}

	public void setUserId(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_ID, value);
		this._prefsEditor.commit();
	}

	public String getUserEmail() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_EMAIL, "");
	}

	public void setUserEmail(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_EMAIL, value);
		this._prefsEditor.commit();
	}

	public String getUserPhone() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_PHONE, "");
	}

	public void setUserPhone(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_PHONE, value);
		this._prefsEditor.commit();
	}

	public String getUserLogo() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_LOGO, "");
	}

	public void setUserLogo(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_LOGO, value);
		this._prefsEditor.commit();
	}

	public String getUserCountryId() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_COUNTRY_ID, "");
	}

	/**
	 * The country, region and city ids are three separate keys with nothing linking them. Changing
	 * one does not clear or check the other two.
	 */
	public void setUserCountryId(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_COUNTRY_ID, value);
		this._prefsEditor.commit();
	}

	public String getUserRegionId() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_REGION_ID, "");
	}

	public void setUserRegionId(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_REGION_ID, value);
		this._prefsEditor.commit();
	}

	public String getUserCityId() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_CITY_ID, "");
	}

	public void setUserCityId(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_CITY_ID, value);
		this._prefsEditor.commit();
	}

	public String getUserFirstname() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_FIRSTNAME, "");
	}

	public void setUserFirstname(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_FIRSTNAME, value);
		this._prefsEditor.commit();
	}

	public String getUserLastname() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_LASTNAME, "");
	}

	public void setUserLastname(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_LASTNAME, value);
		this._prefsEditor.commit();
	}

	public String getUserMiddlename() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_MIDDLENAME, "");
	}

	public void setUserMiddlename(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_MIDDLENAME, value);
		this._prefsEditor.commit();
	}

	public String getUserSex() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_SEX, "");
	}

	public void setUserSex(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_SEX, value);
		this._prefsEditor.commit();
	}

	public String getUserMaritalStatus() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_MARITAL_STATUS, "");
	}

	public void setUserMaritalStatus(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_MARITAL_STATUS, value);
		this._prefsEditor.commit();
	}

	/**
	 * This flag is stored as a string, so callers must agree on its text form. An unset value
	 * comes back as "".
	 */
	public String getUserIsAuto() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_IS_AUTO, "");
	}

	public void setUserIsAuto(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_IS_AUTO, value);
		this._prefsEditor.commit();
	}

	public String getUserSocialNetwork() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_SOCIAL_NETWORK, "");
	}

	public void setUserSocialNetwork(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_SOCIAL_NETWORK, value);
		this._prefsEditor.commit();
	}

	public String getUserMobileOperator() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_MOBILE_OPERATOR, "");
	}

	public void setUserMobileOperator(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_MOBILE_OPERATOR, value);
		this._prefsEditor.commit();
	}

	/**
	 * Day, month and year are stored under separate keys and never checked against one another, so
	 * a partly saved birth date can come back with some parts empty.
	 */
	public String getUserBirthDay() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_BIRTH_DAY, "");
	}

	public void setUserBirthDay(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_BIRTH_DAY, value);
		this._prefsEditor.commit();
	}

	public String getUserBirthMonth() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_BIRTH_MONTH, "");
	}

	public void setUserBirthMonth(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_BIRTH_MONTH, value);
		this._prefsEditor.commit();
	}

	public String getUserBirthYear() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_BIRTH_YEAR, "");
	}

	public void setUserBirthYear(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_BIRTH_YEAR, value);
		this._prefsEditor.commit();
	}

	/**
	 * Reads and writes the KEY_PREFS_USER_HAS_CHILDRED key.
	 */
	public String getUserHasChildren() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_HAS_CHILDRED, "");
	}

	public void setUserHasChildren(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_HAS_CHILDRED, value);
		this._prefsEditor.commit();
	}

	public String getUserKitchen() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_KITCHEN, "");
	}

	public void setUserKitchen(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_KITCHEN, value);
		this._prefsEditor.commit();
	}

	public String getUserInterests() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_INTERESTS, "");
	}

	public void setUserInterests(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_INTERESTS, value);
		this._prefsEditor.commit();
	}

	public String getUserSocialStatus() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_SOCIAL_STATUS, "");
	}

	public void setUserSocialStatus(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_SOCIAL_STATUS, value);
		this._prefsEditor.commit();
	}

	public String getUserFreqTravel() {
		return this._sharedPrefs.getString(KEY_PREFS_USER_FREQ_TRAVEL, "");
	}

	/**
	 * Follows the same put-then-commit pattern as every other setter. Passing null stores null
	 * through the shared editor.
	 */
	public void setUserFreqTravel(String value) {
		this._prefsEditor.putString(KEY_PREFS_USER_FREQ_TRAVEL, value);
		this._prefsEditor.commit();
	}
}
