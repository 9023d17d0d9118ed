/*
 * Hosts one web page fragment in a fixed container view and decides what it loads from the
 * launching intent. onCreate takes the title and URL from an "ex" map extra when that map carries
 * an ActUrl and a title extra is present, otherwise from a Small routing URI's query or plain
 * intent extras, then adds the fragment built by getFragment, which subclasses override to supply
 * their own fragment type. The nested ActionItemFragment reads those values back from its
 * arguments bundle once its activity is created and loads the URL into the inherited web view.
 * Back presses and activity results go through the fragment found in the container before the
 * activity acts on them.
 */
package com.sysaren.linkme.lib.biswebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.share.ILibShareContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BackAvailable;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.util.HashMap;

import net.wequick.small.Small;

import rx.Subscription;

public class ActionItemActivity extends BasicActivity {
    @Override
    protected void initData() {

    }

    /**
     * Records a back-click tracking action with an OK label through the tracking singleton; both
     * the activity and fragment back paths call it before leaving.
     */
    public static void sendTabChangeBroadcast(Context context) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.CONTENT_CLICK_BACK, DataRecordType.LABEL_OK);

    }

    /**
     * Always builds with showTitle true and fromNews false, whatever those arguments say, and goes
     * through getFragment so a subclass's fragment type is still used.
     */
    protected Fragment getExtFragment(String title, String url, boolean showTitle, boolean fromNews) {

        return getFragment(title, url, true, false);
    }

    @Override
    protected void initComp() {

    }

    @Override
    public void onLeftIconClick(View v) {

    }

    @Override
    public void onLeftSenIconClick(View v) {

    }

    @Override
    protected void initListener() {

    }

    // id of the view that hosts the web fragment
    private int getContainerId(){
        // The same id is used for the lookup, the add, and the back and result routing, so all of
        // them find the same fragment.
        return 1560805383;
    }

    /**
     * Both onCreate branches build through this method, so overriding it changes the fragment type
     * everywhere.
     */
    protected Fragment getFragment(String title, String url, boolean showTitle, boolean fromNews)   {
        return ActionItemFragment.createFragment(title, url, showTitle, fromNews,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has already restored the fragment into this
        // container, so a non-null result means nothing new is added and no duplicate appears.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        HashMap ext = (HashMap) getIntent().getSerializableExtra("ex");
        String title = getIntent().getStringExtra("title");
        String url = null;

        if(null != ext) {
            // A non-empty jumpUrl closes the activity at once, before any fragment is added; e.g.
            // ex = {jumpUrl: "a"} finishes without loading anything.
            if (!TextUtils.isEmpty((CharSequence) ext.get("jumpUrl"))) {
                finish();
                return;
            }
            url = (String) ext.get("ActUrl");

        }

        // The map branch needs a non-empty title extra, a non-empty ActUrl and no restored
        // fragment; e.g. an ex map without ActUrl leaves url null and falls through to the routing
        // URI or extras below.
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url) && null != ext && fragment == null) {
            Fragment fragmentEXT = getExtFragment(title, url, true, false);
            ft.add(getContainerId(), fragmentEXT);
            // commitAllowingStateLoss lets the commit go ahead even if the activity state has
            // already been saved, instead of throwing.
            ft.commitAllowingStateLoss();
            Lg.d("onCreate=======extention" + ext.toString() + "title" + title + "url" + url);
        }else {
            if (fragment == null) {
                String titleRes = "";
                String urlRes = "";

                // A Small routing URI takes precedence over the PARAM_TITLE and PARAM_URL extras;
                // if its title or url query parameter is absent, that value is null.
                if (null != Small.getUri(this)) {

                    titleRes = Small.getUri(this).getQueryParameter("title");
                    urlRes = Small.getUri(this).getQueryParameter("url");

                } else {

                    titleRes = getIntent().getStringExtra(LibBisWebViewConstants.PARAM_TITLE);
                    urlRes = getIntent().getStringExtra(LibBisWebViewConstants.PARAM_URL);

                }

                // showTitle defaults to true and fromNews to false when the extras are missing.
                boolean showTitleRes = getIntent().getBooleanExtra(LibBisWebViewConstants.PARAM_SHOWTITTLE, true);
                boolean fromNews = getIntent().getBooleanExtra(LibBisWebViewConstants.PARAM_FROMNEWS, false);
                // URLs containing thirdParty get FLAG_SECURE, which blocks screenshots and screen
                // recording of the window, except when Environment.isStg() is true.
                if (!(TextUtils.isEmpty(urlRes)) && urlRes.contains("thirdParty")) {
                    if(!Environment.isStg()){
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
                fragment = getFragment(titleRes, urlRes, showTitleRes, fromNews);
                ft.add(getContainerId(), fragment);
                ft.commitAllowingStateLoss();
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Lg.i("ActionItemActivity onActivityResultData,request Code:" + requestCode + ",resultCode:" + resultCode);

        // share request codes
        if (requestCode == 10103 || requestCode == 10104) {
            ILibShareContract.Factory.getSingleInstance().onActivityResultData(requestCode, resultCode, data);
        }
        // Every result, whatever its request code, is then passed on to the fragment in the
        // container if one is present.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Lg.i("actionItemActivity onBackPress!!!");
        // Tracking is recorded on every back press, even one the fragment goes on to consume.
        sendTabChangeBroadcast(this);
        Fragment f = getSupportFragmentManager().findFragmentById(getContainerId());
        // The fragment gets the first chance if it implements BackAvailable; only when it is
        // absent, doesn't implement it, or returns false does the activity set RESULT_OK and run
        // the default back handling.
        if (f == null || !(f instanceof BackAvailable) || !((BackAvailable) f).onBackPressed()) {
            getActivity().setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Web view fragment whose title, URL and header options live in its arguments bundle, so they
     * survive recreation, while the host activity is kept in a plain field.
     */
    public static class ActionItemFragment extends WebViewFragment {
        private boolean showTitle = false;
        /**
         * Set by createFragment and replaced in onAttach by the activity actually attached;
         * subscribe and the subclass use it to reach the host.
         */
        public FragmentActivity mActivity;
        /**
         * Empty until onActivityCreated copies the URL from the arguments.
         */
        private String url = "";

        /**
         * Packs the four values under the shared PARAM keys, the same keys the activity reads from
         * its intent extras.
         */
        protected static Fragment createFragment(String title, String url, boolean showTittle, boolean fromNews, FragmentActivity mActivity) {
            ActionItemFragment f = new ActionItemFragment();
            Bundle bundle = new Bundle();
            f.mActivity = mActivity;
            bundle.putString(LibBisWebViewConstants.PARAM_TITLE, title);
            bundle.putString(LibBisWebViewConstants.PARAM_URL, url);
            bundle.putBoolean(LibBisWebViewConstants.PARAM_SHOWTITTLE, showTittle);
            bundle.putBoolean(LibBisWebViewConstants.PARAM_FROMNEWS, fromNews);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Bundle bundle = getArguments();

            // With no arguments nothing is loaded, and the title, header and tracking steps are
            // skipped.
            if (bundle != null) {
                showTitle = bundle.getBoolean(LibBisWebViewConstants.PARAM_SHOWTITTLE, true);
                setShowWebViewTitle(showTitle);
                String title = bundle.getString(LibBisWebViewConstants.PARAM_TITLE);
                setTitle(title);
                url = bundle.getString(LibBisWebViewConstants.PARAM_URL);

                boolean fromNews = bundle.getBoolean(LibBisWebViewConstants.PARAM_FROMNEWS);
                if (fromNews) {
                    setHeaderRightResource(-9);
                }

                Lg.i("title " + title + "\tshowtitle: " + showTitle + "\t fromNews:" + fromNews + "\t url" + url);
                // The tracking label joins title and URL with a comma, e.g. title "Offer" and url
                // "page" give "Offer,page".
                ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.ACTIONS, title + "," + url);
                mWebView.loadUrl(url);
            }

        }

        @Override
        protected void onLeftBackClick() {
            // Only when the inherited onBackPressed() reports it did not handle the back is
            // tracking recorded and the activity finished with RESULT_OK.
            if (!super.onBackPressed()) {
                sendTabChangeBroadcast(getActivity());
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        @Override
        public void onAttach(Activity activity) {
            // Assigned before super.onAttach so the field points at the real host even when the
            // system recreated the fragment through its no-argument constructor instead of
            // createFragment.
            mActivity = (FragmentActivity) activity;
            super.onAttach(activity);

        }

        @Override
        public void subscribe(Subscription subscription){

            // Subscriptions are handed on only when the host is an ActionItemActivity; otherwise
            // this method does nothing with them.
            if(null != mActivity  &&  mActivity instanceof ActionItemActivity) {
                ActionItemActivity activity = (ActionItemActivity) mActivity;
                activity.subscribe(subscription);
            }
        }

        @Override
        public void onResume() {


            super.onResume();
        }

        @Override
        public void refreshHeader() {
            // The back view is made visible each time the header refreshes.
            UiUtil.setVisibility(headerView.getBackView(), View.VISIBLE);
        }
    }
}
