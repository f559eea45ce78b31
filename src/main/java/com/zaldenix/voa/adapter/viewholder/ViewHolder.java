package com.zaldenix.voa.adapter.viewholder;

/**
 * 列表行内控件缓存（与 discoverlib 共用），ViewHolder.get(convertView, id)
 */
public class ViewHolder extends com.zaldenix.discoverlib.adapter.viewholder.ViewHolder {
}
