/*
 * Checks which page addresses the default Locale's language selects, and that the faces.lookupHost
 * system property swaps only the host of the lookup address. It runs as plain JUnit, and both
 * Locale and system properties are process-wide, so tearDown puts both back.
 */
package faces.application;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class LinksWithLanguageTest {
    final Locale deviceLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
        System.clearProperty("faces.lookupHost");
    }

    @Test
    public void russianAndUkrainianGetTheRussianPagesAndAnyOtherLanguageTheEnglishOnes() {
        for (String language : new String[]{"ru", "uk"}) {
            Locale.setDefault(new Locale(language));
            assertEquals("https://db-host.example/api_ru.php?id=", LinksWithLanguage.getSimilarUriString());
            assertEquals("http://app-host.example/mob/ru/confidentially.html", LinksWithLanguage.getConfidentiallyUriString());
            assertEquals("http://app-host.example/mob/ru/support.html", LinksWithLanguage.getSupportedUriString());
        }
        // German stands for any language other than Russian and Ukrainian.
        Locale.setDefault(Locale.GERMAN);
        assertEquals("https://db-host.example/api_en.php?id=", LinksWithLanguage.getSimilarUriString());
        assertEquals("http://app-host.example/mob/en/confidentially.html", LinksWithLanguage.getConfidentiallyUriString());
        assertEquals("http://app-host.example/mob/en/support.html", LinksWithLanguage.getSupportedUriString());
    }

    @Test
    public void theLookupHostSettingKeepsTheLanguagePath() {
        System.setProperty("faces.lookupHost", "http://127.0.0.1:8765");
        // The language path stays api_ru.php under the overriding host.
        Locale.setDefault(new Locale("ru"));
        assertEquals("http://127.0.0.1:8765/api_ru.php?id=", LinksWithLanguage.getSimilarUriString());
    }
}
