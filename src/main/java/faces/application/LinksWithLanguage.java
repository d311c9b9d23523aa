/*
 * Picks language-specific page addresses from the device locale: Russian and Ukrainian locales get
 * the Russian pages, and every other language gets the English ones. The locale is read on each
 * call, so a language change takes effect without a restart.
 */
package faces.application;

import java.util.Locale;

public class LinksWithLanguage {
    /**
     * The returned address ends in ?id=, leaving the identifier to be appended.
     */
    static String getSimilarUriString() {
        String uriURL;
        String device_language = Locale.getDefault().getLanguage();
        // getLanguage gives the two-letter code, for example uk for Ukrainian, which shares the
        // Russian link.
        switch (device_language) {
            case "ru":
                //ссылка для русскоязычных пользователей
                uriURL = "https://db-host.example/api_ru.php?id=";
                break;
            case "uk":
                uriURL = "https://db-host.example/api_ru.php?id=";
                break;
            default:
                //ссылка для англоязычных пользователей
                uriURL = "https://db-host.example/api_en.php?id=";
                break;
        }
        // The faces.lookupHost setting points the lookup at another host.
        return uriURL.replace("https://db-host.example", System.getProperty("faces.lookupHost", "https://db-host.example"));
    }

    /**
     * Address of the confidentiality page; unlike the lookup address, its host cannot be
     * overridden.
     */
    static String getConfidentiallyUriString() {
        String uriURL;
        String device_language = Locale.getDefault().getLanguage();
        switch (device_language) {
            case "ru":
                //ссылка для русскоязычных пользователей
                uriURL = "http://app-host.example/mob/ru/confidentially.html";
                break;
            case "uk":
                uriURL = "http://app-host.example/mob/ru/confidentially.html";
                break;
            default:
                //ссылка для англоязычных пользователей
                uriURL = "http://app-host.example/mob/en/confidentially.html";
                break;
        }
        return uriURL;
    }

    /**
     * Address of the support page, chosen by the same locale rule and likewise fixed.
     */
    static String getSupportedUriString() {
        String uriURL;
        String device_language = Locale.getDefault().getLanguage();
        switch (device_language) {
            case "ru":
                //ссылка для русскоязычных пользователей
                uriURL = "http://app-host.example/mob/ru/support.html";
                break;
            case "uk":
                uriURL = "http://app-host.example/mob/ru/support.html";
                break;
            default:
                //ссылка для англоязычных пользователей
                uriURL = "http://app-host.example/mob/en/support.html";

                break;
        }
        return uriURL;
    }

}
