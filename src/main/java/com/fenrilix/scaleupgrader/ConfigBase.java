package com.fenrilix.scaleupgrader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * General properties configuration file reader.
 *
 */
public abstract class ConfigBase {

    /*
     * General stuff.
     */
    /**
     * Log4j logger instance.
     */
    protected final static Logger mLogger = Logger.getLogger(ConfigBase.class.getName());

    /**
     * The exceptionally simple property list.
     */
    protected final static Map<String, PropertyItem> properties = new HashMap<String, PropertyItem>();

    /**
     * Property item setter/getter interface.
     */
    public interface PropertyItem {
        void setProperty(String value) throws IllegalArgumentException;

        String getProperty() throws IllegalArgumentException;
    }

    /**
     * Property setter.
     *
     * @param key   property key.
     * @param value property value.
     * @throws IllegalArgumentException when property not found.
     */
    public static void setProperty(String key, String value) throws IllegalArgumentException {
        PropertyItem property = properties.get(key);
        if (null == property) {
            String message = "property '" + key + "' not found.";
            mLogger.error(message);
            throw new IllegalArgumentException(message);
        } else {
            property.setProperty(value);
            mLogger.debug("property set: key='" + key + "' value='" + value + "'");
        }
    }

    /**
     * Property getter.
     *
     * @param key property key.
     * @return property value
     * @throws IllegalArgumentException when property not found.
     */
    public static String getProperty(String key) throws IllegalArgumentException {
        String retval;

        PropertyItem property = properties.get(key);
        if (null == property) {
            String message = "property '" + key + "' not found.";
            mLogger.error(message);
            throw new IllegalArgumentException(message);
        } else {
            retval = property.getProperty();
        }
        return retval;
    }

    /**
     * Property getter.
     *
     * @param key property key.
     * @return property value
     * @throws IllegalArgumentException when property not found.
     */
    public static int getPropertyInt(String key) throws IllegalArgumentException {
        String value = getProperty(key);
        return Integer.parseInt(value);
    }

    /**
     * Property getter.
     *
     * @param key property key.
     * @return property value
     * @throws IllegalArgumentException when property not found.
     */
    public static boolean getPropertyBool(String key) throws IllegalArgumentException {
        String value = getProperty(key);
        return Boolean.parseBoolean(value);
    }

    /**
     * Quietly loads the required configuration from the resource bundle.
     *
     * @param resourceBundleFileName name of resource bundle file.
     */
    public static void loadFromBundleCarryOnIfFileMissing(String resourceBundleFileName) {
        try {
            loadFromBundle(resourceBundleFileName);
        } catch (Exception ex) {
            // missing or unreadable file: carry on with the current values
        }
    }

    /**
     * Get current property set.
     *
     * @return array list of property keys.
     */
    public static String[] getPropertyList() {
        return properties.keySet().toArray(new String[properties.size()]);
    }

    /**
     * Bundle loader.
     *
     * @param resourceBundleFileName name of resource bundle file.
     * @throws FileNotFoundException When file does not exist.
     * @throws IOException           When fail to read a nice clean error free file.
     */
    public static void loadFromBundle(String resourceBundleFileName) throws FileNotFoundException, IOException {
        mLogger.debug("Initialising property values");

        Properties props = new Properties();
        try (InputStream in = new FileInputStream(resourceBundleFileName)) {
            props.load(in);
        }
        mLogger.info("loading property file='" + resourceBundleFileName + "'");

        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();

            mLogger.info("read property key='" + key + "' value='" + value + "'");

            setProperty(key, value);
        }
    }
}
