// Stand-in for Yalantis Context-Menu (com.yalantis:contextmenu, not served by any registry): a
// small working replacement. A dialog lists the MenuObject titles (with their icons) below the
// action bar; a tap closes it and calls the click listener with the row's position. The animated
// fold-out of the real library is not drawn.
package com.yalantis.contextmenu.lib;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuDialogFragment extends DialogFragment {

    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private static final String TITLES = "titles", ICONS = "icons", BG_COLORS = "bgColors",
            TEXT_COLORS = "textColors", ACTION_BAR_SIZE = "actionBarSize",
            CLOSABLE_OUTSIDE = "closableOutside", FITS_SYSTEM_WINDOW = "fitsSystemWindow";

    private OnMenuItemClickListener mItemClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams menuParams) {
        List<MenuObject> objects = menuParams.getMenuObjects();
        ArrayList<String> titles = new ArrayList<>();
        int[] icons = new int[objects.size()];
        int[] bgColors = new int[objects.size()];
        int[] textColors = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            MenuObject object = objects.get(i);
            titles.add(object.getTitle());
            icons[i] = object.getResource();
            bgColors[i] = object.getBgColor();
            textColors[i] = object.getTextColor();
        }
        Bundle args = new Bundle();
        args.putStringArrayList(TITLES, titles);
        args.putIntArray(ICONS, icons);
        args.putIntArray(BG_COLORS, bgColors);
        args.putIntArray(TEXT_COLORS, textColors);
        args.putInt(ACTION_BAR_SIZE, menuParams.getActionBarSize());
        args.putBoolean(CLOSABLE_OUTSIDE, menuParams.isClosableOutside());
        args.putBoolean(FITS_SYSTEM_WINDOW, menuParams.isFitsSystemWindow());
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only taps are reported; the real fragment also offers setItemLongClickListener for long
     * presses, which this stub lacks.
     */
    public void setItemClickListener(OnMenuItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(CLOSABLE_OUTSIDE));
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.y = getArguments().getInt(ACTION_BAR_SIZE);
            window.setAttributes(lp);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        ArrayList<String> titles = args.getStringArrayList(TITLES);
        int[] icons = args.getIntArray(ICONS);
        int[] bgColors = args.getIntArray(BG_COLORS);
        int[] textColors = args.getIntArray(TEXT_COLORS);
        int rowHeight = args.getInt(ACTION_BAR_SIZE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        ScrollView scroll = new ScrollView(getActivity());
        scroll.setFitsSystemWindows(args.getBoolean(FITS_SYSTEM_WINDOW));
        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView row = new TextView(getActivity());
            row.setText(titles.get(i));
            row.setTextColor(textColors[i]);
            row.setBackgroundColor(bgColors[i]);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(rowHeight);
            row.setPadding(padding, 0, padding, 0);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onMenuItemClick(v, position);
                    }
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return scroll;
    }
}
