package common.util;

/**
 * String helpers shared by the adapters and listeners.
 */
public final class StringUtils {

    /**
     * A builder that starts with the given text.
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
