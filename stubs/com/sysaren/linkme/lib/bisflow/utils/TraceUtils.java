/* Part of the traffic module stand-in (lib.bisflow): records go to the tracking stand-in. */
package com.sysaren.linkme.lib.bisflow.utils;

import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

public class TraceUtils {

    public static void recordMultiKeyValue(DataRecordType.Actions action, String[] keyValues) {
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(action, keyValues);
    }
}
