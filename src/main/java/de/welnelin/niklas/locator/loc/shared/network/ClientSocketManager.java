package de.welnelin.niklas.locator.loc.shared.network;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.remotedtos.AbstractRemotePackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteMediatorServersMappingsRequestPackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteReceivePackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackageContainer;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendResponse;
import de.welnelin.niklas.locator.loc.util.CustomLogging;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.TreeMap;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.joda.time.DateTime;

public final class ClientSocketManager {

  /** The cipher manager. */
  private final CipherManager cipherManager;

  /** The premium version. */
  private final Boolean premiumVersion;

  /** The custom logging. */
  private final CustomLogging customLogging;

  /** The alternative inet socket address. */
  private final InetSocketAddress alternativeInetSocketAddress;

  /** The server load balancer. */
  private final ServerLoadBalancer serverLoadBalancer;

  /**
   * Gets the server load balancer.
   *
   * @return the server load balancer
   */
  public final ServerLoadBalancer getServerLoadBalancer() {
    return this.serverLoadBalancer;
  }

  /**
   * Instantiates a new client socket manager.
   *
   * @param cipherManager
   *          the cipher manager
   * @param premiumVersionA
   *          the premium version a
   */
  public ClientSocketManager(final CipherManager cipherManager, final boolean premiumVersionA) {
    this(cipherManager, premiumVersionA, false);
  }

  /**
   * Instantiates a new client socket manager.
   *
   * @param cipherManager
   *          the cipher manager
   * @param premiumVersionA
   *          the premium version a
   * @param customLoggingEnabled
   *          the custom logging enabled
   */
  public ClientSocketManager(final CipherManager cipherManager, final boolean premiumVersionA, final boolean customLoggingEnabled) {
    this.cipherManager = cipherManager;
    this.premiumVersion = premiumVersionA;
    this.customLogging = new CustomLogging(customLoggingEnabled, this.getClass());
    this.alternativeInetSocketAddress = null;
    this.serverLoadBalancer = new ServerLoadBalancer();
  }

  /**
   * Instantiates a new client socket manager.
   *
   * @param cipherManager
   *          the cipher manager
   * @param alternativeInetSocketAddress
   *          the alternative inet socket address
   */
  public ClientSocketManager(final CipherManager cipherManager, final InetSocketAddress alternativeInetSocketAddress) {
    this.cipherManager = cipherManager;
    this.premiumVersion = null;
    this.customLogging = new CustomLogging(true, this.getClass());
    this.alternativeInetSocketAddress = alternativeInetSocketAddress;
    this.serverLoadBalancer = new ServerLoadBalancer();
  }

  /**
   * Write remote send package container to client socket.
   *
   * @param remoteSendPackageContainer
   *          the remote send package container
   * @return true, if successful
   */
  public final synchronized boolean writeRemoteSendPackageContainerToClientSocket(final RemoteSendPackageContainer remoteSendPackageContainer) {
    boolean result = false;

    Socket clientSocket = this.startAndGetClientSocketIfPossible(remoteSendPackageContainer);
    if (clientSocket != null) {
      if (this.writeAbstractRemotePackageToClientSocketIfPossible(clientSocket, remoteSendPackageContainer)) {
        RemoteSendResponse remoteSendResponse = (RemoteSendResponse) this.readAbstractRemotePackageFromClientSocketIfPossible(clientSocket);
        this.closeSocket(clientSocket);

        if (remoteSendResponse != null) {
          result = remoteSendResponse.isRemoteSendPackageContainerPersistedSuccesfully();
        }
      }
    }

    return result;
  }

  /**
   * Write remote receive package to client socket and receive.
   *
   * @param remoteReceivePackage
   *          the remote receive package
   * @return the remote receive package
   */
  public final synchronized RemoteReceivePackage writeRemoteReceivePackageToClientSocketAndReceive(final RemoteReceivePackage remoteReceivePackage) {
    RemoteReceivePackage result = remoteReceivePackage;

    Socket clientSocket = this.startAndGetClientSocketIfPossible(remoteReceivePackage);
    if (clientSocket != null) {
      if (this.writeAbstractRemotePackageToClientSocketIfPossible(clientSocket, remoteReceivePackage)) {
        RemoteReceivePackage receivedRemotePackage = (RemoteReceivePackage) this.readAbstractRemotePackageFromClientSocketIfPossible(clientSocket);
        this.closeSocket(clientSocket);

        if (receivedRemotePackage != null) {
          result = receivedRemotePackage;
        }
      }
    }

    return result;
  }

