/*
 * Packs a list of ids into one string with each id wrapped in pipes, and reads such a string back.
 * For example, ["4","7"] becomes "|4||7|", which parseIds turns back into ["4","7"].
 */
package fr.daldafen.hektor.models.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdUtils {

    private final static String ID_PATTERN = "\\|(.*?)\\|";
    private final static String ID_FORMAT = "|%s|";

    public static String formatIds(List<String> ids) {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                // A null id is written as "|null|".
                builder.append(String.format(ID_FORMAT, id));
            }
        }

        return builder.toString();
    }

    public static List<String> parseIds(String ids) {
        List<String> list = new ArrayList<>();

        Pattern pattern = Pattern.compile(ID_PATTERN);
        // ids must not be null. Text outside pipe pairs is skipped, and an id that contains a pipe
        // does not survive the round trip.
        Matcher matcher = pattern.matcher(ids);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }

        return list;
    }

}
