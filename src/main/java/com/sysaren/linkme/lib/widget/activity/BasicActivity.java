/*
 * Screen base that builds its layout in onCreate and then calls initData, initComp and
 * initListener in that order, so subclasses can use navigationBar and the content container from
 * initData on. Back and close clicks in the bar go to the abstract onLeftIconClick and
 * onLeftSenIconClick.
 */
package com.sysaren.linkme.lib.widget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sysaren.linkme.lib.widget.NavBar;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen base: its navigation bar (hidden until a subclass shows it) above the content container,
 * and the subscriptions it keeps until onDestroy.
 */
public abstract class BasicActivity extends FragmentActivity {
    /** Id of the container that hosts the screen's fragment. */
    private static final int CONTAINER_ID = 1560805383;

    /**
     * Simple name of the runtime subclass, not BasicActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    protected NavBar navigationBar;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navigationBar = new NavBar(this);
        navigationBar.setVisibility(View.GONE);
        navigationBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftIconClick(v);
            }
        });
        navigationBar.getmBtnLeftClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftSenIconClick(v);
            }
        });
        root.addView(navigationBar);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        // Height 0 with weight 1 makes the container fill everything below the bar.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        initData();
        initComp();
        initListener();
    }

    protected abstract void initData();

    protected abstract void initComp();

    protected abstract void initListener();

    public abstract void onLeftIconClick(View v);

    public abstract void onLeftSenIconClick(View v);

    public Activity getActivity() {
        return this;
    }

    public void subscribe(Subscription subscription) {
        // Added subscriptions are unsubscribed together in onDestroy; RxJava unsubscribes anything
        // added after that at once.
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so no subscription outlives the activity's teardown.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
