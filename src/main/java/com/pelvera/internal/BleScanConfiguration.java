package com.pelvera.internal;

/**
*   Timing of the BLE scan cycle: a scan of a fixed duration followed by a pause,
*   counted from a start time.
*/
class BleScanConfiguration {

	private long mStartTimeNanos;
	private int mScanDurationMillis;
	private int mBetweenScanMillis;
	
	public BleScanConfiguration(long startTimeNanos, int scanDurationMillis, int betweenScanMillis) {
		mStartTimeNanos = startTimeNanos;
		mScanDurationMillis = scanDurationMillis;
		mBetweenScanMillis = betweenScanMillis;
	}
	
	public int getMillisUntilNextScan() {
		long nanos = System.nanoTime();
		
		long elapsedNanos = nanos - mStartTimeNanos;
		
		int cycleMillis = mScanDurationMillis + mBetweenScanMillis;
		
		// Example: 1000 ms scan plus 4000 ms pause gives a 5000 ms cycle; at 12,300 ms elapsed
		// this returns 2700. The result is in 1..cycleMillis, and a zero cycle throws
		// ArithmeticException.
		int alarmTimeMillis = cycleMillis - (int)((elapsedNanos / 1000000) % cycleMillis);

		return alarmTimeMillis;
	}
	
	public int getScanDurationMillis() {
		return mScanDurationMillis;
	}
	
}
