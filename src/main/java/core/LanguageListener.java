package core;

/**
 * Something that keeps language data and must drop it when the language caches are reset.
 */
public interface LanguageListener {
    void reset();
}
