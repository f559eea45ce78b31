/*
 * Fetches a document with GET and decodes it with the header charset or UTF-8. It delivers an
 * XmlPullParser set on that text but not yet advanced, leaving all parsing to the listener. Any
 * failure while building the parser becomes a ParseError.
 */
package com.zaldenix.discoverlib.network;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * GET 请求，交出一个停在 START_DOCUMENT 的 XmlPullParser
 */
public class BaseXmlRequest extends Request<XmlPullParser> {

    private Response.Listener<XmlPullParser> resListener;

    public BaseXmlRequest(String url) {
        super(Method.GET, url, null);
    }

    public void setResListener(Response.Listener<XmlPullParser> resListener) {
        this.resListener = resListener;
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            XmlPullParser parser = Xml.newPullParser();
            // The whole body is held in a String first, so the parser reads from memory, not from
            // the network.
            parser.setInput(new StringReader(xml));
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        // With no listener the parser is dropped.
        if (resListener != null) {
            resListener.onResponse(response);
        }
    }
}
