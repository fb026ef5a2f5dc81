package quiz.core.app.util.language;

import java.util.Arrays;
import java.util.List;

import app.util.AppContext;
import core.LanguageListener;

/**
 * The languages the user can pick, and which one is selected. The selection is looked up once and
 * dropped when the language caches are reset.
 */
public class LanguageOptions implements LanguageListener {
    public static final LanguageOptions instance = new LanguageOptions();

    public static class Language {
        public final String languageKey;
        private final String displayName;

        public Language(String languageKey, String displayName) {
            this.languageKey = languageKey;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public final List<Language> languages = Arrays.asList(
            new Language("es", "Español"),
            new Language("en", "English"),
            new Language("ca", "Català"));

    private Language selected;

    public Language getSelected() {
        if (selected == null) {
            selected = languages.get(0);
            for (Language language : languages) {
                if (language.languageKey.equals(AppContext.getInstance().getLanguage())) {
                    selected = language;
                }
            }
        }
        return selected;
    }

    @Override
    public void reset() {
        selected = null;
    }
}
