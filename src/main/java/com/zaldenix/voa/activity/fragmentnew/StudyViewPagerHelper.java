/*
 * Builds the six study pages in a fixed order: info, word, audio, read-evaluate, test and comment.
 * Each call creates new fragment instances, and a fragment's list index is its position in the
 * pager, so changing the order also moves pages.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class StudyViewPagerHelper {

    public static List<Fragment> buildFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        Fragment infoFragment, wordFragment, audioFragment, readFragment, testFragment, commentFragment;

        infoFragment = StudyInfoFragment.newInstance();
        wordFragment = StudyWordFragment.newInstance();
        audioFragment = StudyAudioFragment.newInstance();
        readFragment = StudyReadEvaluateFragment.newInstance();
        testFragment = StudyVoaTestFragment.newInstance();
        commentFragment = StudyCommentFragment.newInstance();

        fragments.add(infoFragment);
        fragments.add(wordFragment);
        fragments.add(audioFragment);
        fragments.add(readFragment);
        fragments.add(testFragment);
        fragments.add(commentFragment);

        return fragments;
    }

}
