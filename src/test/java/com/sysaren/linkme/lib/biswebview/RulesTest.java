/*
 * Checks the helpers the page screen relies on: HistoryManager's step list, the host and
 * white-list checks, callback url building, and how ShareWordListRequest reports results to its
 * listener. Only the history test opens a screen, and only to get a WebView. The request test uses
 * the base class's ApiServer and stops it partway through.
 */
package com.sysaren.linkme.lib.biswebview;

import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.HistoryManager;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.WebViewHelper;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.JsParams;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.UrlWhiteList;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.share.ShareWordListRequest;
import com.sysaren.linkme.lib.biswebview.forbidden.webview.js.share.ShareWordListResponse;
import com.sysaren.linkme.lib.net.BaseStatus;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: history steps, trust, callback urls, request failures. */
public class RulesTest extends PageTestBase {

    @Test
    public void historyStepsSkipMarkedPagesOnTheWayBack() {
        open(PAGE);
        HistoryManager history = new HistoryManager(webView);
        // An empty url adds no step.
        history.addStep("");
        assertNull(history.getLastStep());
        history.addStep("https://portal.example/1");
        history.addStep("https://portal.example/2");
        // With two steps, the last one goes back by -1. Once that step is marked skipped, the next
        // step's offset becomes -2, which jumps over it.
        assertEquals(-1, history.getLastStep().backOffset);
        history.getLastStep().skipped = true;
        history.addStep("https://portal.example/3");
        assertEquals(-2, history.getLastStep().backOffset);
        // Removing two steps leaves step 1, which is not skipped; removing one more empties the
        // list.
        history.removeLastSteps(-2);
        assertFalse(history.getLastStep().skipped);
        history.removeLastSteps(-1);
        assertNull(history.getLastStep());

        // A url equal to the WebView's current history entry is not recorded as a new step.
        web().pushEntryToHistory("https://portal.example/current");
        history.addStep("https://portal.example/current");
        assertNull("the current page is no new step", history.getLastStep());
    }

    @Test
    public void ownDomainsTrustedHostsAndTheWhiteList() {
        // A trusted host with an extra suffix fails, and a trusted name in the query does not make
        // a url own-domain. Null and empty input give false.
        assertTrue(WebViewHelper.isTrustedHost("portal.example"));
        assertFalse(WebViewHelper.isTrustedHost("portal.example.evil.test"));
        assertFalse(WebViewHelper.isTrustedHost(null));
        assertTrue(WebViewHelper.isOwnDomain("https://api.example/op/rest"));
        assertFalse(WebViewHelper.isOwnDomain("https://evil.test/?next=portal.example"));
        assertFalse(WebViewHelper.isOwnDomain(""));

        assertFalse(UrlWhiteList.isInWhiteList("https://partner.test/a"));
        // The white list is a "|"-separated list of hosts from CMS config. Matching is on the
        // exact host, so a subdomain of a listed host is rejected.
        ILibBisCmsContract.Factory.items.put(ConfigConstant.Column.COMMON_WHITE_LIST, new ConfigConstant.Item("a.test|partner.test", null));
        assertTrue(UrlWhiteList.isInWhiteList("https://partner.test/a"));
        assertFalse(UrlWhiteList.isInWhiteList("https://sub.partner.test/a"));
        assertFalse(UrlWhiteList.isInWhiteList(null));
    }

    @Test
    public void callbackUrlsCarryTypeValueAndCallId() {
        // A repeated key keeps its first value, and a null value is written as the string "null".
        // With an empty call id no third argument appears; "c9" is added as a quoted third
        // argument.
        JsParams params = new JsParams().addParam("a", "1").addParam("a", "2").addParam("b", null);
        assertEquals("javascript:_onNativeResponse(\"m\",'{\"a\":\"1\",\"b\":\"null\"}')",
                WebViewHelper.buildCallbackUrl("m", params, ""));
        assertEquals("javascript:_onNativeResponse(\"m\",\"text\",\"c9\")", WebViewHelper.buildCallbackUrl("m", "text", "c9"));
        // A notify callback carries only the event name; a process callback carries only the call
        // id.
        assertEquals("javascript:_onNativeNotify(\"onAppRestart\")",
                WebViewHelper.buildCallbackUrl(WebViewHelper.CallbackType._onNativeNotify, "onAppRestart", null, null));
        assertEquals("javascript:_onNativeProcess(\"c9\")",
                WebViewHelper.buildCallbackUrl(WebViewHelper.CallbackType._onNativeProcess, null, null, "c9"));
    }

    @Test
    public void requestsReportFailuresWithTheirCause() {
        // One-element arrays let the listener lambda store its arguments for the assertions below.
        BaseStatus[] status = new BaseStatus[1];
        ShareWordListResponse[] response = new ShareWordListResponse[1];
        ShareWordListRequest request = new ShareWordListRequest((s, r) -> {
            status[0] = s;
            response[0] = r;
        });
        request.groupId = "flow";
        request.exec();
        assertTrue(status[0].isSuccessful());
        assertEquals("Free traffic for you", response[0].data.list.get(0).shareTitle);

        // With the server stopped, the same request fails: the status carries an IOException and
        // the listener gets a null response.
        api.stop();
        request.exec();
        assertFalse(status[0].isSuccessful());
        assertTrue(status[0].getThrowable() instanceof IOException);
        assertNull(response[0]);
    }
}
