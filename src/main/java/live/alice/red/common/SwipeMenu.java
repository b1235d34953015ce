package live.alice.red.common;

import java.util.ArrayList;
import java.util.List;

import live.alice.red.info.SwipeMenuItem;

/**
 * The hidden buttons of one list row, filled by a SwipeMenuCreator. The view type is the row's
 * item view type in the list's adapter, so rows of different types can get different menus.
 */
public class SwipeMenu {

    private int mViewType;
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
