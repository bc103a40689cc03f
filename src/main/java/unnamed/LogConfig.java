/*
 * Abstract source of logging settings: formatter, on/off switches, verbosity, tag and
 * java.util.logging level.
 */
package unnamed;

import java.util.logging.Level;

public abstract class LogConfig {
    public abstract BuildType getFormatter();

    public abstract boolean isEnabled();

    public abstract boolean isLoggable();

    public abstract boolean isVerbose();

    public abstract String getTag();

    public abstract Level getLevel();
}
