package de.welnelin.niklas.locator.loc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.welnelin.niklas.locator.loc.controller.service.LocatorServiceController;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.util.OneActionZeroDelayPeriodChangeableTimer;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.service.location.ServiceLocation;
import de.welnelin.niklas.locator.loc.service.network.pullreceiver.ServiceNetwork;
import de.welnelin.niklas.locator.loc.service.notification.ServiceNotification;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.persistence.ModelPersistence;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions.LocatorControllerAction;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;

import java.io.Serializable;
import java.util.TimerTask;

/**
 * Background service in the app's process. It keeps its own copy of the model, sent by the
 * LocatorServiceController, and periodically pulls remote actions, sends the own location and
 * requests notifications. Changes for the LocatorController go back as local broadcasts.
 * <p>
 * All work on the model after the first start runs on the timer's thread: the periodic rounds and
 * the updates from the LocatorServiceController are queued there one after the other.
 */
public final class LocatorService extends Service {

	/**
	 * Extra key of the LocatorControllerAction, in the local broadcast "locatorControllerActions" and
	 * in the intent of notification taps and buttons.
	 */
	public static final String LOCATOR_CONTROLLER_ACTION = "locatorControllerAction";

	// references
	private Model locatorServiceModel;
	private ServiceNetwork serviceNetwork;
	private ServiceNotification serviceNotification;
	private ServiceLocation serviceLocation;

	private BroadcastReceiver locatorServiceBroadcastReceiver;
	private OneActionZeroDelayPeriodChangeableTimer timer;

	/**
	 * Set by "pauseNetworkActions", cleared by the next model.
	 */
	private boolean networkActionsPaused;

	public Model getLocatorServiceModel() {
		return this.locatorServiceModel;
	}

	public ServiceNetwork getServiceNetwork() {
		return this.serviceNetwork;
	}

	public ServiceNotification getServiceNotification() {
		return this.serviceNotification;
	}

	// ----------------------------------------------------------------------------------------------------
	// Lifecycle.

	@Override
	public void onCreate() {
		super.onCreate();
		// The enums read their texts when they load, so the strings need the context first.
		LocalizedStrings.setContext(this);
		this.initializeBroadcastReceiver();
	}

	/**
	 * Each start brings the model of the starting LocatorController; a later start replaces the
	 * model like an update. Without that model the service cannot work, so it is not restarted by the
	 * system.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		this.takeLocatorServiceModel(intent);
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * The receiver goes first, so no update is queued on the cancelled timer.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.locatorServiceBroadcastReceiver);
		if (this.timer != null) {
			this.timer.cancel();
		}
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------------------
	// Broadcasts from the LocatorServiceController.

	private void initializeBroadcastReceiver() {
		this.locatorServiceBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if ("updateLocatorServiceModel".equals(intent.getAction())) {
					LocatorService.this.takeLocatorServiceModel(intent);
				} else if ("updateNotificationZone".equals(intent.getAction())) {
					final NotificationZone notificationZone = (NotificationZone) LocatorService
							.copySerializableFromIntent(intent, "notificationZone");
					LocatorService.this.performOnTimerThread(new Runnable() {
						@Override
						public void run() {
							// replaces the equal (same ID) notification zone
							LocatorService.this.locatorServiceModel.getNotificationZones().add(notificationZone);
						}
					});
				} else if ("updateEmergencyCall".equals(intent.getAction())) {
					final EmergencyCall emergencyCall = (EmergencyCall) LocatorService.copySerializableFromIntent(
							intent, "emergencyCall");
					LocatorService.this.performOnTimerThread(new Runnable() {
						@Override
						public void run() {
							// replaces the equal (same ID) emergency call
							LocatorService.this.locatorServiceModel.getEmergencyCalls().add(emergencyCall);
						}
					});
				} else if ("pauseNetworkActions".equals(intent.getAction())) {
					LocatorService.this.performOnTimerThread(new Runnable() {
						@Override
						public void run() {
							LocatorService.this.networkActionsPaused = true;
						}
					});
				}
			}
		};
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateLocatorServiceModel");
		intentFilter.addAction("updateNotificationZone");
		intentFilter.addAction("updateEmergencyCall");
		intentFilter.addAction("pauseNetworkActions");
		LocalBroadcastManager.getInstance(this).registerReceiver(this.locatorServiceBroadcastReceiver, intentFilter);
	}

	/**
	 * Local broadcasts hand over the controller's own objects, so the service keeps a serialized copy
	 * (as a started service gets anyway): the controller and the service never share model objects
	 * across threads. Missing extras give null.
	 */
	private static Serializable copySerializableFromIntent(final Intent intent, final String key) {
		final Bundle bundle = intent == null ? null : intent.getBundleExtra("bundle");
		final Serializable serializable = bundle == null ? null : bundle.getSerializable(key);
		return serializable == null ? null : ConversionUtils.deepCloneWithSerialization(serializable);
	}

