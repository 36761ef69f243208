/*
 * Orders entries with case-sensitive String.compareTo, so uppercase names come before lowercase
 * ones.
 */
package app.dialog;

import java.util.Comparator;

public final class FileNameComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((String) obj).compareTo((String) obj2);
    }
}
