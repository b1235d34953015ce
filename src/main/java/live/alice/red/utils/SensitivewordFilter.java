package live.alice.red.utils;

/**
 * Masks blocked words (SensitiveWordInit) in chat text.
 */
public class SensitivewordFilter {

    /**
     * The shortest blocked word starting at a position is masked.
     */
    private static final int MIN_MATCH_TYPE = 1;
    /**
     * The longest blocked word starting at a position is masked.
     */
    private static final int MAX_MATCH_TYPE = 2;

    private static SensitivewordFilter sInstance;

    public static synchronized SensitivewordFilter getInstance() {
        if (sInstance == null) {
            sInstance = new SensitivewordFilter();
        }
        return sInstance;
    }

    /**
     * Replaces each character of every blocked word in txt with replaceChar, e.g. "oh shit" with
     * "*" gives "oh ****". Matching ignores letter case. matchType is MIN_MATCH_TYPE or
     * MAX_MATCH_TYPE.
     */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        if (txt == null || txt.length() == 0) {
            return txt;
        }
        SensitiveWordInit.Node root = SensitiveWordInit.getInstance().getWordTree();
        StringBuilder result = new StringBuilder(txt.length());
        int i = 0;
        while (i < txt.length()) {
            int length = matchLength(root, txt, i, matchType);
            if (length > 0) {
                for (int j = 0; j < length; j++) {
                    result.append(replaceChar);
                }
                i += length;
            } else {
                result.append(txt.charAt(i));
                i++;
            }
        }
        return result.toString();
    }

    /**
     * Length of the blocked word that starts at begin, or 0 when none does.
     */
    private int matchLength(SensitiveWordInit.Node root, String txt, int begin, int matchType) {
        SensitiveWordInit.Node node = root;
        int matched = 0;
        for (int i = begin; i < txt.length(); i++) {
            node = node.next.get(Character.toLowerCase(txt.charAt(i)));
            if (node == null) {
                break;
            }
            if (node.end) {
                matched = i - begin + 1;
                if (matchType == MIN_MATCH_TYPE) {
                    break;
                }
            }
        }
        return matched;
    }
}
