package DorneRex;

import java.util.HashMap;
import java.util.Vector;

/**
 * Named, string-valued connection properties; most accessors and mutators can throw
 * DatabaseException.
 */
public interface ConnectionProperties {
    String getProperty(String name) throws DatabaseException;

    /**
     * The default is an int although the result is a String.
     */
    String getPropertyOrDefault(String name, int defaultValue) throws DatabaseException;

    int getIntProperty(String name) throws DatabaseException;

    String[] getPropertyNames();

    String[] getPropertyValues(String name);

    void setProperty(String name, String value) throws DatabaseException;

    /**
     * instance selects one of several values stored under the same name.
     */
    void setProperty(String name, String value, int instance) throws DatabaseException;

    /** The same as setProperty with an instance. */
    default void setPropertyAt(String name, String value, int instance) throws DatabaseException
    {
        setProperty(name, value, instance);
    }

    /** Marks what the record holds: data, or the description of a column. */
    void setKind(RowKind kind);

    void removeProperty(String name) throws DatabaseException;

    /** Removes the property of that name; "*" removes them all. */
    default void clear(String pattern) throws DatabaseException {
        for (String name : getPropertyNames())
            if (pattern.equals("*") || name.equalsIgnoreCase(pattern))
                removeProperty(name);
    }

    /** The record itself, as a live view of its values. */
    default ConnectionProperties getContent() {
        return this;
    }

    void putAll(ConnectionProperties props) throws DatabaseException;

    /**
     * Read-only state is set here; how mutators react to it is up to the implementation.
     */
    void setReadOnly(boolean readOnly);

    boolean isReadOnly();

    HashMap getProperties() throws DatabaseException;

    void setProperties(HashMap props) throws DatabaseException;

    Vector getSettings() throws DatabaseException;

    void setSettings(Vector settings) throws DatabaseException;

    void setPropertyIfAbsent(String key, String value) throws DatabaseException;

    void setPropertyList(String key, Vector list) throws DatabaseException;

    String getPropertyAt(int index) throws DatabaseException;
}
