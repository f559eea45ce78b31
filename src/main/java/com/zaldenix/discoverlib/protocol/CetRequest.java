/*
 * Parses an exam XML response into three lists: test questions, transcript sentences and
 * explanations. The listener walks the pull parser one event at a time. A section start tag sets
 * rowType, each row start creates a fresh object of that section's kind, each field tag fills it
 * from the next text event, and each row end appends it to the matching list. Test rows also build
 * audio URLs from a directory made of the exam type and the testTime text. At document end the
 * callback receives this request, and its public lists hold the results.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.CetAnswer;
import com.zaldenix.discoverlib.model.CetExplain;
import com.zaldenix.discoverlib.model.CetText;
import com.zaldenix.discoverlib.network.BaseXmlRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * description:CET试题、原文及解析的数据解析
 */
public class CetRequest extends BaseXmlRequest {

    /**
     * Results are read through these public fields once the callback fires; they are allocated
     * when parsing starts.
     */
    public ArrayList<CetAnswer> answerList;
    public ArrayList<CetExplain> explainList;
    public ArrayList<CetText> textList;
    /**
     * The exam type becomes a path segment of the audio directory.
     */
    public int type;
    /**
     * Current section: -1 outside any section, 1 for testData, 2 for textData, 3 for explainData.
     * Row and field tags are ignored while it is -1.
     */
    private int rowType = -1;
    /**
     * The audio directory, separate from the constructor's url parameter, which only goes to
     * super. It stays unassigned until a testTime tag is read.
     */
    String url;
    String year;
    /**
     * The row objects being filled: each row start replaces one, and the matching row end appends
     * it.
     */
    CetAnswer cetAnswer;
    CetExplain cetExplain;
    CetText cetText;


    /**
     * The constructor only registers the listener; all parsing happens when the response arrives.
     */
    public CetRequest(String url, final int type, final RequestCallBack rc) {
        super(url);
        this.type = type;
        this.setResListener(new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                try {
                    // Parsing starts from wherever the parser currently stands.
                    int evenType = response.getEventType();
                    while (evenType != XmlPullParser.END_DOCUMENT) {
                        switch (evenType) {
                            case XmlPullParser.START_DOCUMENT:
                                // The lists are created only here, so the parser must arrive at
                                // the document start, or the row-end appends would find no list.
                                answerList = new ArrayList<>();
                                explainList = new ArrayList<>();
                                textList = new ArrayList<>();
                                break;
                            case XmlPullParser.START_TAG:
                                String nodeName = response.getName();
                                if ("testData".equals(nodeName)) {
                                    rowType = 1;
                                } else if ("textData".equals(nodeName)) {
                                    rowType = 2;
                                } else if ("explainData".equals(nodeName)) {
                                    rowType = 3;
                                } else if ("row".equals(nodeName)) {
                                    // A row outside any known section creates nothing.
                                    switch (rowType) {
                                        case 1:
                                            cetAnswer = new CetAnswer();
                                            break;
                                        case 2:
                                            cetText = new CetText();
                                            break;
                                        case 3:
                                            cetExplain = new CetExplain();
                                            break;
                                    }
                                } else {
                                    switch (rowType) {
                                        case 1:
                                            if ("answer1".equals(response.getName())) {
                                                // Each field handler advances once to the text event
                                                // and reads it. The loop's own next() then lands on
                                                // the field's end tag, which the END_TAG branch
                                                // ignores.
                                                evenType = response.next();
                                                cetAnswer.a1 = response.getText();
                                            } else if ("answer2".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.a2 = response.getText();
                                            } else if ("answer3".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.a3 = response.getText();
                                            } else if ("answer4".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.a4 = response.getText();
                                            } else if ("number".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.id = response.getText();
                                                // The current directory is read at this moment. With
                                                // type 4 and testTime 2016, number 3 gives the audio
                                                // host plus "4/2016/Q3.mp3". For that prefix,
                                                // testTime must come earlier in the document.
                                                cetAnswer.qsound = CetRequest.this.url + "Q" + cetAnswer.id + ".mp3";
                                            } else if ("question".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.question = response.getText();
                                            } else if ("answer".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.rightAnswer = response.getText();
                                            } else if ("sound".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.sound = response.getText();
                                                // The tag holds a file name relative to the
                                                // directory, e.g. "a.mp3" becomes the audio host
                                                // plus "4/2016/a.mp3".
                                                cetAnswer.sound = CetRequest.this.url + cetAnswer.sound;
                                            } else if ("flg".equals(response.getName())) {
                                                evenType = response.next();
                                                cetAnswer.flag = response.getText();
                                            } else if ("testTime".equals(response.getName())) {
                                                evenType = response.next();
                                                year = response.getText();
                                                // Rebuilt at each testTime. Later number and sound
                                                // tags use the new directory, while values already
                                                // built keep their old prefix.
                                                CetRequest.this.url = "http://cetaudio.example/" + type + "/" + year + "/";
                                            }
                                            // Runs for every field tag in a test row. A field before
                                            // the block's first row, such as testTime, has no
                                            // cetAnswer yet.
                                            if (cetAnswer != null)
                                                cetAnswer.yourAnswer = "";
                                            break;
                                        case 2:
                                            if ("number".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.id = response.getText();
                                            } else if ("indexNumber".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.index = response.getText();
                                            } else if ("timing".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.time = response.getText();
                                            } else if ("sentence".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.sentence = response.getText();
                                            } else if ("sex".equals(response.getName())) {
                                                evenType = response.next();
                                                cetText.sex = response.getText();
                                            }
                                            break;
                                        case 3:
                                            // The explanation tags are capitalised and equals is
                                            // case-sensitive, so a lowercase "number" in these
                                            // rows is not read.
                                            if ("Explains".equals(response.getName())) {
                                                evenType = response.next();
                                                cetExplain.explain = response.getText();
                                            } else if ("Number".equals(response.getName())) {
                                                evenType = response.next();
                                                cetExplain.id = response.getText();
                                            } else if ("Keys".equals(response.getName())) {
                                                evenType = response.next();
                                                cetExplain.keys = response.getText();
                                            } else if ("Knowledges".equals(response.getName())) {
                                                evenType = response.next();
                                                cetExplain.knowledge = response.getText();
                                            }
                                            break;

                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // Leaving a section resets rowType, so rows after it are not
                                // appended to any list.
                                if (response.getName().equals("testData")) {
                                    rowType = -1;
                                } else if (response.getName().equals("textData")) {
                                    rowType = -1;
                                } else if (response.getName().equals("explainData")) {
                                    rowType = -1;
                                } else if (response.getName().equals("row")) {
                                    // rowType still names the enclosing section here, which picks
                                    // the list for the finished row.
                                    switch (rowType) {
                                        case 1:
                                            answerList.add(cetAnswer);
                                            break;
                                        case 2:
                                            textList.add(cetText);
                                            break;
                                        case 3:
                                            explainList.add(cetExplain);
                                            break;
                                    }
                                }
                                break;
                        }
                        // Advances to the next event; the loop stops at END_DOCUMENT.
                        evenType = response.next();
                    }
                    // The callback is reached only after a full parse. If either exception is
                    // thrown, the loop stops and requestResult is never called.
                    rc.requestResult(CetRequest.this);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                }
            }
        });
    }
}
