/*
 * Builds and holds the network parts of the locator service. One cipher manager is made from two
 * keystores read from the app's Android resources, and a client socket manager uses it. A pull
 * receiver and a sender each receive this object and reach the service, the cipher manager and the
 * sockets through its package-private getters.
 */
package de.welnelin.niklas.locator.loc.service.network.pullreceiver;

import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.service.LocatorService;
import de.welnelin.niklas.locator.loc.shared.network.CipherManager;
import de.welnelin.niklas.locator.loc.shared.network.ClientSocketManager;

public final class ServiceNetwork {

	// references
	private final LocatorService locatorService;
	private final CipherManager cipherManager;
	private final ClientSocketManager clientSocketManager;

	private final RemoteActionPullReceiver remoteActionPullReceiver;
	private final RemoteActionSender remoteActionSender;

	LocatorService getLocatorService() {
		return this.locatorService;
	}

	CipherManager getCipherManager() {
		return this.cipherManager;
	}
	
	ClientSocketManager getClientSocketManager() {
		return this.clientSocketManager;
	}
	
	public RemoteActionPullReceiver getRemoteActionPullReceiver() {
		return this.remoteActionPullReceiver;
	}

	public RemoteActionSender getRemoteActionSender() {
		return this.remoteActionSender;
	}

	public ServiceNetwork(final LocatorService locatorService) {
		this.locatorService = locatorService;

		// Created first because the socket manager below takes it as an argument.
		this.cipherManager = new CipherManager(
				CipherManager.getKeystoreInputStreamFromAndroidResources(locatorService), true,
				CipherManager.getAppOnlyKeystoreInputStreamFromAndroidResources(locatorService));
		// The second argument is whether the service runs as the premium package, checked against
		// the service context.
		this.clientSocketManager = new ClientSocketManager(this.cipherManager,
				LocatorController.checkIfIsPremiumPackage(locatorService));

		// Built last, after every field they can read through the getters has been assigned.
		this.remoteActionPullReceiver = new RemoteActionPullReceiver(this);
		this.remoteActionSender = new RemoteActionSender(this);
	}
}
