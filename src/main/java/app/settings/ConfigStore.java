package app.settings;

/**
 * The app's store of settings under one name; app/config/AppConfigHolder builds one from
 * ConfigKeys.configKey.
 */
public final class ConfigStore {
    final String name;

    public ConfigStore(String name) {
        this.name = name;
    }
}
