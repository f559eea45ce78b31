/*
 * Registers a new account by email at a URL from Constant and reads a single result code from the
 * XML reply. Email and user name are URL-encoded, and the password is sent as its MD5 hex. The
 * listener stores the text of the result element and then notifies the callback if one was given.
 * isRegistSuccess and isUserNameExist each compare that one stored code with a fixed value.
 */
package com.zaldenix.voa.protocol;

import android.util.Log;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.network.BaseXmlRequest;
import com.zaldenix.voa.util.MD5;

import java.io.IOException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterRequest extends BaseXmlRequest
{
	private static final String TAG = RegisterRequest.class.getSimpleName();
	private static final String STUFF = "&platform=android&format=xml";
	public String result = "";

	public RegisterRequest(String userName, String password, String email, final RequestCallBack rc)
	{
		// The sign hashes a fixed app string, the raw userName, the password's MD5, the raw email
		// and a suffix, in that order; it uses the unencoded name and email, not the forms placed
		// in the query.
		super(Constant.getEmailRegisturl() + "&email=" + URLEncoder.encode(email) + STUFF + "&username=" + URLEncoder.encode(userName)
				+ "&password=" + MD5.getMD5ofStr(password) + "&sign="
				+ MD5.getMD5ofStr("APP_ID" + userName + MD5.getMD5ofStr(password) + email + "SIGN_SALT_V2"));

		setResListener(new Response.Listener<XmlPullParser>()
		{

			@Override
			public void onResponse(XmlPullParser response)
			{
				try
				{
					for (int eventCode = response.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = response
							.next())
					{
						switch (eventCode)
						{
							case XmlPullParser.START_TAG:
								if ("result".equals(response.getName()))
								{
									// Only text that directly follows <result> is taken; if
									// several result elements appear, the last one wins.
									if (response.next() == XmlPullParser.TEXT)
									{
										result = response.getText();
										Log.e(TAG, "" + result);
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
				if (rc != null)
				{
					rc.requestResult(RegisterRequest.this);
				}
			}
		});
	}

	/**
	 * result starts as "", so before a reply arrives, or when parsing fails before the tag, both
	 * checks return false.
	 */
	public boolean isRegistSuccess()
	{
		return "111".equals(result);
	}

	public boolean isUserNameExist()
	{
		return "112".equals(result);
	}

}
