/*
 * Asks the server for one user's VIP state and reads the XML answer into public fields. The
 * constructor builds a GET URL that carries userId, appId and productId plus an MD5 sign, then
 * sets a listener. The listener walks the pull parser to END_DOCUMENT and copies the text of
 * result, msg, amount, VipFlg and VipEndTime. It then passes this object to the callback.
 * isRequestSuccess reads those fields, so it only has meaning once the callback has fired.
 */
package com.zaldenix.voa.protocol;

import android.util.Log;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseXmlRequest;
import com.zaldenix.voa.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetVipRequest extends BaseXmlRequest
{
	public String result;
	public String msg;
	public String amount;
	public String VipFlg;
	public String VipEndTime;

	public GetVipRequest(int userId, String appId, String productId, final RequestCallBack rc)
	{
		// The sign hashes appId, userId, productId and a fixed suffix in that order, so changing
		// the order changes the hash; for example, appId "a", userId 5 and productId "p" hash
		// "a5p" followed by the suffix.
		super("http://app.service.example/pay/apiGetVip.jsp?&userId=" + userId + "&appId=" + appId + "&productId="
				+ productId + "&sign=" + MD5.getMD5ofStr(appId + userId + productId + "SIGN_SALT") + "&format=xml");

		setResListener(new Response.Listener<XmlPullParser>()
		{

			@Override
			public void onResponse(XmlPullParser xpp)
			{
				try
				{
					// Each pass moves one event forward with next(); only START_TAG events are
					// acted on, and every other event type falls through the switch.
					for (int eventCode = xpp.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xpp.next())
					{
						switch (eventCode)
						{
							case XmlPullParser.START_TAG:
								if ("result".equals(xpp.getName()))
								{
									// next() steps off the start tag, and a field is set only when
									// the very next event is TEXT, so an empty element such as
									// <amount/> leaves that field null; if a tag repeats, its last
									// text wins.
									if (xpp.next() == XmlPullParser.TEXT)
									{
										result = xpp.getText();
									}
								}
								else if ("msg".equals(xpp.getName()))
								{
									if (xpp.next() == XmlPullParser.TEXT)
									{
										msg = xpp.getText();
									}
								}
								else if ("amount".equals(xpp.getName()))
								{
									if (xpp.next() == XmlPullParser.TEXT)
									{
										amount = xpp.getText();
									}
								}
								else if ("VipFlg".equals(xpp.getName()))
								{
									if (xpp.next() == XmlPullParser.TEXT)
									{
										VipFlg = xpp.getText();
									}
								}
								else if ("VipEndTime".equals(xpp.getName()))
								{
									if (xpp.next() == XmlPullParser.TEXT)
									{
										VipEndTime = xpp.getText();
										// 只保留日期部分
										if (VipEndTime != null && VipEndTime.length() > 9)
										{
											// Keeps only the first ten characters: a 19-character
											// value becomes its first 10, and a value of 9
											// characters or fewer is kept whole.
											VipEndTime = VipEndTime.substring(0, 10);
										}
									}
								}
								else if ("msg".equals(xpp.getName()))
								{
									if (xpp.next() == XmlPullParser.TEXT)
									{
										msg = xpp.getText();
									}
								}
								break;
						}
					}
				}
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// This runs even after a parse exception, with whatever fields were filled before
				// it; fields the parser never reached stay null.
				rc.requestResult(GetVipRequest.this);
				Log.d("GetVipRequest result",
						"result:" + result + "msg:" + msg + "amount:" + amount + "VipFlg:" + VipFlg + "VipEndTime:"
								+ VipEndTime);
			}
		});

	}

	/**
	 * equals is called on the literal, so null fields give false rather than an exception; both
	 * result and VipFlg must be exactly "1".
	 */
	public boolean isRequestSuccess()
	{
		// 此处返回形式与平时不一样，因为购买vip需要两个参数，只有两个都为1时，才代表成功
		return "1".equals(result) && "1".equals(VipFlg);
	}
}
