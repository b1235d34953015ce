/*
 * Chooses and applies the app's display language. A language id (cn, en or tw, with 0 meaning none
 * chosen) is kept in the USERINFO shared preferences. The changeAppLanguage methods turn the
 * stored id or the current locale into a Locale and push it into the resources' Configuration
 * through updateConfiguration. The one-argument form saves the locale-based choice on first use,
 * so later calls take the stored-id path.
 */
package live.alice.red.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

import live.alice.red.AGApplication;
import live.alice.red.Settings.SystemUtil;

public class LangUtils {
	public final static int cn = 1;
	public final static int en = 2;
	public final static int tw = 3;

	private static LangUtils sInstance = null;

	public static LangUtils instance() {
		if (sInstance == null) {
			sInstance = new LangUtils();
		}

		return sInstance;
	}

	public int GetLangId(Context context) {
		int langId = getLanguage(context);

		// With no stored id, both branches give en, so callers never receive 0.
		if (langId == 0) {
			if (Locale.getDefault().getLanguage() == "en") {
				langId = en;
			}else{
				langId = en;
			}
		}

		return langId;
	}

	private boolean isZh() {
		Locale locale = AGApplication.getAppContext().getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Locale.getLanguage returns only the language part, so every Chinese region matches.
		if (language.startsWith("zh"))
			return true;
		else
			return false;
	}

	public void changeAppLanguage() {
		// 本地语言设置
		Configuration config = AGApplication.getAppContext().getResources().getConfiguration();
		Locale locale = AGApplication.getAppContext().getResources().getConfiguration().locale;
		// Changes the live Configuration but stores nothing, so this form leaves the saved id
		// untouched.
		if(locale.getLanguage().endsWith("zh")){
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}else{
			config.locale = Locale.ENGLISH;
		}

		DisplayMetrics dm = AGApplication.getAppContext().getResources().getDisplayMetrics();
		AGApplication.getAppContext().getResources().updateConfiguration(config, dm);
	}

	public void changeAppLanguage(Context context) {
		// 本地语言设置
		int langId = getLanguage(context);
		Locale myLocale;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Configuration config;
		config = context.getResources().getConfiguration();
		// With nothing saved, a Chinese system locale shows traditional Chinese but saves cn; any
		// other locale shows English and saves en.
		if (langId == 0) {
			if (isZh()) {
				myLocale = Locale.TRADITIONAL_CHINESE;
				config.locale = myLocale;
				LangUtils.instance().setLanguage(context, LangUtils.cn);
			} else {
				myLocale = Locale.ENGLISH;
				config.locale = myLocale;
				LangUtils.instance().setLanguage(context, LangUtils.en);
			}
		} else {
			if (langId == en) {
				myLocale = Locale.ENGLISH;
			} else {
				// Any stored id other than en, including tw, maps to simplified Chinese.
				myLocale = Locale.SIMPLIFIED_CHINESE;
			}
			config.locale = myLocale;
		}

		context.getResources().updateConfiguration(config, dm);
	}

	public void setLanguage(Context context, int langId) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("language", langId);

			// commit writes synchronously and returns only after the write finishes.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
		// Returns 0 when nothing is stored under this key.
		return sp.getInt(SystemUtil.LANGUAGE, 0);
	}
}
