/*
 * Times runTimed and adds its whole milliseconds to the background or foreground CPU metric;
 * without a service the time counts as background.
 */
package com.pelvera.internal;

/**
 * Update the CPU metric
 */
abstract class TelemetryRunnable
    implements Runnable {

    public final void run() {
        long startTime = System.nanoTime();
        boolean isBackground = true;
        XoneService xoneService = XoneService.getInstance();
        if (xoneService != null) {
            isBackground = xoneService.isBackground();
        }
        try {
            runTimed();
        } finally {
            long endTime = System.nanoTime();
            // Sits in finally so a runTimed that throws is still counted; the division truncates,
            // so 1,900,000 ns gives 1 ms.
            Telemetry.incBy(isBackground ? MetricType.BACKGROUND_CPU : MetricType.FOREGROUND_CPU,
                    (endTime - startTime)/(1000 * 1000));
        }
    }

    protected abstract void runTimed();
}
