package live.alice.red.utils.city;

import java.util.Locale;

public class DateUtil {

    /**
     * Formats a count of seconds as "mm:ss", or "hh:mm:ss" from one hour up; e.g. 75 gives
     * "01:15" and 3725 gives "01:02:05". Negative counts show as "00:00".
     */
    public static String getMinTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
