package org.jkiss.dbeaver.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.utils.CommonUtils;

/**
 * Stand-in for the host's API: fills a driver's URL template, e.g. "jdbc:x://{host}[:{port}]/{database}".
 */
public class DatabaseURL {
    private static final Pattern OPTIONAL_PART = Pattern.compile("\\[([^\\]]*)]");
    private static final Pattern VARIABLE = Pattern.compile("\\{(\\w+)}");

    /**
     * A "[...]" part is dropped where one of its variables is empty, so no bare ":" or "/" is left.
     */
    public static String generateUrlByTemplate(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        Map<String, String> values = new HashMap<>();
        values.put("host", connectionInfo.getHostName());
        values.put("port", connectionInfo.getHostPort());
        values.put("database", connectionInfo.getDatabaseName());
        String url = OPTIONAL_PART.matcher(driver.getUrlTemplate()).replaceAll(part -> {
            Matcher variable = VARIABLE.matcher(part.group(1));
            while (variable.find()) {
                if (CommonUtils.isEmpty(values.get(variable.group(1)))) {
                    return "";
                }
            }
            return Matcher.quoteReplacement(part.group(1));
        });
        return VARIABLE.matcher(url).replaceAll(variable -> Matcher.quoteReplacement(Objects.toString(values.get(variable.group(1)), "")));
    }
}
