/*
 * Gives key-value access to a named private SharedPreferences file through one shared instance;
 * each getSharedPreference call wraps the preferences object the Context returns for that name.
 */
package com.sysaren.linkme.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage in the app's SharedPreferences files.
 */
public interface ILibStorageContract {

    ISharedPreference getSharedPreference(Context context, String name);

    class Factory {
        private static final ILibStorageContract INSTANCE = new ILibStorageContract() {
            @Override
            public ISharedPreference getSharedPreference(Context context, String name) {
                final SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                return new ISharedPreference() {
                    @Override
                    public String get(String key, String defValue) {
                        // defValue comes back when the key is absent; reading a key stored with
                        // another type throws ClassCastException.
                        return preferences.getString(key, defValue);
                    }

                    @Override
                    public int get(String key, int defValue) {
                        return preferences.getInt(key, defValue);
                    }

                    @Override
                    public void put(String key, String value) {
                        // apply updates memory at once and writes to disk in the background, so a
                        // read right after put sees the new value.
                        preferences.edit().putString(key, value).apply();
                    }
                };
            }
        };

        public static ILibStorageContract getSingleInstance(Context context) {
            return INSTANCE;
        }
    }
}
