package app.tracking;

/** Callback für Viewability-Status. */
public interface ViewabilityCallback {
    /**
     * Receives true when the viewability requirement is met, false otherwise.
     */
    void onViewable(boolean viewable);
}
