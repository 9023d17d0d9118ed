/*
 * Page navigation entry point: the shared instance creates a new PageJumper on every call, so
 * extras and flags never carry over between jumps.
 */
package com.sysaren.linkme.lib.bisnav;

/**
 * Page navigation of the app.
 */
public interface ILibBisNavContract {

    PageJumper newPageJumper();

    class Factory {
        private static final ILibBisNavContract INSTANCE = new ILibBisNavContract() {
            @Override
            public PageJumper newPageJumper() {
                return new PageJumper();
            }
        };

        public static ILibBisNavContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
