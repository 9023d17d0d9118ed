/*
 * Stand-in for the app's location module (lib.location), a device service not rebuilt here: the
 * current location is whatever a run or test puts in Factory.current; none by default.
 */
package com.sysaren.linkme.lib.location;

import com.sysaren.linkme.lib.location.entity.Location;

public interface ILibLocationContract {

    Location getCurrentLocation();

    class Factory {
        /** The device's current location; null while none is known. */
        public static Location current;

        private static final ILibLocationContract INSTANCE = new ILibLocationContract() {
            @Override
            public Location getCurrentLocation() {
                return current;
            }
        };

        public static ILibLocationContract getInstance() {
            return INSTANCE;
        }
    }
}
