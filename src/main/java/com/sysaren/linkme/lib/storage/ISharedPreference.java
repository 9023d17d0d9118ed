/*
 * Typed reads with defaults and string writes for one preferences file.
 */
package com.sysaren.linkme.lib.storage;

public interface ISharedPreference {

    String get(String key, String defValue);

    int get(String key, int defValue);

    void put(String key, String value);
}
