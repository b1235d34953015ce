/*
 * Listener whose only hook receives an ArrayList of news entries.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.info.NewsInfo;

public interface NewsCallback {
	public void onArray(ArrayList<NewsInfo> list);
}
