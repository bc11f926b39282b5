package fr.daldafen.hektor.utils;

/**
 * Array utilities: joining column lists in order.
 */
public class ArrayUtils {

    /**
     * The elements of first, then those of second.
     */
    public static String[] concat(String[] first, String[] second) {
        return concatAll(first, second);
    }

    /**
     * The elements of every array, in the order given.
     */
    public static String[] concatAll(String[] first, String[]... rest) {
        int length = first.length;
        for (String[] array : rest) {
            length += array.length;
        }
        String[] result = new String[length];
        System.arraycopy(first, 0, result, 0, first.length);
        int offset = first.length;
        for (String[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
