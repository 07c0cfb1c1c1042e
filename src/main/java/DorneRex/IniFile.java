package DorneRex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;

/**
 * The sections and keys of an INI file. Keys before the first section belong to the section named
 * "". Lines that start with ';' or '#' are comments. A section that stands again replaces the
 * earlier one of that name.
 */
public class IniFile
{
    /**
     * Insertion-ordered, so sections and keys come back in file order. A repeated section moves to
     * the end.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();

    /**
     * Reads the file at the path.
     * @param path the file to read
     * @return its sections and keys
     */
    public static IniFile load(String path)
    {
        IniFile ini = new IniFile();
        LinkedHashMap<String, String> current = new LinkedHashMap<>();
        // The unnamed section exists even when no key comes before the first header.
        ini.sections.put("", current);
        try
        {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8))
            {
                // Trimming first lets indented comments and headers be seen, and strips outer
                // spaces from keys and values.
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
                {
                    continue;
                }
                // A header must both start with [ and end with ]. A line like [a]b falls through
                // to the key test.
                if (line.startsWith("[") && line.endsWith("]"))
                {
                    current = new LinkedHashMap<>();
                    String name = line.substring(1, line.length() - 1).trim();
                    // Removing before putting moves the repeated section to the end of the order,
                    // with only its own keys; a bare put would keep the old position. A header of
                    // [] replaces the unnamed section.
                    ini.sections.remove(name);
                    ini.sections.put(name, current);
                }
                else if (line.indexOf('=') > 0)
                {
                    // Lines without '=' or with '=' first (an empty key) are ignored. Only the
                    // first '=' splits, so a=b=c gives key a and value b=c.
                    int eq = line.indexOf('=');
                    // A later equal key in the same section overwrites the earlier value.
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        catch (IOException ex)
        {
            // Read errors surface unchecked, so load declares no IOException.
            throw new UncheckedIOException(ex);
        }
        return ini;
    }

    public Iterable<String> getSections()
    {
        return sections.keySet();
    }

    public Iterable<String> getKeys(String section)
    {
        return sections.get(section).keySet();
    }

    public String getValue(String section, String key)
    {
        return sections.get(section).get(key);
    }
}
