/*
 * Stand-in for the app's traffic module (lib.bisflow: VPN and floating window), which is not
 * rebuilt here: the VPN state is what a run or test puts in Factory.vpnState, and opening the
 * floating window sets Factory.floatingWindowOpen.
 */
package com.sysaren.linkme.lib.bisflow;

import android.app.Activity;

import com.sysaren.linkme.immutable.log.Lg;

public interface ILibFlowContract {

    int getVpnState();

    void openFloatingWindow(Activity activity);

    class Factory {
        /** The VPN's state code; 20009 while it works. */
        public static int vpnState;
        /** Whether the floating window was opened. */
        public static boolean floatingWindowOpen;

        private static final ILibFlowContract INSTANCE = new ILibFlowContract() {
            @Override
            public int getVpnState() {
                return vpnState;
            }

            @Override
            public void openFloatingWindow(Activity activity) {
                Lg.i("floating window opened");
                floatingWindowOpen = true;
            }
        };

        public static ILibFlowContract getInstance() {
            return INSTANCE;
        }
    }
}
