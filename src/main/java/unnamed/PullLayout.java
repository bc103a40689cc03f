package unnamed;

/**
 * A layout pulled open by the user, whose pull (scroll) position can be set.
 */
interface PullLayout {
    void setScrollPosition(int position);
}
