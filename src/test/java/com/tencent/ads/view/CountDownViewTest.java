/*
 * Builds CountDownView directly under Robolectric and checks it through the texts in its view
 * tree. A plain countdown shows its seconds with two digits along with the skip text, and the skip
 * text can be replaced. The true-view variant counts down to its skippable text and can hide a
 * digit display. Two recursive helpers walk the tree: one gathers the text of every TextView, the
 * other counts LCDDigits views set to GONE.
 */
package com.tencent.ads.view;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {
    /**
     * Depth-first, with each view's text before its children's texts; the tests only use the list
     * with contains, so the order doesn't matter.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void countsDownAndShowsTheSkipText() {
        // Only the last of the eight flags is set, and with that the view starts expanded.
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication(), false, false, false, false, false, false, false, true);
        assertTrue(view.isExpanded());
        // The count is shown zero-padded, so 5 appears as 05.
        view.setCountDownValue(5);
        // The list itself is the failure message, so a miss prints every text the view holds.
        assertTrue(texts(view).toString(), texts(view).contains("05"));
        assertTrue(texts(view).contains(CountDownView.DEFAULT_COUNTDOWN_SKIP));
        view.setSkipTipText("现在可以跳过");
        assertTrue(texts(view).contains("现在可以跳过"));
    }

    @Test
    public void aTrueViewAdCountsToItsCloseButton() {
        // With the seventh flag also set, the view gives the true-view countdown, starting at five
        // seconds.
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication(), false, false, false, false, false, false, true, true);
        // the configured five seconds
        assertTrue(texts(view).contains(String.format(CountDownView.TRUEVIEW_COUNTDOWN_SKIP_FORMAT, 5)));
        view.setSkipTipTrueView(2);
        assertTrue(texts(view).contains(String.format(CountDownView.TRUEVIEW_COUNTDOWN_SKIP_FORMAT, 2)));
        // At 0 the count is replaced by the skippable text.
        view.setSkipTipTrueView(0);
        assertTrue(texts(view).contains(CountDownView.TRUEVIEW_SKIPPABLE_TEXT));
        view.hideCountDownForWK(true);
        // countGone counts only LCDDigits views, so other children that are hidden don't affect
        // the expected 1.
        assertEquals(1, countGone(view));
    }

    private static int countGone(View view) {
        int gone = 0;
        if (view instanceof LCDDigits && view.getVisibility() == View.GONE) {
            gone++;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                gone += countGone(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return gone;
    }
}
