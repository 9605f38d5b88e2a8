package app.settings;

/** The names the settings stores are kept under. */
public final class ConfigKeys {
    public static final String configKey = "app_config";

    private ConfigKeys() {
    }
}
