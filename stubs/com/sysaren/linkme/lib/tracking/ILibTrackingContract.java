/*
 * Stand-in for the app's analytics module (lib.tracking) and its collectors, which are not rebuilt
 * here: each record goes to the log and to Factory.records.
 */
package com.sysaren.linkme.lib.tracking;

import android.content.Context;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.entity.DataAction;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ILibTrackingContract {

    DataRecord getDataRecord();

    ZhuGeRecord getZhuGeRecord();

    class DataRecord {
        public void recordAction(DataRecordType.Actions action, String label) {
            Factory.record(action + " " + label);
        }

        public void recordActionKeyValue(DataRecordType.Actions action, String[] keyValues) {
            Factory.record(action + " " + Arrays.toString(keyValues));
        }

        public void recordActionForH5(DataAction action) {
            Factory.record("H5 " + action.actionId + "," + action.processId + "," + action.actionInfo);
        }
    }

    class ZhuGeRecord {
        public void track(Context context, String event) {
            Factory.record("zhuge " + event);
        }

        public void track(Context context, String event, JSONObject properties) {
            Factory.record("zhuge " + event + " " + properties);
        }
    }

    class Factory {
        /** Every record so far, oldest first. */
        public static final List<String> records = new CopyOnWriteArrayList<>();

        private static final DataRecord DATA_RECORD = new DataRecord();
        private static final ZhuGeRecord ZHUGE_RECORD = new ZhuGeRecord();
        private static final ILibTrackingContract INSTANCE = new ILibTrackingContract() {
            @Override
            public DataRecord getDataRecord() {
                return DATA_RECORD;
            }

            @Override
            public ZhuGeRecord getZhuGeRecord() {
                return ZHUGE_RECORD;
            }
        };

        static void record(String record) {
            Lg.i("tracking: " + record);
            records.add(record);
        }

        public static ILibTrackingContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
