/*
 * Loads channel_config.properties once, on first use; an absent key gives an empty string.
 */
package com.almeza.channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the game framework's ConfigHelper: reads the game's config, channel_config.properties.
 */
public class ConfigHelper {
    private static Properties config;

    public static synchronized String getConfig(String key) {
        if (config == null) {
            config = new Properties();
            try (InputStream in = ConfigHelper.class.getResourceAsStream("/channel_config.properties")) {
                config.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return config.getProperty(key, "");
    }

    public static String getChannelID() {
        return getConfig("channel_id");
    }

    public static String getChannelInitUrl() {
        return getConfig("channel_init_url");
    }
}