	/**
	 * The first model builds the service parts and starts the periodic work; a later one is queued on
	 * the timer's thread. A start or update without a model (the controller has none yet) is ignored.
	 */
	private void takeLocatorServiceModel(final Intent intent) {
		final Model model = (Model) LocatorService.copySerializableFromIntent(intent, "locatorServiceModel");
		if (model == null) {
			return;
		}
		if (this.timer == null) {
			this.replaceLocatorServiceModel(model);
			// Notification and location parts always read the current model through this service, so
			// they are built once.
			this.serviceNotification = new ServiceNotification(this);
			this.serviceLocation = new ServiceLocation(this);
			this.initializeTimer();
		} else {
			this.performOnTimerThread(new Runnable() {
				@Override
				public void run() {
					LocatorService.this.replaceLocatorServiceModel(model);
				}
			});
		}
	}

	/**
	 * The service network's RemoteActionSender captures the model at construction, so the network is
	 * rebuilt for each model. A new model ends a pause of the network actions: it is the app's model
	 * after its stop, holding all that the app had, so it is saved like what the service receives.
	 */
	private void replaceLocatorServiceModel(final Model model) {
		this.locatorServiceModel = model;
		if (this.networkActionsPaused) {
			this.saveLocatorServiceModel();
		}
		this.networkActionsPaused = false;
		this.serviceNetwork = new ServiceNetwork(this);
	}

	/**
	 * Keeps the model for the app's next start, which loads the newest saved one.
	 */
	public void saveLocatorServiceModel() {
		new ModelPersistence(this).saveModel(this.locatorServiceModel);
	}

	/**
	 * Runs after the current periodic round; before the first model there is nothing to update.
	 */
	private void performOnTimerThread(final Runnable runnable) {
		if (this.timer != null) {
			this.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runnable.run();
				}
			}, 0);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// Periodic work.

	private void initializeTimer() {
		this.timer = new OneActionZeroDelayPeriodChangeableTimer(true,
				new OneActionZeroDelayPeriodChangeableTimer.PeriodDeterminer() {
					@Override
					public int determinePeriod() {
						return LocatorServiceController.determineTimerPeriodDependOnNotificationLevel(LocatorService.this.locatorServiceModel.getPreferences().getNotificationLevel());
					}
				}, new OneActionZeroDelayPeriodChangeableTimer.OneActionPerformer() {
					@Override
					public void performAction() {
						LocatorService.this.performPeriodicActions();
					}
				});
		this.timer.schedule();
	}

	/**
	 * Receives first, so the notifications see what came in. An exception would end the timer's
	 * thread, so each step logs its own and the next step still runs.
	 */
	private void performPeriodicActions() {
		if (!this.networkActionsPaused) {
			try {
				this.getServiceNetwork().getRemoteActionPullReceiver().pull();
			} catch (final RuntimeException e) {
				Log.e(this.getClass().getName(), "Fehler beim Abholen der RemoteActions", e);
			}
			try {
				this.serviceLocation.performLocationActions();
			} catch (final RuntimeException e) {
				Log.e(this.getClass().getName(), "Fehler bei den Standortaktionen", e);
			}
		}
		try {
			this.getServiceNotification().getNotificationRequester().requestNotifications();
		} catch (final RuntimeException e) {
			Log.e(this.getClass().getName(), "Fehler beim Anfordern der Benachrichtigungen", e);
		}
	}

	// ----------------------------------------------------------------------------------------------------
	// To the LocatorController.

	/**
	 * LocalBroadcastManager delivers on the main thread; the LocatorServiceController then runs the
	 * action on the LocatorController's UI thread.
	 */
	public void broadcastToLocatorController(final LocatorControllerAction locatorControllerAction) {
		final Intent intent = new Intent("locatorControllerActions");
		intent.putExtra(LocatorService.LOCATOR_CONTROLLER_ACTION, locatorControllerAction);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Opens the LocatorController (or hands it the intent, it is single top) with the action to
	 * perform. The intent is started from a notification, outside any task, hence the new task flag.
	 */
	public Intent createLocatorControllerActionsIntent(final LocatorControllerAction locatorControllerAction) {
		final Intent intent = new Intent(this, LocatorController.class);
		intent.putExtra(LocatorService.LOCATOR_CONTROLLER_ACTION, locatorControllerAction);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
