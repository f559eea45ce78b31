// Stand-in for Yalantis Context-Menu (com.yalantis:contextmenu, not served by any registry): the
// settings handed to ContextMenuDialogFragment.newInstance.
package com.yalantis.contextmenu.lib;

import java.util.ArrayList;
import java.util.List;

public class MenuParams {

    private int mActionBarSize;
    private List<MenuObject> mMenuObjects = new ArrayList<>();
    private boolean mClosableOutside;
    private boolean mFitsSystemWindow;

    public int getActionBarSize() {
        return mActionBarSize;
    }

    /** Height of each row, and the distance from the top of the screen to the first row. */
    public void setActionBarSize(int actionBarSize) {
        mActionBarSize = actionBarSize;
    }

    public List<MenuObject> getMenuObjects() {
        return mMenuObjects;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        mMenuObjects = menuObjects;
    }

    public boolean isClosableOutside() {
        return mClosableOutside;
    }

    /** Whether a touch outside the rows closes the menu. */
    public void setClosableOutside(boolean closableOutside) {
        mClosableOutside = closableOutside;
    }

    public boolean isFitsSystemWindow() {
        return mFitsSystemWindow;
    }

    public void setFitsSystemWindow(boolean fitsSystemWindow) {
        mFitsSystemWindow = fitsSystemWindow;
    }
}
