package com.pelvera;

/**
 * Told on the main thread when the user enters or leaves a venue.
 */
public interface XoneListener {
    void onEnteredXoneLocation(LocationContext locationContext);
    void onExitedXoneLocation(LocationContext locationContext);
}