  /**
   * Start and get client socket if possible.
   *
   * @param abstractRemotePackage
   *          the abstract remote package
   * @return the socket
   */
  public final synchronized Socket startAndGetClientSocketIfPossible(final AbstractRemotePackage abstractRemotePackage) {
    Socket clientSocket = new Socket();
    InetSocketAddress inetSocketAddress = this.serverLoadBalancer.chooseInetSocketAddress(abstractRemotePackage);
    if (inetSocketAddress == null) {
      clientSocket = null;

    } else {
      try {
        clientSocket.connect(inetSocketAddress, 5000);
        clientSocket.setSoTimeout(5000);

      } catch (IOException ioException) {
        this.customLogging.logError("Fehler beim Verbinden mit dem Mediator-Server unter der Adresse:" + inetSocketAddress.toString(), ioException);
        clientSocket = null;
      }
    }

    return clientSocket;
  }

  /**
   * Close socket.
   *
   * @param clientSocket
   *          the client socket
   */
  private synchronized void closeSocket(final Socket clientSocket) {
    try {
      clientSocket.close();

    } catch (IOException ioException) {
      this.customLogging.logError("Fehler beim Schließen des Sockets!", ioException);
    }
  }

  /**
   * Write abstract remote package to client socket if possible.
   *
   * @param clientSocket
   *          the client socket
   * @param abstractRemotePackage
   *          the abstract remote package
   * @return true, if successful
   */
  private synchronized boolean writeAbstractRemotePackageToClientSocketIfPossible(final Socket clientSocket, final AbstractRemotePackage abstractRemotePackage) {
    boolean result = false;

    try {
      CipherOutputStream cipherOutputStream = new CipherOutputStream(clientSocket.getOutputStream(), this.cipherManager.createNewLocatorEncryptionCipher());
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(cipherOutputStream);
      objectOutputStream.writeObject(abstractRemotePackage);
      result = true;

    } catch (IOException ioException) {
      this.customLogging.logError("Fehler beim Schreiben eines AbstractRemotePackages!", ioException);
      result = false;
    }

    return result;
  }

  /**
   * Read abstract remote package from client socket if possible.
   *
   * @param clientSocket
   *          the client socket
   * @return the abstract remote package
   */
  private synchronized AbstractRemotePackage readAbstractRemotePackageFromClientSocketIfPossible(final Socket clientSocket) {
    AbstractRemotePackage remotePackage = null;

    try {
      CipherInputStream cipherInputStream = new CipherInputStream(clientSocket.getInputStream(), this.cipherManager.createNewLocatorDecryptionCipher());
      ObjectInputStream objectInputStream = new ObjectInputStream(cipherInputStream);
      remotePackage = (AbstractRemotePackage) objectInputStream.readObject();

    } catch (IOException ioException) {
      this.customLogging.logError("Fehler beim Lesen eines AbstractRemotePackages!", ioException);
      remotePackage = null;

    } catch (ClassNotFoundException classNotFoundException) {
      this.customLogging.logError("Fehler beim Lesen eines AbstractRemotePackages!", classNotFoundException);
      remotePackage = null;
    }

    return remotePackage;
  }

  /**
   * The Class ServerLoadBalancer.
   */
  public final class ServerLoadBalancer {

    /** The mediator servers mapping. */
    private TreeMap<String, String> mediatorServersMapping;

    /** The time of last mediator servers mapping load. */
    private Date timeOfLastMediatorServersMappingLoad;

