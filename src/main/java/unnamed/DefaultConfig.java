/*
 * Describes a logging setup that is switched off: level OFF, not loggable, not enabled, production
 * formatter, yet isVerbose reports true. The class is abstract, so it needs a subclass before it
 * can be created.
 */
package unnamed;

import java.util.logging.Level;

public abstract class DefaultConfig extends LogConfig {

    @Override
    public Level getLevel() {
        return Level.OFF;
    }

    @Override
    public BuildType getFormatter() {
        return BuildType.PRODUCTION;
    }

    @Override
    public boolean isLoggable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }


    @Override
    public boolean isVerbose() {
        return true;
    }

}
