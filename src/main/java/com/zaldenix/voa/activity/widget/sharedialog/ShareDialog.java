/*
 * A bottom share panel. The constructor builds a grid of six platform items, pins the window to
 * the bottom at full width and shows itself right away. Callers then attach a cancel listener and
 * an item listener. Each item is a HashMap whose PlatformName entry is the ShareSDK name that
 * CallPlatform reads from the map it is given.
 */
package com.zaldenix.voa.activity.widget.sharedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaldenix.voa.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享面板：底部弹出的平台宫格，构造后即显示。每一项是 HashMap：ItemImage(图标)、ItemText(名称)、
 * PlatformName(ShareSDK 平台名，CallPlatform 用)
 */
public class ShareDialog extends Dialog {
	public static final String ITEM_IMAGE = "ItemImage";
	public static final String ITEM_TEXT = "ItemText";
	public static final String PLATFORM_NAME = "PlatformName";

	private final GridView gridView;
	private final Button cancelButton;

	public ShareDialog(Context context) {
		super(context);
		// The title must be removed before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog);
		gridView = (GridView) findViewById(R.id.share_grid);
		cancelButton = (Button) findViewById(R.id.share_cancel);

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		items.add(item(R.drawable.share_wechat, R.string.share_wechat, Wechat.NAME));
		items.add(item(R.drawable.share_wechat_moments, R.string.share_wechat_moments, WechatMoments.NAME));
		items.add(item(R.drawable.share_wechat_favorite, R.string.share_wechat_favorite, WechatFavorite.NAME));
		items.add(item(R.drawable.share_qq, R.string.share_qq, QQ.NAME));
		items.add(item(R.drawable.share_qzone, R.string.share_qzone, QZone.NAME));
		items.add(item(R.drawable.share_sinaweibo, R.string.share_sinaweibo, SinaWeibo.NAME));
		// SimpleAdapter binds ItemImage, a drawable id, and ItemText, a string, to the item
		// layout; PlatformName is not displayed and is only read back on click.
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.share_item,
				new String[] { ITEM_IMAGE, ITEM_TEXT }, new int[] { R.id.share_item_image, R.id.share_item_text }));

		Window window = getWindow();
		// getWindow can be null, so the bottom placement is applied only when a window exists.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// Callers only set the listeners, so the panel shows itself.
		show();
	}

	/**
	 * The label is resolved to a string now, while the image stays a resource id, which
	 * SimpleAdapter sets on the ImageView as an image resource.
	 */
	private HashMap<String, Object> item(int image, int text, String platform) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(ITEM_IMAGE, image);
		map.put(ITEM_TEXT, getContext().getString(text));
		map.put(PLATFORM_NAME, platform);
		return map;
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	/**
	 * The item at the clicked position, read through the parent view, is the HashMap built by
	 * item(), ready to pass to CallPlatform.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}
}
