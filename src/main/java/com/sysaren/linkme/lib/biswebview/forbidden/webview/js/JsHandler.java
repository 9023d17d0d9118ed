/*
 * Declares an empty interface with no members.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js;

public interface JsHandler {
}
