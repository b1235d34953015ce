/*
 * Persists login state in shared preferences. The session id, login type, origin and two user
 * settings go in the USERINFO file, and the access token goes in a separate Authorization file.
 * The token setter and getter also copy the value into the QPlayer singleton, so in-memory code
 * sees the same token as storage. Calling getAccessTokenSharedPreferences is what restores it
 * after a restart. When read back, a stored session or token that contains "(" is treated as
 * empty.
 */
package live.alice.red.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import live.alice.red.Settings.SystemUtil;

public class LoginUtils {

    private static LoginUtils _instance;
    Map<String, Object> map;

    public LoginUtils() {

    }

    public static LoginUtils instance() {
        if (_instance == null) {
            _instance = new LoginUtils();
        }

        return _instance;
    }

    public void setLoginInfo(Context context, String sessionId) {
        // Values containing "(" are not written, so the previously stored session stays; an empty
        // value clears it (log out).
        if (sessionId.indexOf("(") < 0) {
            SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SystemUtil.SESSIONID, sessionId);
            editor.commit();
        }
    }

    public String getLoginSession(Context context) {
        String sessionId = "";
        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        // A missing key yields an empty string, the same as a logged-out session.
        if (sp.contains(SystemUtil.SESSIONID)) {
            sessionId = sp.getString(SystemUtil.SESSIONID, "");
        }

        // A stored value containing "(" is returned as empty, matching the filter in setLoginInfo.
        if (sessionId.length() > 0 && sessionId.indexOf("(") > -1) {
            sessionId = "";
        }

        return sessionId;
    }

    public int getLoginOrigin(Context context) {

        // Defaults to 0 when the key is absent.
        int origin = 0;
        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        if (sp.contains(SystemUtil.ORIGIN)) {
            origin = sp.getInt(SystemUtil.ORIGIN, 0);
        }
        return origin;
    }

    /**
     * Login type codes stored by setLoginType. NONE (0) is also what getLoginType returns when
     * nothing is stored.
     */
    public static int NONE = 0;
    public static int PINK = 1;
    public static int FACEBOOK = 2;
    public static int QQ = 3;
    public static int WECHAT = 4;
    public static int TWITTER = 5;

    /**
     * In-memory copy of the last type passed to setLoginType; getLoginType does not load it from
     * storage.
     */
    public static int loginType;

    public void setLoginType(Context context, int _loginType) {

        loginType = _loginType;

        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SystemUtil.LOGINTYPE, _loginType);
        editor.commit();
    }

    public int getLoginType(Context context) {
        int type = 0;

        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        if (sp.contains(SystemUtil.LOGINTYPE)) {
            type = sp.getInt(SystemUtil.LOGINTYPE, NONE);
        }

        return type;
    }

    /**
     * 设置token到SharedPreferences
     * @param mAccessToken
     */
    public void setAccessTokenSharedPreferences(String mAccessToken, Context context) {

        // The in-memory token is updated before the write, so it changes even if the commit fails.
        QPlayer.getInstance().mAccessToken = mAccessToken;

        SharedPreferences sp = context.getSharedPreferences("Authorization", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AccessToken", mAccessToken);
        editor.commit();
    }

    /**
     * 取出token从SharedPreferences
     */
    public String getAccessTokenSharedPreferences(Context context) {
        String accessToken = "";
        SharedPreferences sp = context.getSharedPreferences("Authorization", 0);
        if (sp.contains("AccessToken")) {
            accessToken = sp.getString("AccessToken", "");
        }

        if (accessToken.length() > 0 && accessToken.indexOf("(") > -1) {
            accessToken = "";
        }
        // Overwrites the in-memory token even when the result is empty, so a missing or filtered
        // token clears it.
        QPlayer.getInstance().mAccessToken = accessToken;
        return accessToken;
    }

    /**
    *竞拍小贴士
    * 默认是0
    */
    public void setGameTipType(Context context,int  gameTipType){
        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SystemUtil.GAMETIPTYPE, gameTipType);
        editor.commit();

    }

    public int getGameTipType(Context context){
        int type = 0;

        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        if (sp.contains(SystemUtil.GAMETIPTYPE)) {
            // Returns 0 when unset, and NONE has that same value.
            type = sp.getInt(SystemUtil.GAMETIPTYPE, NONE);
        }

        return type;
    }
    /**
    *  送礼效果
    * 默认显示
    */
    public void setGiftEffect(Context context,boolean isShowEffect){
        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SystemUtil.GIFTEFFECT, isShowEffect);
        editor.commit();

    }

   public boolean getGiftEffect(Context context){
        SharedPreferences sp = context.getSharedPreferences(SystemUtil.USERINFO, 0);
        if (sp.contains(SystemUtil.GIFTEFFECT)) {
            // Gift effects count as shown when the key has never been written.
            return sp.getBoolean(SystemUtil.GIFTEFFECT, true);
        }
        return true;
    }

}
