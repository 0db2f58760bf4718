package de.welnelin.niklas.locator.loc.shared.network;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.InstanceState;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteAction;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackageContainer;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends remote actions to contacts over their mediator servers.
 * <p>
 * A subclass first prepares one remote action (prepareSendData) and then sends it (send). The
 * receivers are grouped by the mediator server they are mapped to; each server gets one
 * {@link RemoteSendPackage} holding its receivers. The packages are written on a sending thread,
 * together with the packages that could not be written before to that server; what can still not
 * be written stays pending in the {@link InstanceState} and is sent again with the next send.
 */
public abstract class AbstractRemoteActionSender {

  /** The client socket manager. */
  private final ClientSocketManager clientSocketManager;

  /** The cipher manager. */
  private final CipherManager cipherManager;

  /** The model, its own connection data is the sender and its instance state keeps the pending packages. */
  private final Model model;

  /** The remote method name of the prepared remote action. */
  private String remoteMethodName;

  /** The updates remote action name of the prepared remote action, empty if it updates nothing. */
  private String updatesRemoteActionName;

  /** The prepared remote action. */
  private RemoteAction remoteAction;

  /**
   * Instantiates a new abstract remote action sender.
   *
   * @param clientSocketManager
   *          the client socket manager
   * @param cipherManager
   *          the cipher manager
   * @param model
   *          the model
   */
  protected AbstractRemoteActionSender(final ClientSocketManager clientSocketManager, final CipherManager cipherManager, final Model model) {
    this.clientSocketManager = clientSocketManager;
    this.cipherManager = cipherManager;
    this.model = model;
  }

  /**
   * Prepares the remote action that the next send sends.
   *
   * @param remoteMethodName
   *          the remote method name
   * @param parameters
   *          the parameters
   */
  protected synchronized void prepareSendData(final String remoteMethodName, final Serializable... parameters) {
    this.prepareSendData(remoteMethodName, "", parameters);
  }

  /**
   * Prepares the remote action that the next send sends. A package with an updates remote action
   * name equals any other package of that name with the same sender and receivers, so a newer one
   * replaces a pending older one.
   *
   * @param remoteMethodName
   *          the remote method name
   * @param updatesRemoteActionName
   *          the updates remote action name
   * @param parameters
   *          the parameters
   */
  protected synchronized void prepareSendData(final String remoteMethodName, final String updatesRemoteActionName, final Serializable[] parameters) {
    this.remoteMethodName = remoteMethodName;
    this.updatesRemoteActionName = updatesRemoteActionName;
    this.remoteAction = new RemoteAction(remoteMethodName, this.model, parameters);
  }

  /**
   * Sends the prepared remote action to the receivers.
   *
   * @param receivers
   *          the receivers
   * @return the remote send packages, not yet sent when returned
   */
  public ReplacingListOrderedSet<RemoteSendPackage> send(final ReplacingListOrderedSet<ConnectionData> receivers) {
    return this.send(receivers, false);
  }

  /**
   * Sends the prepared remote action to the receivers. The packages are created here and written
   * on a sending thread, so this returns at once.
   *
   * @param receivers
   *          the receivers
   * @param dontUpdateData
   *          true, if no data update shall follow the sending
   * @return the remote send packages, not yet sent when returned
   */
  public synchronized ReplacingListOrderedSet<RemoteSendPackage> send(final ReplacingListOrderedSet<ConnectionData> receivers, final boolean dontUpdateData) {
    final Map<InetSocketAddress, RemoteSendPackage> remoteSendPackagesByInetSocketAddress = this.createRemoteSendPackagesByInetSocketAddress(receivers);

    if (!remoteSendPackagesByInetSocketAddress.isEmpty()) {
      new Thread(new Runnable() {

        @Override
        public void run() {
          AbstractRemoteActionSender.this.performSend(remoteSendPackagesByInetSocketAddress, dontUpdateData);
        }
      }, "RemoteActionSender").start();
    }

    return ReplacingListOrderedSet.replacingListOrderedSet(remoteSendPackagesByInetSocketAddress.values());
  }

