/*
 * Runs a sticky Android background service that initializes once from an application key, taken
 * from the start intent or from saved preferences, then drives location-context tracking and
 * forwards enter/exit and Bluetooth-scan events to listeners on the main thread. Work is
 * serialized on one scheduled executor reached through the static runOnServiceThread helpers,
 * which depend on the static serviceInstance set in onCreate and cleared during teardown.
 * Initialization loads config, may switch Bluetooth off on listed devices, and then either starts
 * operations or applies a saved soft-disable deadline. Soft disable stores a capped epoch-seconds
 * deadline and stops the service, while enter/exit callbacks are spaced by a rolling
 * next-allowed-event time.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pelvera.XoneBluetoothListener;
import com.pelvera.XoneListener;
import com.pelvera.internal.utilities.DebugLog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class XoneService extends Service {
	private static final String TAG = "XoneService";

	// Values of the bluetoothEnabled config setting
	static final String DEVICE_DISABLED = "off";
	static final String DEVICE_ENABLED_EXPLICITLY = "on";
	static final String DEVICE_ENABLED_DEFAULT = "def";

	/**
	 * Extra keys read from the start intent in onStartCommand.
	 */
	public static final class Intents {
		public static final String APPLICATION_KEY = "applicationKey";
		public static final String FROM_ENABLE = "fromEnable";
		public static final String DEBUG_MODE = "debugMode";
	}

	/**
	 * Null before onCreate runs and again once the queued teardown in onDestroy clears it.
	 */
	static XoneService getInstance() {
		return serviceInstance;
	}

	private static XoneService serviceInstance;

	/**
	 * Set once in initializeService, so later start commands skip key lookup and only pass their
	 * intent to handlers.
	 */
	private boolean mIsInitialized = false;

	/**
	 * Earliest time the next enter/exit callback may fire; null until the first event, which makes
	 * the first delay zero.
	 */
	private Date mNextAllowedEventDate;
	private boolean mIsFromRestart;
	/**
	 * Raised on every shown tip, lowered on hide but never below zero, and reported with each
	 * appOpen event.
	 */
	private int mTipsShownCount;
	/**
	 * Set by softDisable just before stopSelf so repeat calls return early while the service winds
	 * down.
	 */
	private boolean mIsAboutToStop;

	public class ServiceBinder extends Binder {
        public XoneService getService() {
            return XoneService.this; 
        }
    }

	private ServiceBinder binder = new ServiceBinder();

	private XoneListener mListener;
	private XoneBluetoothListener mBluetoothListener;
	private LocationContextImpl mCurrentContext = null;

	void setListener(XoneListener listener) {
		mListener = listener;
	}

	void setBluetoothListener(XoneBluetoothListener bluetoothListener) {
		mBluetoothListener = bluetoothListener;
		// A listener attached while a scan is already running is told at once, so it sees the
		// current state; the posted task re-reads the field, so a listener cleared before it runs
		// gets nothing.
		if(isBluetoothScanning()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothListener != null) {
						mBluetoothListener.onBluetoothStart();
					}
				}
			});
		}
	}

	void setScanTimings(final BleScanConfiguration scanTimings) {
		// If the service or its executor is gone, runOnServiceThread returns null and this setting
		// is not applied.
		XoneService.runOnServiceThread(new Runnable() {
			@Override
			public void run() {
				BleScanConfigurationManager.getInstance().setScanConfiguration(scanTimings);
			}
		});
	}

	XoneListener getListener() {
		return mListener;
	}
	
	XoneBluetoothListener getBluetoothListener() {
		return mBluetoothListener;
	}

	LocationContextImpl getCurrentLocationContext() {
		return mCurrentContext;
	}
	
	void cacheLocationContext(LocationContextImpl locationContext) {
		mContextManager.cacheLocationContext(locationContext);
	}
	
	LocationContextImpl getLocationContext(String identifier) {
		return mContextManager.getCachedLocationContext(identifier);
	}

	private Set<IntentHandler> mIntentHandlers;
	private ActivityLifecycleManager.Listener mActivityLifecyleListener;
	/**
	 * Backed by a HashSet, so registering the same handler twice keeps one entry and
	 * onStartCommand calls it once.
	 */
	synchronized void registerIntentHandler(IntentHandler intentHandler) {
		mIntentHandlers.add(intentHandler);
	}
	synchronized void unregisterIntentHandler(IntentHandler intentHandler) {
		mIntentHandlers.remove(intentHandler);
	}

	private ScheduledExecutorService mMainExecutorService;

	private SharedPreferences mPreferences;
	private LocationContextManager mContextManager;
	private boolean mBackground;
	private boolean mBluetoothScanning;
	
	private static final String SOFT_DISABLED_KEY = "SOFT_DISABLED";

	private static final String XONESERVICE_PREFERENCES_STRING = "com.pelvera.xoneservice";
	private static final String DEBUG_MODE_KEY = "DEBUG";
	private static final String APPLICATION_KEY_KEY = "APPLICATION_KEY";

	private boolean mIsStopped;

	boolean isStopped() {
		return mIsStopped;
	}

	boolean isBackground() {
		return mBackground;
	}

	boolean isBluetoothScanning() {
		return mBluetoothScanning;
	}


	void locationPermissionGranted() {
		// Permission results are forwarded on the service thread, keeping them in order with other
		// service work.
		XoneService.runOnServiceThread(new Runnable() {
			@Override
			public void run() {
				LocationPermissionManager.getInstance().locationPermissionGranted();
			}
		});
	}

	void locationPermissionDenied() {
		XoneService.runOnServiceThread(new Runnable() {
			@Override
			public void run() {
				LocationPermissionManager.getInstance().locationPermissionDenied();
			}
		});
	}

	private class ServiceLocationContextManagerCallbacks implements LocationContextManager.LocationContextManagerCallbacks {
		@Override
		public void didEnter(final LocationContextImpl context) {
			context.setDismissedByUser(false);
			// The delay is read before setNextAllowedEventDate moves the window. Example with a
			// 2000 ms config delay: enter at t=0 gives delay 0 and next allowed 2000; exit at
			// t=500 gives delay 1500 and next allowed 500+1500+2000=4000.
			long delay = getEventDelay();
			DebugLog.d(TAG, "Enter Delay: "  + delay);
			if (getListener() != null) {
				setNextAllowedEventDate(delay);
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				// Recorded at once, not when the delayed listener callback fires.
				new TrackedEvent("appEnteredLocation")
						.addParam("venueId", context.getIdentifier())
						.record();
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DebugLog.i(TAG, "Top level Enter: " + context.getIdentifier());
						mCurrentContext = context;
						if (getListener() != null) {
							getListener().onEnteredXoneLocation(context);
						}

						XoneService.runOnServiceThread(new Runnable() {
							@Override
							public void run() {
								// Updates start only in the foreground; didEnterForeground starts
								// them later for the current context.
								if(!mBackground) {
									context.listenForUpdates();
								}
							}
						});
					}
				}, delay);
			} else {
				// Without a listener nothing is scheduled, no event is recorded and the current
				// context is left as it was.
				DebugLog.i(TAG, "No listener for XoneService");
			}
		}

		@Override
		public void didExit(final LocationContextImpl context) {
			long delay = getEventDelay();
			DebugLog.d(TAG, "Exit Delay: "  + delay);
			if (getListener() != null) {
				setNextAllowedEventDate(delay);
				final Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						DebugLog.i(TAG, "Top level Exit: " + context.getIdentifier());
						mCurrentContext = null;
						if (getListener() != null) {
							getListener().onExitedXoneLocation(context);
						}

						XoneService.runOnServiceThread(new Runnable() {
							@Override
							public void run() {
								context.stopUpdates();
							}
						});
						// Runs on the main thread right after stopUpdates is queued, so it may run
						// before stopUpdates does.
						context.cleanupListing();
					}
				}, delay);
			}
		}
	}

	void stockTipShown(LocationContextImpl locationContext) {
		// The tracked event is sent once per context, while the counter rises on every call.
		if(!locationContext.hasRecordedTipShown()) {
			locationContext.recordedTipShown();
			new TrackedEvent("stockTipShown")
					.addParam("venueId", locationContext.getIdentifier())
					.addParam("bg", isBackground())
					.record();
		}
		mTipsShownCount++;
	}

	void stockTipDismissedByUser(LocationContextImpl locationContext) {
		new TrackedEvent("stockTipDismissedByUser")
				.addParam("venueId", locationContext.getIdentifier())
				.record();
	}

	void stockTipHidden() {
		if (mTipsShownCount > 0) {
			mTipsShownCount--;
		}
	}

	void bluetoothScanStarting() {
		// The flag changes at once, so isBluetoothScanning is current even before the listener is
		// notified.
		mBluetoothScanning = true;
		if(getBluetoothListener() != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothListener != null) {
						mBluetoothListener.onBluetoothStart();
					}
				}
			});
		}
	}

	void bluetoothScanStopping() {
		// Mirrors bluetoothScanStarting: clears the flag first, then posts onBluetoothStop to the
		// main thread.
		mBluetoothScanning = false;
		if(getBluetoothListener() != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (mBluetoothListener != null) {
						mBluetoothListener.onBluetoothStop();
					}
				}
			});
		}
	}

	static Future<?> runOnServiceThread(Runnable task) {
		return runOnServiceThread(task, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns null when there is no service instance or executor, so callers must allow for a task
	 * that is never run. A task scheduled earlier is also skipped if the instance is gone when it
	 * runs, and its exceptions are recorded and logged rather than left unseen inside the future.
	 */
	static ScheduledFuture<?> runOnServiceThread(final Runnable task, long delay, TimeUnit unit) {
		return serviceInstance != null && serviceInstance.mMainExecutorService != null ?
				serviceInstance.mMainExecutorService.schedule(new TelemetryRunnable() {
																	@Override
																	protected void runTimed() {
																		if (serviceInstance != null) {
																			try {
																				task.run();
																			} catch (Exception e) {
																				new TrackedError(e).record();
																				DebugLog.e(TAG, "Uncaught exception in service thread", e);
																			}
																		}
																	}
																}, delay, unit) : null;
	}

	@Override
	public void onCreate() {
		mIsStopped = false;
		serviceInstance = this;
		// One worker thread, so tasks run one at a time, in the order their delays expire.
		mMainExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread t = Executors.defaultThreadFactory().newThread(runnable);
				t.setName("Xone Service Thread");
				return t;
			}
		});
		this.mIntentHandlers = new HashSet<IntentHandler>();
		
		// Holds the application key, debug flag and soft-disable deadline across restarts.
		mPreferences = getApplicationContext().getSharedPreferences(XONESERVICE_PREFERENCES_STRING, Context.MODE_PRIVATE);
	}

	@Override public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// All start handling is queued on the service thread; the method itself only returns the
		// restart policy.
		XoneService.runOnServiceThread(new Runnable() {
			@Override
			public void run() {
				DebugLog.d(TAG, "Received start id " + startId + ": " + intent);

				// Make sure the service is initialized. The init needs an app key,
				// taken from the intent or from SharedPreferences
				if(!mIsInitialized) {
					String applicationKey = null;
					boolean debugMode = false;
					boolean fromEnable = false;
					if(intent != null) {
						applicationKey = intent.getStringExtra(Intents.APPLICATION_KEY);
						debugMode = intent.getBooleanExtra(Intents.DEBUG_MODE, false);
						fromEnable = intent.getBooleanExtra(Intents.FROM_ENABLE, false);
					}
					// True when the intent carries no key and does not come from enable, for
					// instance the null intent the system passes when it restarts a sticky
					// service.
					final boolean fromRestart = applicationKey == null && !fromEnable;
					if(applicationKey == null) {
						applicationKey = mPreferences.getString(APPLICATION_KEY_KEY, null);
						debugMode = mPreferences.getBoolean(DEBUG_MODE_KEY, false);
					}
					// Saving the key lets a later restart without an intent still initialize from
					// preferences.
					if(applicationKey != null) {
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(APPLICATION_KEY_KEY, applicationKey);
						editor.putBoolean(DEBUG_MODE_KEY, debugMode);
						editor.apply();
						initializeService(applicationKey, debugMode, fromEnable, fromRestart);
					} else {
						Log.e("XoneService", "Xone Service was unable to initialize, " +
								"intent is null or does not have an applicationKey " +
								"and there is no existing value in SharedPreferences");
					}
				}

				// If the service has been initialized, pass the intent off to
				// all registered handlers
				if(mIsInitialized && intent != null) {
					for (IntentHandler handler : mIntentHandlers) {
						try {
							handler.handleIntent(intent);
						} catch (Exception e) {
							new TrackedError(e).record();
						}
					}
				}
			}
		});

		// Ask OS to keep us running
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		DebugLog.e(TAG, "Destroying XoneService");
		mIsAboutToStop = false;
		// Set before teardown so softEnable and softDisable refuse to act during shutdown.
		mIsStopped = true;
		if (mContextManager != null) {
			mContextManager.stop();
		}

		// Queued before shutdown, and shutdown still runs already-queued tasks, so this teardown
		// executes after this method returns.
		XoneService.runOnServiceThread(new Runnable() {
			@Override
			public void run() {
				// stop listening for foreground background events
				if (mActivityLifecyleListener != null) {
					ActivityLifecycleManager.getInstance().removeListener(mActivityLifecyleListener);
					mActivityLifecyleListener = null;
				}

				TrackedEventsManager.getInstance().sendItems();
				TrackedErrorsManager.getInstance().sendItems();

				// Only clears the static reference if a newer service instance has not replaced
				// it.
				if (XoneService.serviceInstance == XoneService.this) {
					XoneService.serviceInstance = null;
				}
				DebugLog.e(TAG, "XoneService teardown complete");
			}
		});

		mMainExecutorService.shutdown();
		// With the field null, later runOnServiceThread calls from this instance's code return
		// null instead of scheduling.
		mMainExecutorService = null;

		DebugLog.e(TAG, "XoneService destroyed by OS, teardown still may be executing in service thread");
	}

	private void initializeService(String applicationKey, boolean debugMode, boolean isEnable, boolean isRestart) {
		DebugLog.i(TAG, "Initializing with app key: " + applicationKey
				+ " debugMode: " + debugMode + " fromEnable: " + isEnable + " fromRestart: " + isRestart);

		// Set before anything below runs, so an exception further down does not cause another
		// initialization attempt on the next start.
		mIsInitialized = true;
		mIsFromRestart = isRestart;

		// Config must be loaded before bootstrapDisabledDevices reads bluetoothEnabled.
		ConfigManagerHelper.loadConfigManagerFromDisk();

		Mothership.getInstance().setApplicationKey(applicationKey);
		Mothership.getInstance().setDebugMode(debugMode);

		bootstrapDisabledDevices();

		// A saved deadline means startup is skipped and the soft-disable state is re-checked
		// instead.
		if (!isSoftDisabled()) {
			startXoneOperations();

			if (isEnable) {
				new TrackedEvent("enable")
						.addParam("reason", "hard")
						.record();
			}
		} else {
			handleExistingSoftDisable();
		}
	}

	void startXoneOperations() {
		// listen for foreground background events
		ActivityLifecycleManager.getInstance().init(getApplication(), !mIsFromRestart);
		// Any earlier listener is removed first so a repeat call, such as from softEnable, does
		// not leave two registered.
		if (mActivityLifecyleListener != null) {
			ActivityLifecycleManager.getInstance().removeListener(mActivityLifecyleListener);
			mActivityLifecyleListener = null;
		}
		mActivityLifecyleListener = new ActivityLifecycleManager.Listener() {
			@Override
			public void didEnterForeground() {
				mBackground = false;

				new TrackedEvent("appOpen")
						.addParam("tipsShown", mTipsShownCount)
						.record();

				if (mCurrentContext != null) {
					mCurrentContext.listenForUpdates();
				}
			}

			@Override
			public void didEnterBackground() {
				mBackground = true;

				if (mCurrentContext != null) {
					mCurrentContext.stopUpdates();
				}
			}

			@Override
			public void onResume(Activity activity) {}

			@Override
			public void onPause(Activity activity) {}
		};
		ActivityLifecycleManager.getInstance().addListener(mActivityLifecyleListener);

		// access these to prime their initializers
		VenueCache.getInstance();
		WebContentLoader.getInstance();
		BluetoothStateMonitor.getInstance().init(this);

		mContextManager = new LocationContextManager();
		mContextManager.setCallbacks(new ServiceLocationContextManagerCallbacks());
		mContextManager.start();
	}

	private void bootstrapDisabledDevices() {
		// Only the default setting is overridden, so an explicit "on" keeps Bluetooth enabled even
		// on a listed device.
		if (ConfigManager.getInstance().bluetoothEnabled.equals(DEVICE_ENABLED_DEFAULT) &&
				isDeviceBlacklisted()) {
			Map<String, Object> configMap = new HashMap<String, Object>();
			configMap.put("bluetoothEnabled", DEVICE_DISABLED);
			try {
				ConfigManager.getInstance().setValues(configMap);
			} catch (ConfigManager.ConfigException e) {
				new TrackedError(e).record();
			}
		}
	}

	private boolean isDeviceBlacklisted() {
		String deviceString = Build.MANUFACTURER + " " + Build.MODEL;
		String[] blacklistedDevices = new String[]{
				"LGE NEXUS 4",
				"ASUS NEXUS 7",
		};
		// Manufacturer and model are joined with one space and upper-cased, so the match ignores
		// case but needs the exact spacing.
		return Arrays.asList(blacklistedDevices).contains(deviceString.toUpperCase());
	}

	private boolean isSoftDisabled() {
		return getSoftDisabledUntilSecondsSinceEpoch() != null;
	}

	private Integer getSoftDisabledUntilSecondsSinceEpoch() {
		// The contains check means the 0 fallback is never returned; an absent key yields null,
		// meaning not soft-disabled.
		return mPreferences.contains(SOFT_DISABLED_KEY) ? mPreferences.getInt(SOFT_DISABLED_KEY, 0) : null;
	}
	
	private void setSoftDisabled(Integer secondsSinceEpoch) {
		SharedPreferences.Editor editor = mPreferences.edit();
		if (secondsSinceEpoch != null) {
			editor.putInt(SOFT_DISABLED_KEY, secondsSinceEpoch);
		} else {
			editor.remove(SOFT_DISABLED_KEY);
		}
		editor.apply();
	}

	void softEnable() {
		// Refuses to restart operations once the service is stopping, so the soft-disable state
		// stays saved.
		if (!isSoftDisabled()) {
			DebugLog.d(TAG, "Already soft enabled");
		} else if (mIsStopped) {
			DebugLog.d(TAG, "Will not soft enable app due to service stop");
		} else {
			DebugLog.w(TAG, "Soft Enabling Xone Service");
			setSoftDisabled(null);
			startXoneOperations();

			new TrackedEvent("enable")
					.addParam("reason", "soft")
					.record();
		}
	}

	void softDisable(int secondsSinceEpoch) {
		if (mIsAboutToStop || mIsStopped) {
			return;
		}

		// Multiplying by a long literal avoids int overflow when converting seconds to
		// milliseconds.
		DebugLog.w(TAG, "Received Soft Disable: " + new Date(secondsSinceEpoch * 1000l));

		// cap the soft disable time
		int epochTimeNowSeconds = (int)(new Date().getTime() / 1000);
		// Caps the deadline at now plus the configured maximum wait. Example: now 1,000,000 s, max
		// 3600 s, requested 1,010,000 s gives a stored 1,003,600 s.
		secondsSinceEpoch = Math.min(secondsSinceEpoch, epochTimeNowSeconds + ConfigManager.getInstance().softDisableCheckWaitTimeMaxSeconds);

		DebugLog.w(TAG, "Soft Disabling until: " + new Date(secondsSinceEpoch * 1000l));

		// The disable event is recorded only on the change from enabled, not when an existing
		// deadline is re-applied.
		if (!isSoftDisabled()) {
			new TrackedEvent("disable")
					.addParam("reason", "soft")
					.record();
		}

		setSoftDisabled(secondsSinceEpoch);
		mIsAboutToStop = true;

		DebugLog.e(TAG, "Stopping Service internally due to soft disable");
		stopSelf();
	}

	void handleExistingSoftDisable() {
		final Integer secondsSinceEpoch = getSoftDisabledUntilSecondsSinceEpoch();
		// A version change forces a server check even if the saved deadline has not passed yet.
		final boolean versionChange = VersionChangeHelper.getVersionChange(this.getClass().getName()) != null;
		if (secondsSinceEpoch == null) {
			DebugLog.e(TAG, "Not Soft Disabled, shouldn't be seeing this call");
		} else if (!versionChange && secondsSinceEpoch.intValue() >= (new Date().getTime() / 1000)) {
			DebugLog.w(TAG, "Not time to check Mothership for soft disable");
			softDisable(secondsSinceEpoch.intValue());
		} else {
			DebugLog.w(TAG, "Checking Mothership for soft disable");
			// On success nothing happens here; on failure the old deadline is applied again, so a
			// network error keeps the app disabled.
			Mothership.getInstance().sendRequest("checkSoftDisable", null, new Mothership.MothershipCallbacks() {
				@Override
				public void onRequestComplete(JSONObject json) {
					// nothing to do here
				}
				@Override
				public void onRequestFailure(Exception exception) {
					DebugLog.e(TAG, "Error checking Mothership for soft disable, reverting to soft disable state", exception);
					softDisable(secondsSinceEpoch.intValue());
				}
			});
		}
	}

	private long getEventDelay() {
		long delay = 0;
		if (mNextAllowedEventDate != null) {
			// A past allowed time gives a negative difference, which is clamped to zero so events
			// fire at once.
			delay = mNextAllowedEventDate.getTime() - new Date().getTime();
			if (delay <= 0) {
				delay = 0;
			}
		}
		return delay;
	}

	private void setNextAllowedEventDate(long currentDelay) {
		// The next window opens after the current event's own delay plus the configured enter/exit
		// spacing.
		mNextAllowedEventDate = new Date(new Date().getTime() + currentDelay + ConfigManager.getInstance().enterExitDelayMilliseconds);
	}

}
