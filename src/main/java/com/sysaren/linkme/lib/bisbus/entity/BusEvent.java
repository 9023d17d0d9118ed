/*
 * Bus event identified by an integer id that subscribers read with getId.
 */
package com.sysaren.linkme.lib.bisbus.entity;

public class BusEvent {
    private final int id;

    public BusEvent(int id, Object data) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
