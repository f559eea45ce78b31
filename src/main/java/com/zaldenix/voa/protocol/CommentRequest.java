/*
 * Fetches one page of comments for an id as XML and walks the pull-parser events once, filling the
 * paging fields and the Comments list that the callback then reads. Constant.getAppid() picks one
 * of two tag vocabularies, capitalised or lower-case, both in the listener and in hasComments, so
 * the two must change together. Each comment is built between a row start tag and its end tag, and
 * is appended on the end tag. After parsing, including after a parser or I/O exception,
 * rc.requestResult receives this request, so rc must not be null.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Comment;
import com.zaldenix.voa.network.BaseXmlRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommentRequest extends BaseXmlRequest {
	private static final String format = "xml";
	/**
	 * Sent as pageCounts, so each request asks for 20 comments per page.
	 */
	private static final String pageCount = "20";

	public String resultCode;
	public String message;
	public String pageNumber;
	public String counts;
	public String totalPage;
	public String nextPage;
	public String prevPage;
	public String firstPage;
	public String lastPage;
	public int total;
	public ArrayList<Comment> Comments = new ArrayList<Comment>();
	private Comment tempComment;
	/**
	 * Kept from the constructor so hasComments can compare the requested page with the LastPage
	 * the server returns.
	 */
	private int requestPageNumber;

	public CommentRequest(final String bbcid, int pageNumber,
			final RequestCallBack rc) {
		// The id is appended directly to the configured comment URL, so that URL must end ready to
		// take it. For page 2 the rest reads "&pageNumber=2&pageCounts=20&format=xml".
		super(Constant.getCommenturl() + bbcid + "&pageNumber=" + pageNumber
				+ "&pageCounts=" + pageCount + "&format=" + format);
		requestPageNumber = pageNumber;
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
									// On a start tag, next() moves to the element's text, which
									// getText() then returns; every branch below follows this
									// two-step read.
									response.next();
									resultCode = response.getText();
								} else if ("Message".equals(response.getName())) {
									response.next();
									message = response.getText();
								} else if ("PageNumber".equals(response
										.getName())) {
									response.next();
									CommentRequest.this.pageNumber = response.getText();
								} else if ("TotalPage".equals(response.getName())) {
									response.next();
									totalPage = response.getText();
								} else if ("FirstPage".equals(response.getName())){
									response.next();
									firstPage = response.getText();
								}else if ("PrevPage".equals(response.getName())){
									response.next();
									prevPage = response.getText();
								}else if ("NextPage".equals(response.getName())){
									response.next();
									nextPage = response.getText();
								}else if ("LastPage".equals(response.getName())){
									response.next();
									lastPage = response.getText();
								}else if ("Counts".equals(response.getName())){
									response.next();
									// The Counts element is parsed into the int total, not into
									// the counts string field.
									total = Integer.parseInt(response.getText());
								} else if ("Row".equals(response.getName())) {
									// A fresh Comment is started for each Row, and the child tags
									// below write into whichever Comment was started last.
									tempComment = new Comment();
								} else if ("id".equals(response.getName())) {
									response.next();
									tempComment.id = response.getText();
								} else if ("Userid".equals(response.getName())) {
									response.next();
									tempComment.userid = response.getText();
								} else if ("UserName".equals(response.getName())) {
									response.next();
									tempComment.username = response.getText();
								} else if ("ImgSrc".equals(response.getName())) {
									response.next();
									tempComment.imgsrc = response.getText();
								} else if ("ShuoShuoType".equals(response
										.getName())) {
									response.next();
									// ShuoShuoType, agreeCount and againstCount are read with
									// Integer.parseInt, so their text must be a plain number.
									tempComment.shuoshuoType = Integer
											.parseInt(response.getText());
								} else if ("ShuoShuo".equals(response.getName())) {
									response.next();
									tempComment.shuoshuo = response.getText();
								} else if ("agreeCount".equals(response.getName())){
									response.next();
									tempComment.agreeCount = Integer.parseInt(response.getText());
								} else if("againstCount".equals(response.getName())){
									response.next();
									tempComment.againstCount = Integer.parseInt(response.getText());
								}else if ("CreateDate".equals(response.getName())) {
									response.next();
									tempComment.createdate = response.getText();
								}
								break;
							case XmlPullParser.END_TAG:
								if ("Row".equals(response.getName())) {
									// The finished Comment joins the list only when its Row
									// closes, so list order follows document order.
									Comments.add(tempComment);
								}
								break;
							}
							// A result code of 510 stops the walk right after the event that set
							// it, leaving later elements unread; the callback is still invoked.
							if ("510".equals(resultCode)) {
								break;
							}
							event = response.next();
						}
					}else{
						while (event != XmlPullParser.END_DOCUMENT) {
							switch (event) {
							case XmlPullParser.START_TAG:
								if ("result".equals(response.getName())) {
									response.next();
									resultCode = response.getText();
								} else if ("msg".equals(response.getName())) {
									response.next();
									message = response.getText();
								} else if ("pageNumber".equals(response
										.getName())) {
									response.next();
									CommentRequest.this.pageNumber = response.getText();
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
								}else if ("counts".equals(response.getName())){
									response.next();
									total = Integer.parseInt(response.getText());
								} else if ("row".equals(response.getName())) {
									tempComment = new Comment();
									// Lower-case responses have no type element, so each comment's
									// type is set to 0 explicitly.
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
								}  else if ("createDate".equals(response.getName())) {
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
				// Reached whether parsing finished, stopped early or threw, so callers must check
				// hasComments rather than assume the fields are filled.
				rc.requestResult(CommentRequest.this);
			}
		});
	}

	/**
	 * Reports whether this page holds comments. The capitalised vocabulary needs result code 511,
	 * the requested page not beyond LastPage, and at least one row. The lower-case vocabulary
	 * needs result code 1 and at least one row. For example, requesting page 3 when LastPage is 2
	 * gives false even if rows were parsed. LastPage must be present and numeric whenever the code
	 * is 511.
	 */
	public boolean hasComments() {
		boolean result;
		if (!Constant.getAppid().equals("215") && !Constant.getAppid().equals("221")) {
			if ("511".equals(resultCode)) {
				if (requestPageNumber <= Integer.parseInt(lastPage)) {
					if (Comments.size() > 0) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}else{
			if("1".equals(resultCode)){
				if (Comments.size() > 0) {
					result = true;
				} else {
					result = false;
				}
			}else {
				result = false;
			}
		}
		return result;
	}
}
