/*
 * Posts one comment by a user on an item as a GET request whose URL carries the encoded text. The
 * XML reply is parsed into a result code, message, paging fields and comment rows for the
 * callback. Constant.getAppid() chooses both the URL shape and the tag vocabulary, and
 * isRequestSuccessful uses the same choice to pick the code that means success. The callback is
 * invoked after parsing, whatever the outcome.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Comment;
import com.zaldenix.voa.network.BaseXmlRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExpressionRequest extends BaseXmlRequest {
	public String counts;
	public String pageNumber;
	public String totalPage;
	public String nextPage;
	public String prevPage;
	public String firstPage;
	public String lastPage;
	public String msg;
	/**
	 * Stays 0 when no result element is parsed, which neither success code matches.
	 */
	public int resultCode;
	public ArrayList<Comment> Comments = new ArrayList<Comment>();
	private Comment tempComment;

	public ExpressionRequest(int userid, final String bbcid,
			String content, String username, final RequestCallBack rc)
			throws UnsupportedEncodingException {
		// The capitalised variant sends userid, voaid, content, username and an image URL built as
		// the user image prefix plus the userid; the other sends only userId, topicId and comment.
		// Content is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb", while username
		// and image are encoded once. UTF-8 is always available, yet the checked exception must
		// still be declared.
		super(!Constant.getAppid().equals("215") && !Constant.getAppid().equals("221") ? Constant.getExpressionurl()
				+ "&userid="
				+ userid
				+ "&voaid="
				+ bbcid
				+ "&content="
				+ URLEncoder.encode(URLEncoder.encode(content, "UTF-8"),
						"UTF-8")
				+ "&username="
				+ URLEncoder.encode(username, "UTF-8")
				+ "&imgsrc="
				+ URLEncoder.encode(Constant.getUserimage() + userid, "UTF-8")
				+ "&format=xml" : Constant.getExpressionurl()+"&userId="+userid+"&topicId="+bbcid+"&comment="
				+ URLEncoder.encode(URLEncoder.encode(content, "UTF-8"),
						"UTF-8")
						+ "&format=xml");
		this.setResListener(new Response.Listener<XmlPullParser>() {
			@Override
			public void onResponse(XmlPullParser response) {
				try {
					int event = response.getEventType();
					// apps 215 and 221 get a response with lower-case tag names
					if (!Constant.getAppid().equals("215") && !Constant.getAppid().equals("221")) {
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_TAG:
								if ("ResultCode".equals(response.getName())) {
									response.next();
									// Trimmed before parsing because whitespace around the number
									// would make parseInt throw.
									resultCode = Integer.parseInt(response
											.getText().trim());
								} else if ("Message".equals(response.getName())) {
									// An empty element has no text.
									if (response.next() == XmlPullParser.TEXT)
										msg = response.getText().trim();
								}
								break;
							case XmlPullParser.END_TAG:
								if ("row".equals(response.getName())) {
									Comments.add(tempComment);
								}
								break;
							}
							event = response.next();
						}
					}else{
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_TAG:
								// The lower-case reply's paging fields and comment rows are read
								// with the same tags as in CommentRequest's lower-case branch.
								if ("counts".equals(response.getName())) {
									response.next();
									counts = response.getText();
								} else if ("pageNumber".equals(response.getName())) {
									response.next();
									pageNumber = response.getText();
								} else if ("totalPage".equals(response.getName())) {
									response.next();
									totalPage = response.getText();
								} else if ("pageNumber".equals(response.getName())) {
									response.next();
									pageNumber = response.getText();
								} else if ("totalPage".equals(response.getName())) {
									response.next();
									totalPage = response.getText();
								} else if ("firstPage".equals(response.getName())){
									response.next();
									firstPage = response.getText();
								}else if ("prevPage".equals(response.getName())){
									response.next();
									prevPage = response.getText();
								}else if ("nextPage".equals(response.getName())){
									response.next();
									nextPage = response.getText();
								}else if ("lastPage".equals(response.getName())){
									response.next();
									lastPage = response.getText();
								} else if ("result".equals(response.getName())) {
									response.next();
									resultCode = Integer.parseInt(response
											.getText().trim());
								} else if ("row".equals(response.getName())) {
									// Each row starts a fresh Comment with type 0, since this
									// vocabulary has no type element; the matching end tag appends
									// it to Comments.
									tempComment = new Comment();
									tempComment.shuoshuoType = 0;
								} else if ("userId".equals(response.getName())) {
									response.next();
									tempComment.userid = response.getText();
								} else if ("userName".equals(response.getName())) {
									response.next();
									tempComment.username = response.getText();
								} else if ("imgSrc".equals(response.getName())) {
									response.next();
									tempComment.imgsrc = response.getText();
								}  else if ("shuoShuo".equals(response.getName())) {
									response.next();
									tempComment.shuoshuo = response.getText();
								} else if ("createDate".equals(response.getName())) {
									response.next();
									tempComment.createdate = response.getText();
								}
								break;
							case XmlPullParser.END_TAG:
								if ("row".equals(response.getName())) {
									Comments.add(tempComment);
								}
								break;
							}
							event = response.next();
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Called even after a parse or I/O exception, with whatever fields were set before
				// it; rc must not be null.
				rc.requestResult(ExpressionRequest.this);
			}
		});
	}

	/**
	 * Success is code 501 for the capitalised vocabulary and 1 for the lower-case one. The app id
	 * is read again at call time, so it should match the one used when the URL was built.
	 */
	public boolean isRequestSuccessful() {
		boolean result;
		if (!Constant.getAppid().equals("215") && !Constant.getAppid().equals("221")) {
			result = resultCode == 501 ? true : false;
		}else{
			result = resultCode == 1 ? true:false;
		}
		return result;
	}
}
