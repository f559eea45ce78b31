/*
 * Parses an exam XML response into fill-in items and transcript sentences, using the same event
 * loop as CetRequest but with two sections. Section start tags set rowType, row tags create and
 * then append the current object, and field tags copy the next text event into it. A testTime
 * field builds the audio directory from the type and year, and later sound fields are prefixed
 * with it. After END_DOCUMENT the callback receives this request, and its public lists hold the
 * items.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.CetFillInBlank;
import com.zaldenix.discoverlib.model.CetText;
import com.zaldenix.discoverlib.network.BaseXmlRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CetSectionCRequest extends BaseXmlRequest {

    /**
     * Read by the caller after the callback; both lists are allocated at the document start.
     */
    public ArrayList<CetFillInBlank> answerList;
    public ArrayList<CetText> textList;
    public int type;
    /**
     * Current section: -1 outside, 1 for testData, 2 for textData. Row and field tags are ignored
     * while it is -1.
     */
    private int rowType = -1;
    /**
     * The audio directory, separate from the constructor's url parameter, which only goes to
     * super. It stays unassigned until testTime is read.
     */
    String url;
    String year;
    private CetText cetText;
    /**
     * Current row objects, replaced at each row start and appended at the row end.
     */
    private CetFillInBlank cetFillInBlank;


    /**
     * Only registers the listener; parsing happens when the response is delivered.
     */
    public CetSectionCRequest(String url, int type, final RequestCallBack rc) {
        super(url);
        this.type = type;
        this.setResListener(new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                try {
                    int evenType = response.getEventType();
                    while (evenType != XmlPullParser.END_DOCUMENT) {
                        switch (evenType) {
                            case XmlPullParser.START_DOCUMENT:
                                // Created only on this event, so the parser must be handed over at
                                // the document start for the appends to work.
                                answerList = new ArrayList<>();
                                textList = new ArrayList<>();
                                break;
                            case XmlPullParser.START_TAG:
                                String nodeName = response.getName();
                                if ("testData".equals(nodeName)) {
                                    rowType = 1;
                                } else if ("textData".equals(nodeName)) {
                                    rowType = 2;
                                } else if ("row".equals(nodeName)) {
                                    // A row outside both sections creates nothing.
                                    switch (rowType) {
                                        case 1:
                                            cetFillInBlank = new CetFillInBlank();
                                            break;
                                        case 2:
                                            cetText = new CetText();
                                            break;
                                    }
                                } else {
                                    switch (rowType) {
                                        case 1:
                                            // Each handler advances once to the text event. The
                                            // loop's trailing next() then moves onto the field's
                                            // end tag, which is ignored.
                                            if ("number".equals(response.getName())) {
                                                evenType = response.next();
                                                cetFillInBlank.id = response.getText();
                                            } else if ("question".equals(response.getName())) {
                                                evenType = response.next();
                                                cetFillInBlank.question = response.getText();
                                            } else if ("answer".equals(response.getName())) {
                                                evenType = response.next();
                                                cetFillInBlank.answer = response.getText();
                                            } else if ("sound".equals(response.getName())) {
                                                evenType = response.next();
                                                cetFillInBlank.sound = response.getText();
                                                // The file name is joined to the directory current
                                                // at this moment, e.g. "c.mp3" becomes the audio
                                                // host plus "4/2016/c.mp3". A testTime must
                                                // therefore come before it.
                                                cetFillInBlank.sound = CetSectionCRequest.this.url + cetFillInBlank.sound;
                                            } else if ("testTime".equals(response.getName())) {
                                                evenType = response.next();
                                                year = response.getText();
                                                // With type 4 and year 2016 the directory is the
                                                // audio host plus "4/2016/". allSound is set only
                                                // here, so only the item whose row contains testTime
                                                // receives it.
                                                CetSectionCRequest.this.url = "http://cetaudio.example/" + CetSectionCRequest.this.type + "/" + year + "/";
                                                cetFillInBlank.allSound = CetSectionCRequest.this.url;
                                            }
                                            // Runs for every field tag in a test row, including
                                            // unrecognised ones, so each item with any field
                                            // starts with an empty answer.
                                            cetFillInBlank.yourAnswer = "";
                                            break;
                                        case 2:
                                            // Text rows here read timing1 and qwords, where
                                            // CetRequest reads timing and sex.
                                            if ("indexNumber".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.index = response.getText();
                                            } else if ("number".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.id = response.getText();
                                            } else if ("timing1".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.time = response.getText();
                                            } else if ("sentence".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.sentence = response.getText();
                                            } else if ("qwords".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.qwords = response.getText();
                                            }
                                            break;
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // Closing a section resets rowType so later rows are not appended.
                                if (response.getName().equals("testData")) {
                                    rowType = -1;
                                } else if (response.getName().equals("textData")) {
                                    rowType = -1;
                                } else if (response.getName().equals("row")) {
                                    // rowType still names the enclosing section, which picks the
                                    // list.
                                    switch (rowType) {
                                        case 1:
                                            answerList.add(cetFillInBlank);
                                            break;
                                        case 2:
                                            textList.add(cetText);
                                            break;
                                    }
                                }
                                break;
                        }
                        // Advances; the loop ends at END_DOCUMENT.
                        evenType = response.next();
                    }
                    // Reached only after a complete parse. An exception is printed, and then the
                    // callback is skipped.
                    rc.requestResult(CetSectionCRequest.this);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
