/*
 * Customer-care variant of the web page activity that, instead of closing on back, sends its task
 * to the background and finishes itself three minutes later unless it is brought forward again. It
 * reuses the parent's onCreate, whose calls to getFragment and getExtFragment dispatch here and
 * create a CustomerCareFragment. A Handler created in onCreate carries the delayed finish;
 * onNewIntent and onDestroy clear it, while the fragment's own back button feeds the same schedule
 * and certain bus events close the activity directly.
 */
package com.sysaren.linkme.lib.biswebview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.ToastUtil;

import rx.Subscription;

public class CustomerCareActivity extends ActionItemActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate already adds the fragment through the overridden getFragment; the handler
        // is created after it, so a scheduleFinish call before this point would post nothing.
        super.onCreate(savedInstanceState);
        navigationBar.hidden();
        timeoutHandler = new Handler();
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.SETTING_CUSTOMER_CARE_SHOW,"");
    }

    @Override
    protected Fragment getExtFragment(String title, String url, boolean showTitle, boolean fromNews) {
        return getFragment(title, url, true, false);
    }

    @Override
    protected Fragment getFragment(String title, String url, boolean showTitle, boolean fromNews) {
        return CustomerCareFragment.createFragment2(title, url, showTitle, fromNews,this);
    }

    @Override
    public void onBackPressed() {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.SETTING_CUSTOMER_CARE_CLICK_BACK,"");
        // Back never finishes directly here: moveTaskToBack(true) backgrounds the whole task and
        // the finish is deferred.
        moveTaskToBack(true);
        scheduleFinish();
    }

    /**
     * Null until onCreate runs; every pending finish is posted on it, so one
     * removeCallbacksAndMessages(null) cancels them all.
     */
    private Handler timeoutHandler;
    private void scheduleFinish(){
        ToastUtil.toast(this,"\u79bb\u5f00\u540e\uff0c\u5ba2\u670d\u98753\u5206\u949f\u5185\u6709\u6548");
        if(timeoutHandler != null) {
            // The delay is 1000*60*3 = 180000 ms; each back press posts another runnable, so
            // several can be pending at once.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isFinishing check keeps an activity that is already closing from being
                    // finished a second time.
                    if(!isFinishing()) {
                        Lg.d(TAG + "moveTaskToBack timer finish");
                        finish();
                    }
                }
            }, 1000*60*3);
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Bringing the activity back through a new intent cancels any pending finish, so returning
        // within three minutes keeps the page alive.
        if(null != timeoutHandler){
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.SETTING_CUSTOMER_CARE_SHOW,"");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops a queued runnable from calling finish on a destroyed
        // activity.
        if(null != timeoutHandler){
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps the parent's loading and changes only back handling, bus events and subscription
     * routing.
     */
    public static class CustomerCareFragment extends ActionItemFragment {
        /**
         * Builds the same arguments bundle as createFragment but instantiates this subclass.
         */
        protected static Fragment createFragment2(String title, String url, boolean showTittle, boolean fromNews, FragmentActivity mActivity) {
            CustomerCareFragment f = new CustomerCareFragment();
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
        protected void onLeftBackClick() {
            ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.SETTING_CUSTOMER_CARE_CLICK_BACK,"");
            // Backgrounds the task without first offering the back to the web view as the parent
            // does; the finish is scheduled only if the host is a CustomerCareActivity.
            mActivity.moveTaskToBack(true);
            if(mActivity instanceof CustomerCareActivity) {
                ((CustomerCareActivity)mActivity).scheduleFinish();
            }
        }

        @Override
        protected void onBusEvent(BusEvent event) {
            // Bus events with id 23 or 45 close the host activity; a null event or any other id is
            // ignored.
            if(event!=null&&(
                    (event.getId()== 23)
                    ||(event.getId() == 45)
            )){
                if(mActivity!=null&&!mActivity.isFinishing()){
                    mActivity.finish();
                }
            }
        }


        @Override
        public void subscribe(Subscription subscription){

            // Only a CustomerCareActivity host receives the subscription here, a narrower check
            // than the parent's.
            if(null != mActivity  &&  mActivity instanceof CustomerCareActivity) {
                CustomerCareActivity activity = (CustomerCareActivity) mActivity;
                activity.subscribe(subscription);
            }
        }
    }

}
