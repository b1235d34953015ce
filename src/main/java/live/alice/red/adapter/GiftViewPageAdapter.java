package live.alice.red.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the room screen's gift grid.
 */
public class GiftViewPageAdapter extends PageAdapter {

    public GiftViewPageAdapter(List<View> views) {
        super(views);
    }
}