    /**
     * Load mediator servers mapping.
     *
     * @return true, if successful
     */
    public final synchronized boolean loadMediatorServersMapping() {
      boolean result = true;

      if (this.checkIfHaveToLoadMediatorServersMapping()) {
        RemoteMediatorServersMappingsRequestPackage remoteMediatorServersMappingsRequestPackage = new RemoteMediatorServersMappingsRequestPackage();
        Socket clientSocket = ClientSocketManager.this.startAndGetClientSocketIfPossible(remoteMediatorServersMappingsRequestPackage);
        if (clientSocket == null) {
          result = false;

        } else {
          if (!ClientSocketManager.this.writeAbstractRemotePackageToClientSocketIfPossible(clientSocket, remoteMediatorServersMappingsRequestPackage)) {
            result = false;

          } else {
            RemoteMediatorServersMappingsRequestPackage receivedRemoteMediatorServersMappingsRequestPackage = (RemoteMediatorServersMappingsRequestPackage) ClientSocketManager.this.readAbstractRemotePackageFromClientSocketIfPossible(clientSocket);
            ClientSocketManager.this.closeSocket(clientSocket);

            if (receivedRemoteMediatorServersMappingsRequestPackage == null) {
              result = false;

            } else {
              this.mediatorServersMapping = receivedRemoteMediatorServersMappingsRequestPackage.getMediatorServersMapping();
              this.timeOfLastMediatorServersMappingLoad = new Date();
            }
          }
        }
      }

      return result;
    }

    /**
     * Check if have to load mediator servers mapping.
     *
     * @return true, if successful
     */
    private boolean checkIfHaveToLoadMediatorServersMapping() {
      boolean result = true;

      if (this.mediatorServersMapping != null) {
        DateTime timeOfNextMediatorServersMappingLoad = new DateTime(this.timeOfLastMediatorServersMappingLoad).plusHours(1);

        if (DateTime.now().isBefore(timeOfNextMediatorServersMappingLoad)) {
          result = false;
        }
      }

      return result;
    }

    /**
     * Choose inet socket address.
     *
     * @param abstractRemotePackage
     *          the abstract remote package
     * @return the inet socket address
     */
    private InetSocketAddress chooseInetSocketAddress(final AbstractRemotePackage abstractRemotePackage) {
      InetSocketAddress result = null;

      if (ClientSocketManager.this.alternativeInetSocketAddress != null) {
        result = ClientSocketManager.this.alternativeInetSocketAddress;

      } else if (abstractRemotePackage instanceof RemoteSendPackageContainer) {
        RemoteSendPackageContainer remoteSendPackageContainer = (RemoteSendPackageContainer) abstractRemotePackage;
        result = this.chooseInetSocketAddress(remoteSendPackageContainer.getRemoteSendPackages().first().getReceivers().iterator().next());

      } else if (abstractRemotePackage instanceof RemoteReceivePackage) {
        RemoteReceivePackage remoteReceivePackage = (RemoteReceivePackage) abstractRemotePackage;
        result = this.chooseInetSocketAddress(remoteReceivePackage.getReceiver());

      } else if (abstractRemotePackage instanceof RemoteMediatorServersMappingsRequestPackage) {
        result = this.getInetSocketAdressOfMediatorServersMappingsResponser();

      } else {
        throw new IllegalStateException();
      }

      return result;
    }

    /**
     * Choose inet socket address.
     *
     * @param connectionData
     *          the connection data
     * @return the inet socket address
     */
    public final synchronized InetSocketAddress chooseInetSocketAddress(final ConnectionData connectionData) {
      InetSocketAddress result;
      if (!this.loadMediatorServersMapping()) {
        result = null;

      } else {
        String serverIPAdress = ServerLoadBalancer.this.chooseServerIPAdressFromMediatorServersMapping(connectionData);
        result = ClientSocketManager.this.premiumVersion.booleanValue() ? new InetSocketAddress(serverIPAdress, 10089) : new InetSocketAddress(serverIPAdress, 10088);
      }

      return result;
    }

    /**
     * Choose server ip adress from mediator servers mapping.
     *
     * @param connectionData
     *          the connection data
     * @return the string
     */
    private String chooseServerIPAdressFromMediatorServersMapping(final ConnectionData connectionData) {
      for (final String phoneNumber : this.mediatorServersMapping.keySet()) {
        if (connectionData.getPhoneNumber().compareTo(phoneNumber) <= 0) {
          return this.mediatorServersMapping.get(phoneNumber);
        }
      }

      return this.mediatorServersMapping.lastEntry().getValue();
    }

    /**
     * Gets the inet socket adress of mediator servers mappings responser.
     *
     * @return the inet socket adress of mediator servers mappings responser
     */
    private InetSocketAddress getInetSocketAdressOfMediatorServersMappingsResponser() {
      String host = System.getProperty("locator.mediator.host", "203.0.113.1");
      return ClientSocketManager.this.premiumVersion.booleanValue() ? new InetSocketAddress(host, 10089) : new InetSocketAddress(host, 10088);
    }
  }
}
