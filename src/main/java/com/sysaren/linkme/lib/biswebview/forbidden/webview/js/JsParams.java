/*
 * Collects ordered key/value pairs for a JavaScript callback and serializes them to JSON with
 * Gson.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.js;

import com.google.gson.Gson;
import com.sysaren.linkme.immutable.log.Lg;

import java.util.LinkedHashMap;

public class JsParams extends LinkedHashMap<String, Object> {
    /**
     * The first value for a key wins, and null is stored as the string "null". Returns this so
     * calls can be chained.
     */
    public JsParams addParam(String key, Object value) {
        if (!this.containsKey(key)) {
            this.put(key, value == null ? "null" : value);
        }
        return this;
    }

    public String toJsonString() {
        String json = new Gson().toJson(this);
        Lg.i("JsonObject = " + json);
        return json;
    }
}
