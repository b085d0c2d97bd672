package utilities;

import java.util.Collection;

public class STRING {

    /**
     * The items in their collection order, joined by the separator.
     */
    public static String joinCollection(String separator, Collection<String> items) {
	return String.join(separator, items);
    }
}
