package com.pelvera.internal;

import android.content.Intent;

/**
 * Receives the intents XoneService is started with, such as the scan cycler's wake-up alarm.
 */
interface IntentHandler {
    void handleIntent(Intent intent);
}
