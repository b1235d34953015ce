package live.alice.red.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the word tree (DFA) of blocked chat words that SensitivewordFilter walks. Each node maps
 * the next character to the next node; end marks the last character of a word. Letters are kept
 * in lower case.
 */
public class SensitiveWordInit {

    static class Node {
        final Map<Character, Node> next = new HashMap<Character, Node>();
        boolean end;
    }

    /**
     * The blocked words shipped with the app.
     */
    private static final String[] SHIELDS = {
            "fuck", "fucker", "fucking", "shit", "bitch", "asshole", "bastard", "cunt", "dick",
            "motherfucker", "whore", "slut",
            "操你妈", "草泥马", "傻逼", "傻屄", "妈的", "他妈的", "贱人", "王八蛋", "狗日的",
    };

    private static SensitiveWordInit sInstance;

    private Node mRoot;

    public static synchronized SensitiveWordInit getInstance() {
        if (sInstance == null) {
            sInstance = new SensitiveWordInit();
        }
        return sInstance;
    }

    /**
     * Builds the tree anew from the word list.
     */
    public synchronized void loadShields() {
        Node root = new Node();
        for (String word : SHIELDS) {
            Node node = root;
            for (int i = 0; i < word.length(); i++) {
                Character c = Character.toLowerCase(word.charAt(i));
                Node child = node.next.get(c);
                if (child == null) {
                    child = new Node();
                    node.next.put(c, child);
                }
                node = child;
            }
            node.end = true;
        }
        mRoot = root;
    }

    /**
     * The tree, built on first use when loadShields has not run yet.
     */
    synchronized Node getWordTree() {
        if (mRoot == null) {
            loadShields();
        }
        return mRoot;
    }
}
