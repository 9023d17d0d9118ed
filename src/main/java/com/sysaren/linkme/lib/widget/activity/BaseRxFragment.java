/*
 * Common fragment base; adds nothing to the support Fragment.
 */
package com.sysaren.linkme.lib.widget.activity;

import android.support.v4.app.Fragment;

public class BaseRxFragment extends Fragment {
}
