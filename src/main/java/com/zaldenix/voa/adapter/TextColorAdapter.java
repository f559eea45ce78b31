/*
 * Backs a list of selectable text colors. The constructor first parses color entries from an XML
 * resource into ColorItem objects, then marks as selected the item whose color equals the integer
 * that ConfigManager stores under "textColor". The second step scans the list, so it depends on
 * the first having filled it. getView draws each row as a swatch, a label and a check mark that is
 * visible only on selected items. selectColor moves the selection to one position, and
 * getSelectedItem returns it, which stays null if no stored color matched and selectColor was
 * never called.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.frame.components.ConfigManager;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 文本颜色界面的数据适配器
 */
public class TextColorAdapter extends BaseAdapter {

    /**
     * Items are kept in XML order, and a position in this list is both the row index and the item
     * id.
     */
    private ArrayList<ColorItem> mList = new ArrayList<ColorItem>();

    private LayoutInflater mInflater;

    private ColorItem mSelectedItem = null;

    public TextColorAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Must run after initAdapterData, because it only looks at items already in mList.
        initAdapterData(context);
        initDataSelection(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItem colorItem = mList.get(position);

        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding the row to the list itself.
            convertView = mInflater.inflate(R.layout.textcolor_item, parent, false);
        }

        ImageView colorImage = ViewHolder.get(convertView, R.id.back);
        TextView colorDesc = ViewHolder.get(convertView, R.id.text);
        ImageView check = ViewHolder.get(convertView, R.id.ok);

        colorImage.setBackgroundColor(colorItem.color);
        colorDesc.setText(colorItem.description);
        // Both branches set visibility so that a recycled row never keeps the check mark of the
        // item it showed before.
        if (colorItem.isSelected) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void initAdapterData(Context context) {
        Resources rs = context.getResources();
        XmlResourceParser parser = rs.getXml(R.xml.text_color);

        try {
            // Moves off the initial START_DOCUMENT position, so the loop begins at the first tag.
            parser.next();
            int eventType = parser.getEventType();
            ColorItem colorItem = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, which is why each comparison puts the literal
                // first.
                String tagName = parser.getName();

                switch (eventType) {
                    // 文档为头
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    // 标签作为头
                    case XmlPullParser.START_TAG:
                        // name and colorid must sit inside an item element, since colorItem is
                        // only non-null between an item's start and end tags.
                        if ("item".equals(tagName)) {
                            // 创建一个新的 ColorItem 对象
                            colorItem = new ColorItem();
                        } else if ("name".equals(tagName)) {
                            // nextText leaves the parser on the child's end tag, so the next() at
                            // the bottom of the loop moves past it and that tag never counts as an
                            // item's end.
                            colorItem.description = parser.nextText();
                        } else if ("colorid".equals(tagName)) {
                            String color = parser.nextText();
                            // parseColor takes forms such as "#FF0000", which yields 0xFFFF0000.
                            colorItem.color = Color.parseColor(color);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("item".equals(tagName)) {
                            // An item is added only at its closing tag, once its children are
                            // read; the reset keeps stray children from changing it.
                            mList.add(colorItem);
                            colorItem = null;
                        }
                        break;
                }
                eventType = parser.next();
            }// End while

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        parser.close();
    }

    private void initDataSelection(Context context) {
        int color = ConfigManager.getInstance(context).loadInt("textColor");
        for (ColorItem item : mList) {
            // Matching uses the exact ARGB int; if two items share a color, both are flagged and
            // mSelectedItem ends up as the last one.
            if (color == item.color) {
                item.isSelected = true;
                mSelectedItem = item;
            } else {
                item.isSelected = false;
            }
        }
    }

    private void resetDataSelection() {
        for (ColorItem item : mList) {
            item.isSelected = false;
        }
    }


    /**
     * Clears every flag first so only one item stays selected. Nothing here calls
     * notifyDataSetChanged, so check marks change only when the caller refreshes the list.
     */
    public void selectColor(int position) {
        resetDataSelection();
        mSelectedItem = mList.get(position);
        mSelectedItem.isSelected = true;
    }

    public ColorItem getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * 颜色项
     *
     */
    public static class ColorItem {
        public int color;
        public String description;
        public boolean isSelected = false;

    }
}
