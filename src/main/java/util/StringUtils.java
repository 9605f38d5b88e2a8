package util;

/**
 * Checks on strings read from forms and from the API's answers.
 */
public class StringUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNull(String text) {
        return text == null;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }
}
