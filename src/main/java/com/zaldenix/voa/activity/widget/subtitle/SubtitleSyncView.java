/*
 * A subtitle sync view that builds one TextPage per ChEnSubtitle and passes a text-selection
 * callback into each page. setTpstcb stores the callback. settingUnitView gives it to each page
 * for word selection and reports a long press on a page by its index through selectParagraph.
 * setSubtitleShowMode pushes one mode onto the subtitles held in the inherited mSubtitles.
 */
package com.zaldenix.voa.activity.widget.subtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaldenix.subtitlesyncview.SubtitleSynGenericView;

public class SubtitleSyncView extends SubtitleSynGenericView<TextPage, ChEnSubtitle> {
    private TextPageSelectTextCallBack tpstcb;

    public SubtitleSyncView(Context context) {
        super(context);
    }

    public SubtitleSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleSyncView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    /**
     * Call this before the unit views are set up, because settingUnitView hands the callback to a
     * TextPage only if it is already set. The long-click listener reads the field at press time,
     * so a later value still reaches selectParagraph.
     */
    public void setTpstcb(TextPageSelectTextCallBack tpstcb) {
        this.tpstcb = tpstcb;
    }

    /**
     * Applies the given display mode to every subtitle.
     */
    public void setSubtitleShowMode(int mode) {
        // No subtitles yet (still loading, or the fetch failed): nothing to change.
        if (mSubtitles == null) {
            return;
        }
        for (ChEnSubtitle sub : mSubtitles) {
            sub.setMode(mode);
        }
    }

    /**
     * 0 while no subtitles are set, so the previous / next sentence buttons do nothing then.
     */
    @Override
    public int getSubtitleCount() {
        return mSubtitles == null ? 0 : super.getSubtitleCount();
    }

    @Override
    protected TextPage buildUnitView(Context context) {
        return new TextPage(context);
    }

    @Override
    protected void settingUnitView(TextPage unitview, final int index) {
        if (tpstcb != null) {
            unitview.setTextpageSelectTextCallBack(tpstcb);
        }
        // Returning true consumes the long press even when no callback is set, so no click
        // handling follows it.
        unitview.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (tpstcb != null) {
                    tpstcb.selectParagraph(index);
                }
                return true;
            }
        });
    }

}
