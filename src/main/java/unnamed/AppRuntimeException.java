package unnamed;

/**
 * A specific {@link RuntimeException} implementation;
 */
@SuppressWarnings("serial")
public class AppRuntimeException extends RuntimeException {

}
