package unnamed;

/**
 * Drives one {@link ToggleHost}.
 */
class ToggleController {

    final ToggleHost owner;

    ToggleController(ToggleHost owner) {
        this.owner = owner;
    }
}
