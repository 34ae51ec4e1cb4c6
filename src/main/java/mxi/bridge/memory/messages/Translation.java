/*
 * Loads message translations from resource bundles into string maps. A static initializer fills
 * one shared map from the main bundle and then from an optional custom bundle for the default
 * locale, so custom entries replace main entries that have the same key. get looks keys up in that
 * shared map, and the getTranslations overloads either reuse it or read a bundle into a new or
 * caller-supplied map through getTranslationInternal.
 */
package mxi.bridge.memory.messages;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Translation {

    private static final Logger mLogger = Logger.getLogger(Translation.class.getName());
    private static final String MAIN_RESOURCE_NAME = "MXiMessages";
    private static final String CUSTOM_RESOURCE_NAME = "CustomMXiMessages";
    private static final HashMap<String, String> map = new HashMap<String, String>();

    static {
        try {
            getTranslationInternal(map, MAIN_RESOURCE_NAME, Locale.getDefault());
        } catch (MissingResourceException ex) {
            // A missing main bundle only logs, leaving the shared map empty or holding custom
            // entries alone, so get falls back to returning keys.
            mLogger.error("Cannot load MXiMessages.properties");
        }

        try {
            getTranslationInternal(map, CUSTOM_RESOURCE_NAME, Locale.getDefault());

        } catch (MissingResourceException ex) {
            // custom messages are optional
        }
    }

    public static Map<String, String> getTranslations() {
        return map;
    }
    
    private static void getTranslations(Map<String, String> translations){
        translations.putAll(map);
    }

    public static String get(String translationKey) {

        String translation = map.get(translationKey);

        if (null == translation) {
            mLogger.error("missing translation key = '" + translationKey + "'");
            // An unknown key comes back as the key itself, e.g. get("foo") returns "foo", so
            // callers always receive a non-null string for a non-null key.
            translation = translationKey;
        }

        return translation;
    }

    public static Map<String, String> getTranslations(String module) {
        return getTranslations(module, Locale.getDefault());
    }

    public static Map<String, String> getTranslations(String module, Locale locale) {

        // Only the main bundle with the default locale reuses the shared map, which also holds
        // custom overrides; any other module or locale triggers a fresh bundle read.
        if (MAIN_RESOURCE_NAME.equals(module) && Locale.getDefault().equals(locale)) {
            return getTranslations();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        getTranslationInternal(map, module, locale);
        return map;
    }

    public static void getTranslations(Map<String,String> map, String module) {
        getTranslations(map, module, Locale.getDefault());
    }

    public static void getTranslations(Map<String,String> map, String module, Locale locale) {

        if (MAIN_RESOURCE_NAME.equals(module) && Locale.getDefault().equals(locale)) {
            getTranslations(map);
            return;
        }

        getTranslationInternal(map, module, locale);
    }

    private static void getTranslationInternal(Map<String, String> map, String resource, Locale locale) {

        Charset iso8859 = Charset.forName("ISO-8859-1");
        Charset utf8 = Charset.forName("UTF-8");

        // Throws MissingResourceException when no bundle is found; outside the static initializer
        // this reaches the caller of getTranslations.
        ResourceBundle bundle = ResourceBundle.getBundle(resource, locale);
        Enumeration<String> e = bundle.getKeys();

        while (e.hasMoreElements()) {

            String name = e.nextElement();
            String value = bundle.getString(name);

            // Change value encoding from ISO8859_1 to UTF8
            value = new String(value.getBytes(iso8859), utf8);
            mLogger.trace(resource + ".properties (" + name + ") = (" + value + ")");
            map.put(name, value);
        }
    }
}
