/*
 * Callback for a double tap on a video item view, with its item.
 */
package live.alice.red.agora.ui;

import android.view.View;

public interface VideoViewEventListener {
    void onItemDoubleClick(View v, Object item);
}
