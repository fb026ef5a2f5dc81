package core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The parts the application registers to hear of app-wide changes.
 */
public class AppRegistry {
    public static final AppRegistry instance = new AppRegistry();

    public final Set<LanguageListener> listeners = new LinkedHashSet<>();
}
