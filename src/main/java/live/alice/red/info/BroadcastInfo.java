/*
 * Builds string names, each made of the mStore value read from QGame.getInstance() followed by a
 * fixed suffix. Every field is computed once, in declaration order, when the JVM first initializes
 * this class, which happens on the first access to any of these fields. Whatever mStore holds at
 * that moment is fixed into every name, and changing mStore afterwards does not rebuild them. The
 * fields are static but not final, so assigning one changes it for every later reader in the
 * process.
 */
package live.alice.red.info;

import live.alice.red.utils.QGame;

public class BroadcastInfo {
    /**
     * Each initializer calls QGame.getInstance() on its own and reads mStore then. For example, if
     * mStore holds "abc", this becomes "abc_GET_SHOP_RESULT".
     */
    public static String GET_SHOP_RESULT = QGame.getInstance().mStore + "_GET_SHOP_RESULT";
    public static String GET_PLAYER_MONEY = QGame.getInstance().mStore + "_GET_PLAYER_MONEY";
    public static String GOTO_POKERACTIVITY = QGame.getInstance().mStore + "_GOTO_POKERACTIVITY";
    public static String GOTO_AUCTIONSACTIVITY = QGame.getInstance().mStore + "_GOTO_AUCTIONSACTIVITY";
    public static String GOTO_NEWSDETAIL = QGame.getInstance().mStore + "_GOTO_NEWSDETAIL";
    public static String REFRESH_PROFILE = QGame.getInstance().mStore + "_REFRESH_PROFILE";
    public static String GOTO_ROOMACTIVITY = QGame.getInstance().mStore + "_GOTO_ROOMACTIVITY";
    public static String REFRESH_ROOMDATA = QGame.getInstance().mStore + "_REFRESH_ROOMDATA";
    public static String CLOSE_NEWGUIDE_DIALOG = QGame.getInstance().mStore + "_CLOSE_NEWGUIDE_DIALOG";
    public static String REFRESH_SEARCH = QGame.getInstance().mStore + "_REFRESH_SEARCH";
    public static String PRODUCT_TOACTIVITY = QGame.getInstance().mStore + "_PRODUCT_TOACTIVITY";
    public static String SET_CITY = QGame.getInstance().mStore + "_SET_CITY";
    public static String UPDATE_ADDRESS = QGame.getInstance().mStore + "_UPDATE_ADDRESS";
    /**
     * The text here ends in _CONNECT_SOCKE rather than the field name. Code that matches on the
     * text must use the suffix exactly as written, and editing it changes the name that every user
     * of the field sees.
     */
    public static String CONNECT_SOCKET = QGame.getInstance().mStore + "_CONNECT_SOCKE";
    /**
     * As above, the suffix is _OPEN_SOCKE, so compare through the field rather than a retyped
     * literal.
     */
    public static String OPEN_SOCKET = QGame.getInstance().mStore + "_OPEN_SOCKE";
    /**
     * The suffix is _REFRESH_MONENY as written, which differs from the field name.
     */
    public static String REFRESH_MONEY = QGame.getInstance().mStore + "_REFRESH_MONENY";
    public static String WXLOGIN_CODE = QGame.getInstance().mStore + "_WXLOGIN_CODE";
    public static String SESSION_TO_MAIN = QGame.getInstance().mStore + "_SESSION_TO_MAIN";
    public static String SEND_ADDRESS = QGame.getInstance().mStore + "_SEND_ADDRESS";
    public static String SHOW_DIALOG = QGame.getInstance().mStore + "_SHOW_DIALOG";
    public static String CASHOUT_RESH = QGame.getInstance().mStore + "_CASHOUT_RESH";
    public static String CMD_CUSTOMER_LEAVE = QGame.getInstance().mStore + "_CMD_CUSTOMER_LEAVE";
    public static String CMD_GIFT_SEND = QGame.getInstance().mStore + "_CMD_GIFT_SEND";
    public static String CMD_POKERRB_BET = QGame.getInstance().mStore + "_CMD_POKERRB_BET";
    public static String RESHUPDATE_PORTRAIT = QGame.getInstance().mStore + "_RESHUPDATE_PORTRAIT";
    /**
     * The suffix is _FRIST_CLICK, so the text does not equal the field name.
     */
    public static String FIRST_CLICK = QGame.getInstance().mStore + "_FRIST_CLICK";
    public static String SESSION_TO_LOGIN = QGame.getInstance().mStore + "_SESSION_TO_LOGIN";
    public static String NETWORK_ERROR = QGame.getInstance().mStore + "_NETWORK_ERROR";
    public static String SEND_GIFT = QGame.getInstance().mStore + "_SEND_GIFT";
    public static String AUCTION_MESSAGE = QGame.getInstance().mStore + "_AUCTION_MESSAGE";
    /**
     * The suffix is _POKDER_RB_MESSAGE; keep it unchanged so existing matches on this text still
     * hold.
     */
    public static String POKER_RB_MESSAGE = QGame.getInstance().mStore + "_POKDER_RB_MESSAGE";
    public static String GIFT_MESSAGE = QGame.getInstance().mStore + "_GIFT_MESSAGE";
    public static String EVENT_MESSAGE = QGame.getInstance().mStore + "_EVENT_MESSAGE";
    public static String CHAT_MESSAGE = QGame.getInstance().mStore + "_CHAT_MESSAGE";
    public static String CLOSE_BUY = QGame.getInstance().mStore + "_CLOSE_BUY";
    /**
     * The suffix is _SHOP_MESSSGE, which differs from the field name.
     */
    public static String SHOP_MESSAGE = QGame.getInstance().mStore + "_SHOP_MESSSGE";
    public static String REPORT_TYPE = QGame.getInstance().mStore + "_REPORT_TYPE";
    public static String STOP_VIDEO = QGame.getInstance().mStore + "_STOP_VIDEO";
    public static String SHOW_VIDEO = QGame.getInstance().mStore + "_SHOW_VIDEO";
    public static String UPDATE_DEFAULT_ADDRESS = QGame.getInstance().mStore + "_UPDATE_DEFAULT_ADDRESS";
    public static String UPDATE_CLICK_BET = QGame.getInstance().mStore + "_UPDATE_CLICK_BET";
    public static String SHOW_ADDRESS_DIALOG = QGame.getInstance().mStore + "_SHOW_ADDRESS_DIALOG";
    public static String CMD_CHAT_SAY = QGame.getInstance().mStore + "_CMD_CHAT_SAY";
    public static String START_VIDEO = QGame.getInstance().mStore + "_START_VIDEO";
    public static String ADD_TO_CART = QGame.getInstance().mStore + "_ADD_TO_CART";
    /**
     * The suffix is _VIDEO_VISIVITY, which differs from the field name.
     */
    public static String VIDEO_VISIBILITY = QGame.getInstance().mStore + "_VIDEO_VISIVITY";
    public static String UPDATE_MESSAGE = QGame.getInstance().mStore + "_UPDATE_MESSAGE";
    public static String UPDATE_APK = QGame.getInstance().mStore + "_UPDATE_APK";
    public static String EDIT_ADDRESS = QGame.getInstance().mStore + "_EDIT_ADDRESS";
    public static String RESET_GIFT = QGame.getInstance().mStore + "_RESET_GIFT";
    public static String RESET_USERNAME = QGame.getInstance().mStore + "_RESET_USERNAME";
    public static String CLOSE_TIME = QGame.getInstance().mStore + "_CLOSE_TIME";
    public static String RESH_PRODUCT_MES = QGame.getInstance().mStore + "_RESH_PRODUCT_MES";
    public static String RESH_CHECK_STATE = QGame.getInstance().mStore + "_RESH_CHECK_STATE";
    public static String RESH_LOBBY_CHECK = QGame.getInstance().mStore + "_RESH_LOBBY_CHECK";
    public static String RESET_DANMU = QGame.getInstance().mStore + "_RESET_DANMU";
    public static String RESET_GIFT_NUM = QGame.getInstance().mStore + "_RESET_GIFT_NUM";
    public static String RESET_GIFT_EFFECT = QGame.getInstance().mStore + "_RESET_GIFT_EFFECT";
    public static String CLOSE_NOVICEGUIDE_DIALOG = QGame.getInstance().mStore + "_CLOSE_NOVICEGUIDE_DIALOG";
    /**
     * A new name added here follows the same pattern and gets the same mStore prefix as the rest.
     */
    public static String REFRESH_RELOAD_MES = QGame.getInstance().mStore + "_REFRESH_RELOAD_MES";
}
