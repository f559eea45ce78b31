// Stand-in for Yalantis Context-Menu (com.yalantis:contextmenu, not served by any registry): told
// which menu row was clicked.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
