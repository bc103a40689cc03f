package unnamed;

/**
 * Bing's adult content filter, with the value its query string takes.
 */
public enum AdultOption {
    OFF("Off"), MODERATE("Moderate"), STRICT("Strict");

    private final String value;

    AdultOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
