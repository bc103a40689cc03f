package unnamed;

import java.util.Map;

/**
* Hook for modifying a map of parameters.
*/
abstract class ParamsHandler
{
    /**
* Modify the given values
* @param newBundle
*/
abstract void handle(Map<String, String> newBundle);
}
