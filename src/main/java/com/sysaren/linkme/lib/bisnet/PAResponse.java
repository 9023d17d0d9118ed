package com.sysaren.linkme.lib.bisnet;

/**
 * Base of the JSON answers of the app's API.
 */
public class PAResponse {
}
