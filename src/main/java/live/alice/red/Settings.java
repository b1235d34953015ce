package live.alice.red;

/**
 * Names of the app's stored settings.
 */
public class Settings {

    /**
     * SharedPreferences file (USERINFO) and the keys kept in it. LANGUAGE must stay "language",
     * the literal key LangUtils.setLanguage writes.
     */
    public static class SystemUtil {
        public static final String USERINFO = "userinfo";
        public static final String SESSIONID = "sessionid";
        public static final String ORIGIN = "origin";
        public static final String LOGINTYPE = "logintype";
        public static final String GAMETIPTYPE = "gametiptype";
        public static final String GIFTEFFECT = "gifteffect";
        public static final String LANGUAGE = "language";
    }
}
