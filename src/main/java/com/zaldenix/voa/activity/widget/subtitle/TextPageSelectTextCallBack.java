package com.zaldenix.voa.activity.widget.subtitle;

/**
 * Callback of a {@link TextPage}: a word picked in the text, or a whole line (paragraph) chosen.
 */
public interface TextPageSelectTextCallBack {
    /**
     * @param selectText the text picked by the user (a word, or the run of characters around the tap)
     */
    void selectTextEvent(String selectText);

    /**
     * @param paragraph index of the chosen line
     */
    void selectParagraph(int paragraph);
}
