/*
 * Base type for tasks whose subclasses supply their work in perform.
 */
package unnamed;

public abstract class BaseTask {

    abstract void perform();
}
