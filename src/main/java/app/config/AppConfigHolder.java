/*
 * Holds one ConfigStore per instance, built from ConfigKeys.configKey.
 */
package app.config;

import app.settings.ConfigKeys;
import app.settings.ConfigStore;

public final class AppConfigHolder {
    private final ConfigStore store = new ConfigStore(ConfigKeys.configKey);
}
