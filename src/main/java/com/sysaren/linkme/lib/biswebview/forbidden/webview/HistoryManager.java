/*
 * Keeps a list of steps alongside the pages loaded in an AppWebView, so that going back can pass
 * over pages marked as skipped. addStep adds a step unless the URL equals the web view's current
 * history item. Each step's backOffset counts back over the run of skipped steps just before it.
 * Callers reach the newest step through getLastStep to mark it, and removeLastSteps trims steps
 * from the end.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.biswebview.AppWebView;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
    private AppWebView webView;
    private List<HistoryStep> steps = new ArrayList<>();
    private List<HistoryStep> backup = new ArrayList<>();

    public HistoryManager(AppWebView webView) {
        this.webView = webView;
    }

    public HistoryStep getLastStep() {
        int size = steps.size();
        if (size > 0) {
            return steps.get(size - 1);
        }
        return null;
    }

    /**
     * Keeps only the first size minus |skipAddPageCount| steps, so -2 and 2 trim the same amount:
     * 5 steps leave 3. A count at or above the size leaves the list empty because the loop never
     * runs. The steps are copied to backup first because steps is cleared before it is refilled.
     */
    public synchronized void removeLastSteps(int skipAddPageCount) {
        skipAddPageCount = Math.abs(skipAddPageCount);
        backup.clear();
        backup.addAll(steps);
        int size = steps.size();
        steps.clear();
        for (int i = 0; i < (size - skipAddPageCount); i++) {
            steps.add(backup.get(i));
        }
        Lg.i( "WebView history list size after call removeMarkItem : " + steps.size());

        logSteps();
    }

    public void addStep(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        int size;

        WebBackForwardList list = null;
        try {
            // A failure here is only logged. With no list the duplicate check is skipped and the
            // step is still added.
            list = webView.copyBackForwardList();
        } catch (Exception e) {
            Lg.e("Exception", e);
        }
        WebHistoryItem currentItem = null;
        if (list != null) {
            currentItem = list.getCurrentItem();
            // 如果Current item 已存在则本次忽略
            if (currentItem != null) {
                // A URL equal to the current item is already in the web view's history, so no
                // second step is recorded.
                if (url.equals(currentItem.getUrl())) {
                    return;
                }
            }
        }

        HistoryStep step = new HistoryStep();
        step.skipped = false;
        // The offset starts at -1 (the previous page) and moves one further back for each skipped
        // step at the end. For example, steps [A, B skipped, C skipped] give the new step at index
        // 3 a backOffset of -3, which lands on A at index 0.
        step.backOffset = -1;
        size = steps.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                if (steps.get(i).skipped) {
                    step.backOffset--;
                } else {
                    break;
                }
            }
        }
        steps.add(step);

        Lg.i("WebView history list size after call addStep : " + steps.size());
    }

    public void logSteps() {
        int size = steps.size();
        if (size >= 0) {
            for (int i = 0; i < size; i++) {
                Lg.i("第" + (i + 1) + "个页面是否跳过: " + steps.get(i).skipped +
                        "返回时往回跳: " + steps.get(i).backOffset);
            }
        }
    }


    /**
     * This is an inner, non-static class, so each instance belongs to a HistoryManager. skipped is
     * set by callers after addStep, which always creates the step unskipped.
     */
    public class HistoryStep {
        public boolean skipped;
        public int backOffset; //相对于自身索引的。比如页面索引号是 7，返回时要跳到 5，backOffset 就是 -2
    }
}
