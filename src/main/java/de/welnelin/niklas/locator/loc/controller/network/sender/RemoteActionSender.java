/*
 * Turns each locator remote action into an outgoing send. Every public wrapper that takes
 * receivers first calls the matching single-argument method, which stages the action name and its
 * arguments through the superclass's prepareSendData. It then calls send with the receivers and
 * returns the packages that send produces. The wrappers are synchronized, so the staging and the
 * send of one action run under one lock. After a send, performSend may queue a data refresh on the
 * UI thread.
 */
package de.welnelin.niklas.locator.loc.controller.network.sender;

import de.welnelin.niklas.locator.loc.controller.network.NetworkController;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.network.AbstractRemoteActionSender;
import de.welnelin.niklas.locator.loc.shared.network.LocatorRemoteActions;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public final class RemoteActionSender extends AbstractRemoteActionSender implements LocatorRemoteActions {
	/**
	 * Kept for performSend, which reaches the locator controller through it to refresh data on the
	 * UI thread.
	 */
	private final NetworkController networkController;

	/**
	 * The superclass receives the client socket manager, the cipher manager and the model, all
	 * taken from the given controller.
	 */
	public RemoteActionSender(NetworkController networkController) {
		super(networkController.getClientSocketManager(), networkController.getCipherManager(), networkController.getLocatorController().getModel());

		this.networkController = networkController;
	}

	/**
	 * Stamps the signal with the current time, then sends it. Unlike the other wrappers, it calls
	 * send with an extra argument, true.
	 */
	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendIAmOnlineSignal(ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendIAmOnlineSignal(new Date());

		return this.send(receivers, true);
	}

	@Override
	public void sendIAmOnlineSignal(Date timeContactWasLastOnline) {
		// This action goes through the prepareSendData overload that takes the method name twice
		// and an explicit Serializable array; most other actions pass their arguments directly.
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_IAMONLINESIGNAL.getMethodName(),
				LocatorRemoteActions.LocatorRemoteMethods.SEND_IAMONLINESIGNAL.getMethodName(),
				new Serializable[]{timeContactWasLastOnline});
	}

	/**
	 * Same two steps as every wrapper: stage the request, then send it to the receivers. Holding
	 * the lock keeps another synchronized wrapper from running between the two steps.
	 */
	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendShareLocationRequest(CustomLocation location,
																	 ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendShareLocationRequest(location);
		return this.send(receivers);
	}

	@Override
	public void sendShareLocationRequest(CustomLocation location) {
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_SHARELOCATIONREQUEST.getMethodName(),
				LocatorRemoteActions.LocatorRemoteMethods.SEND_SHARELOCATIONREQUEST.getMethodName(),
				new Serializable[]{location});
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendShareLocations(CustomLocation location,
										 ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendShareLocations(location);
		return this.send(receivers);
	}

	@Override
	public void sendShareLocations(CustomLocation location) {
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_SHARELOCATIONS.getMethodName(),
				location);
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendNoMoreShareLocations(
			ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendNoMoreShareLocations();
		return this.send(receivers);
	}

	@Override
	public void sendNoMoreShareLocations() {
		// Takes only the method name, since this action carries no arguments.
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_NOMORESHARELOCATIONS.getMethodName());
	}

	@Override
	public void sendLocation(CustomLocation customLocation) {
		// This sender does not support this action, so the call always throws.
		throw new IllegalStateException();
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendCheckIn(CustomLocation customLocation,
							  ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendCheckIn(customLocation);
		return this.send(receivers);
	}

	@Override
	public void sendCheckIn(CustomLocation customLocation) {
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_CHECKIN.getMethodName(),
				customLocation);
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendConversation(Conversation conversation,
							   ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendConversation(conversation);
		return this.send(receivers);
	}

	@Override
	public void sendConversation(Conversation conversation) {
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_CONVERSATION.getMethodName(),
				conversation);
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendMessage(UUID conversationUUID, Message message,
											ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendMessage(conversationUUID, message);
		return this.send(receivers);
	}

	@Override
	public void sendMessage(UUID conversationUUID, Message message) {
		// The conversation UUID is staged together with the message, as the first of the two
		// arguments.
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_MESSAGE.getMethodName(),
				conversationUUID, message);
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendPlace(Place place,
												   ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendPlace(place);

		return this.send(receivers);
	}

	@Override
	public void sendPlace(Place place) {
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_PLACE.getMethodName(),
				place);
	}

	public synchronized ReplacingListOrderedSet<RemoteSendPackage> sendEmergencyCall(EmergencyCall emergencyCall,
					final ReplacingListOrderedSet<ConnectionData> receivers) {
		this.sendEmergencyCall(emergencyCall);
		return this.send(receivers);
	}

	@Override
	public void sendEmergencyCall(EmergencyCall emergencyCall) {
		this.prepareSendData(
				LocatorRemoteActions.LocatorRemoteMethods.SEND_EMERGENCYCALL.getMethodName(),
				emergencyCall);
	}

	@Override
	public void sendWasReceived(Long id) {
		// Like sendLocation, this action always throws here.
		throw new IllegalStateException();
	}

	@Override
	protected synchronized void performSend(Map<InetSocketAddress, RemoteSendPackage> remoteSendPackagesByInetSocketAddress,
					 boolean dontUpdateData) {
		// The superclass delivers the packages first; a refresh of the locator data is queued only
		// when dontUpdateData is false.
		super.performSend(remoteSendPackagesByInetSocketAddress, dontUpdateData);

		if (!dontUpdateData)
			this.networkController.getLocatorController().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The qualified RemoteActionSender.this is needed inside the anonymous
					// Runnable to reach the outer instance's controller.
					RemoteActionSender.this.networkController.getLocatorController().updateData();
				}
			});
	}
}
