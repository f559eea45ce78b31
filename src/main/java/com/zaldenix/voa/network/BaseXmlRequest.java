package com.zaldenix.voa.network;

/**
 * GET 请求，返回尚未读取的 XmlPullParser（与 discoverlib 共用解析）
 */
public class BaseXmlRequest extends com.zaldenix.discoverlib.network.BaseXmlRequest {

	public BaseXmlRequest(String url) {
		super(url);
	}
}
