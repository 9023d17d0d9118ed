/*
 * Stand-in for the app's server-config module (lib.biscms), which is not rebuilt here: the config
 * items are what a run or test puts in Factory.items; none by default, so callers' defaults apply.
 */
package com.sysaren.linkme.lib.biscms;

import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface ILibBisCmsContract {

    ConfigConstant.Item getItem(ConfigConstant.Column column);

    /** Whether the switch is on ("1", "true" or "open"); the default when it is not configured. */
    boolean isOpen(ConfigConstant.Column column, boolean defValue);

    class Factory {
        public static final Map<ConfigConstant.Column, ConfigConstant.Item> items = new ConcurrentHashMap<>();

        private static final ILibBisCmsContract INSTANCE = new ILibBisCmsContract() {
            @Override
            public ConfigConstant.Item getItem(ConfigConstant.Column column) {
                return items.get(column);
            }

            @Override
            public boolean isOpen(ConfigConstant.Column column, boolean defValue) {
                ConfigConstant.Item item = items.get(column);
                if (item == null || item.cfgValue == null) {
                    return defValue;
                }
                return "1".equals(item.cfgValue) || "true".equalsIgnoreCase(item.cfgValue)
                        || "open".equalsIgnoreCase(item.cfgValue);
            }
        };

        public static ILibBisCmsContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
