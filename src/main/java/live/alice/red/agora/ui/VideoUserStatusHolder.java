/*
 * A RecyclerView holder that only wraps an item view, with no fields of its own.
 */
package live.alice.red.agora.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoUserStatusHolder extends RecyclerView.ViewHolder {
    public VideoUserStatusHolder (View itemView) {
        super(itemView);
    }
}
