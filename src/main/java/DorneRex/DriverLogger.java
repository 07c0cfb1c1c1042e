package DorneRex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

/**
 * Writes the driver's log lines to the connection's Logfile, those up to its Verbosity.
 */
public class DriverLogger
{
    private final String logfile;
    private final int verbosity;

    /**
     * @param logfile the file to append to; null or empty for no log
     * @param verbosity the highest level written
     */
    public DriverLogger(String logfile, int verbosity)
    {
        this.logfile = logfile;
        this.verbosity = verbosity;
    }

    public void log(int level, LogCategory category, String message)
    {
        // Levels above verbosity are dropped: with verbosity 2, levels 1 and 2 are written and 3
        // is not.
        if (StringUtil.isEmpty(logfile) || level > verbosity)
        {
            return;
        }
        try
        {
            // The file is opened for each line and appended to; CREATE makes it on the first
            // write.
            Files.writeString(Paths.get(logfile), Instant.now() + " " + level + " [" + category + "] " + message + System.lineSeparator(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (IOException ex)
        {
            // a log that cannot be written does not stop the work
        }
    }

    /** The message with {0}, {1}, ... filled from the arguments. */
    public void log(int level, LogCategory category, String pattern, Object... args)
    {
        // The pattern is filled in before the level check, even for lines that are then dropped.
        log(level, category, StringUtil.format(pattern, args));
    }

    /** A metadata event of the named source, such as a catalog. */
    public void logEvent(int level, String source, String message)
    {
        log(level, LogCategory.METADATA, source + ": " + message);
    }

    public void log(int level, LogCategory category, Throwable error)
    {
        // Only the class name and message are written, not the stack trace.
        log(level, category, error.getClass().getSimpleName() + ": " + error.getMessage());
    }
}
