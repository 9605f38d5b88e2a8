package app.config;

import static org.junit.Assert.assertEquals;

import app.settings.ConfigKeys;
import app.settings.ConfigStore;

import java.lang.reflect.Field;

import org.junit.Test;

public class AppConfigHolderTest {

    @Test
    public void buildsItsStoreUnderTheSharedKey() throws Exception {
        Field store = AppConfigHolder.class.getDeclaredField("store");
        store.setAccessible(true);
        Field name = ConfigStore.class.getDeclaredField("name");
        name.setAccessible(true);
        assertEquals(ConfigKeys.configKey, name.get(store.get(new AppConfigHolder())));
    }
}
