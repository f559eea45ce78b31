/*
 * Keeps the chosen VOA article and its related lists in one lazily created shared instance, and
 * turns them into a SubtitleSum for playback. Callers first fill voaDetailsTemp and
 * lrcDetailsTemp, then call setSubtitleSum. It copies each sentence and its translation into
 * Subtitle entries. changeLanguage later rewrites the lyric entries in place. Because every field
 * is public and shared, a build reads whatever lists were assigned last.
 */
package com.zaldenix.discoverlib.manager;

import com.zaldenix.discoverlib.model.LrcDetail;
import com.zaldenix.discoverlib.model.Voa;
import com.zaldenix.discoverlib.model.VoaDetail;
import com.zaldenix.discoverlib.subtitle.Subtitle;
import com.zaldenix.discoverlib.subtitle.SubtitleSum;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时存放选中的Voa文章的所有信息
 */
public class VoaDataManager {
    /**
     * Created on first use by Instace; there is no reset, so it lives as long as the class.
     */
    private static VoaDataManager instance;

    //临时存放选中的Voa文章
    public Voa voaTemp;
    //临时存放选中Voa文章所在分类下的所有文章
    public List<Voa> voasTemp = new ArrayList<>();
    //临时存放选中Voa中的所有句子
    public List<VoaDetail> voaDetailsTemp = new ArrayList<>();
    //临时存放选中Voa中的所有同步歌词内容，显示语言可通过changeLanguage方法切换
    public List<LrcDetail> lrcDetailsTemp = new ArrayList<>();
    /**
     * Replaced by a new object on each setSubtitleSum call, so anyone holding the old reference
     * keeps the old subtitles.
     */
    public SubtitleSum subtitleSum;

    private VoaDataManager() {

    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized VoaDataManager Instace() {
        if (instance == null)
            instance = new VoaDataManager();
        return instance;
    }

    //设置SubtitleSum
    public void setSubtitleSum(Voa voa) {
        // Copies the article's metadata and resets favorites to false. It then fills subtitles
        // from voaDetailsTemp and lrcs from lrcDetailsTemp, so both lists must already hold this
        // article's data.
        subtitleSum = new SubtitleSum();
        //初始化SubtitleSum
        subtitleSum.voaid = voa.voaid;
        subtitleSum.articleTitle = voa.title;
        subtitleSum.articleDesc = voa.desc;
        subtitleSum.favorites = false;
        subtitleSum.photoUrl = voa.pic;
        subtitleSum.mp3Url = voa.sound;
        // setDetail and setLrc append to these lists, so they must exist before those calls.
        if (subtitleSum.subtitles == null) {
            subtitleSum.subtitles = new ArrayList<>();
            subtitleSum.subtitles.clear();
        }
        if (subtitleSum.lrcs == null) {
            subtitleSum.lrcs = new ArrayList<>();
            subtitleSum.lrcs.clear();
        }

        setDetail();
        setLrc();
    }

    public void setSubtitleSum() {
        // Fills only subtitles. Metadata and lrcs stay as the new SubtitleSum provides them, so
        // changeLanguage is meant for sums built by the other overload.
        subtitleSum = new SubtitleSum();
        if (subtitleSum.subtitles == null) {
            subtitleSum.subtitles = new ArrayList<>();
            subtitleSum.subtitles.clear();
        }
        setDetail();
    }

    /**
     * 在字幕集合中添加数据
     */
    private void setDetail() {
        // A null list leaves the subtitles empty instead of failing.
        if (voaDetailsTemp != null) {
            for (int i = 0; i < voaDetailsTemp.size(); i++) {
                Subtitle st = new Subtitle();
                // The English line and the translation line are joined by a newline, e.g. "Hello."
                // and "你好。" become "Hello.\n你好。".
                st.content = voaDetailsTemp.get(i).sentence + "\n" + voaDetailsTemp.get(i).sentence_cn;
                st.pointInTime = voaDetailsTemp.get(i).startTime;
                subtitleSum.subtitles.add(st);
            }
        }
    }

    /**
     * 在歌词集合中添加数据
     */
    private void setLrc() {
        if (lrcDetailsTemp != null) {
            for (int i = 0; i < lrcDetailsTemp.size(); i++) {
                Subtitle st = new Subtitle();
                st.content = lrcDetailsTemp.get(i).sentence + "\n" + lrcDetailsTemp.get(i).sentence_cn;
                st.pointInTime = lrcDetailsTemp.get(i).startTime;
                subtitleSum.lrcs.add(st);
            }
        }
    }

    //改变切换显示语言
    public void changeLanguage(boolean isOnlyEnglish) {
        // Pairs lrcs with lrcDetailsTemp by index, so both must come from the same setLrc run with
        // equal sizes. The Subtitle objects are changed in place, so current holders of
        // subtitleSum see the new text. Passing false restores the two-line form built by setLrc.
        for (int i = 0; i < lrcDetailsTemp.size(); i++) {
            Subtitle st = subtitleSum.lrcs.get(i);
            if (isOnlyEnglish) {
                st.content = lrcDetailsTemp.get(i).sentence;
            } else {
                st.content = lrcDetailsTemp.get(i).sentence + "\n" + lrcDetailsTemp.get(i).sentence_cn;
            }
        }
    }
}
