/* Part of the analytics stand-in (lib.tracking): one action a page records. */
package com.sysaren.linkme.lib.tracking.entity;

public class DataAction {
    public int actionId;
    public int processId;
    public String actionInfo;

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public void setActionInfo(String actionInfo) {
        this.actionInfo = actionInfo;
    }
}
