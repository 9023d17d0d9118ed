/*
 * Shared keys and request codes for the web view module; the PARAM keys name both the intent
 * extras the activity reads and the entries in the fragment arguments bundle.
 */
package com.sysaren.linkme.lib.biswebview;

public class LibBisWebViewConstants {

    public static final String ACTION_TYPE = "discover";
    public static final String ACTION_POP = "action_pop";
    public static final String ACTION_POP_FUND = "action_pop_fund";
    public static final String ACTION_FDN = "action_fdn";
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_SHOWTITTLE = "param_showtittle";
    public static final String PARAM_FROMNEWS = "param_fromnews";
    public static final String EXTRA_URL = "url";

    /**
     * Fixed integer request codes, distinct from each other.
     */
    public static final int FILECHOOSER_RESULTCODE = 2003;
    public static final int INPUT_FILE_REQUEST_CODE = 2005;

}