  /**
   * Writes the packages, each together with the pending packages of its server, and the other
   * pending packages. Written packages are marked as sended; the rest stays pending. Runs on the
   * sending thread.
   *
   * @param remoteSendPackagesByInetSocketAddress
   *          the remote send packages by inet socket address
   * @param dontUpdateData
   *          true, if no data update shall follow the sending (for subclasses)
   */
  protected synchronized void performSend(final Map<InetSocketAddress, RemoteSendPackage> remoteSendPackagesByInetSocketAddress, final boolean dontUpdateData) {
    InstanceState instanceState = this.model.getInstanceState();
    Map<InetSocketAddress, RemoteSendPackageContainer> remoteSendPackageContainersByInetSocketAddress = new LinkedHashMap<InetSocketAddress, RemoteSendPackageContainer>(
        instanceState.getPendingRemoteSendPackageContainersByInetSocketAddress());
    instanceState.clearPendingRemoteSendPackageContainersByInetSocketAddress();

    for (final Map.Entry<InetSocketAddress, RemoteSendPackage> entry : remoteSendPackagesByInetSocketAddress.entrySet()) {
      RemoteSendPackageContainer remoteSendPackageContainer = remoteSendPackageContainersByInetSocketAddress.get(entry.getKey());
      if (remoteSendPackageContainer == null) {
        remoteSendPackageContainer = new RemoteSendPackageContainer();
        remoteSendPackageContainersByInetSocketAddress.put(entry.getKey(), remoteSendPackageContainer);
      }

      // A pending package that the new one updates is not sent any more.
      Iterator<RemoteSendPackage> pendingRemoteSendPackages = remoteSendPackageContainer.getRemoteSendPackages().iterator();
      while (pendingRemoteSendPackages.hasNext()) {
        if (pendingRemoteSendPackages.next().equals(entry.getValue())) {
          pendingRemoteSendPackages.remove();
        }
      }
      remoteSendPackageContainer.getRemoteSendPackages().add(entry.getValue());
    }

    for (final Map.Entry<InetSocketAddress, RemoteSendPackageContainer> entry : remoteSendPackageContainersByInetSocketAddress.entrySet()) {
      if (this.clientSocketManager.writeRemoteSendPackageContainerToClientSocket(entry.getValue())) {
        for (final RemoteSendPackage remoteSendPackage : entry.getValue().getRemoteSendPackages()) {
          remoteSendPackage.setSended(true);
        }

      } else {
        instanceState.putPendingRemoteSendPackageContainerByInetSocketAddress(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Creates one remote send package of the prepared remote action per mediator server of the
   * receivers. Receivers whose server cannot be chosen (no mediator servers mapping) share the
   * package under the address null.
   *
   * @param receivers
   *          the receivers
   * @return the remote send packages by inet socket address
   */
  private Map<InetSocketAddress, RemoteSendPackage> createRemoteSendPackagesByInetSocketAddress(final ReplacingListOrderedSet<ConnectionData> receivers) {
    List<ConnectionData> receiversList = new ArrayList<ConnectionData>(receivers);
    Map<ConnectionData, InetSocketAddress> inetSocketAddressesByReceiver = this.chooseInetSocketAddresses(receiversList);
    Map<InetSocketAddress, RemoteSendPackage> remoteSendPackagesByInetSocketAddress = new LinkedHashMap<InetSocketAddress, RemoteSendPackage>();
    Date sendTime = new Date();

    for (final ConnectionData receiver : receiversList) {
      InetSocketAddress inetSocketAddress = inetSocketAddressesByReceiver.get(receiver);
      RemoteSendPackage remoteSendPackage = remoteSendPackagesByInetSocketAddress.get(inetSocketAddress);
      if (remoteSendPackage == null) {
        remoteSendPackage = new RemoteSendPackage();
        remoteSendPackage.setSender(this.model.getOwnConnectionData());
        remoteSendPackage.setRemoteActionName(this.remoteMethodName);
        remoteSendPackage.setUpdatesRemoteActionName(this.updatesRemoteActionName);
        remoteSendPackage.setRemoteAction(this.cipherManager, this.remoteAction);
        remoteSendPackage.setSendTime(sendTime);
        remoteSendPackagesByInetSocketAddress.put(inetSocketAddress, remoteSendPackage);
      }
      remoteSendPackage.addReceiver(receiver);
    }

    return remoteSendPackagesByInetSocketAddress;
  }

  /**
   * Chooses the mediator server of each receiver. Choosing may load the mediator servers mapping
   * over the network, so it runs on its own thread, which is waited for (the caller may be the UI
   * thread).
   *
   * @param receivers
   *          the receivers
   * @return the inet socket addresses by receiver, null for a receiver without server
   */
  private Map<ConnectionData, InetSocketAddress> chooseInetSocketAddresses(final List<ConnectionData> receivers) {
    final Map<ConnectionData, InetSocketAddress> inetSocketAddressesByReceiver = new HashMap<ConnectionData, InetSocketAddress>();

    Thread chooseThread = new Thread(new Runnable() {

      @Override
      public void run() {
        // Locks the socket manager first, in the same order as its own writes do, which choose the
        // server while holding it.
        synchronized (AbstractRemoteActionSender.this.clientSocketManager) {
          for (final ConnectionData receiver : receivers) {
            inetSocketAddressesByReceiver.put(receiver, AbstractRemoteActionSender.this.clientSocketManager.getServerLoadBalancer().chooseInetSocketAddress(receiver));
          }
        }
      }
    }, "RemoteActionSenderChooseServers");
    chooseThread.start();
    try {
      chooseThread.join();

    } catch (InterruptedException interruptedException) {
      throw new RuntimeException(interruptedException);
    }

    return inetSocketAddressesByReceiver;
  }
}
