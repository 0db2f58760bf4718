/*
 * Stand-in for the locator's mediator servers (the mapping responder included) that
 * ClientSocketManager talks to. It listens on loopback on the free (10088) and premium (10089)
 * ports, reads one object per connection through the locator stream cipher of CipherManager and
 * answers it: a RemoteMediatorServersMappingsRequestPackage gets a mapping that sends every phone
 * number to this server, a RemoteSendPackageContainer is kept for each receiver (answered with a
 * RemoteSendResponse) and a RemoteReceivePackage gets every package waiting for its receiver.
 * Packages are kept in memory only. Point the app at it with the system property
 * locator.mediator.host.
 */
package replacements.mediator;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.remotedtos.AbstractRemotePackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteMediatorServersMappingsRequestPackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteReceivePackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackageContainer;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendResponse;
import de.welnelin.niklas.locator.loc.shared.network.CipherManager;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.ReplacingSortedSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.openjpa.kernel.OpenJPAStateManager;
import org.apache.openjpa.util.ChangeTracker;
import org.apache.openjpa.util.Proxy;
import org.apache.openjpa.util.java$util$Date$proxy;

public final class MediatorServer {

  /** The ports the app connects to: free package, premium package. */
  public static final int[] PORTS = { 10088, 10089 };

  private final CipherManager cipherManager;

  private final List<ServerSocket> serverSockets = new ArrayList<ServerSocket>();

  private final ExecutorService connectionExecutor = Executors.newCachedThreadPool();

  /** The packages waiting for each receiver, oldest first. */
  private final Map<ConnectionData, List<RemoteSendPackage>> waitingPackagesByReceiver = new HashMap<ConnectionData, List<RemoteSendPackage>>();

  private MediatorServer(final CipherManager cipherManager) {
    this.cipherManager = cipherManager;
  }

  /**
   * Starts the server on 127.0.0.1 on the given ports (the app's ports if none are given; 0 takes
   * any free port).
   */
  public static MediatorServer start(final CipherManager cipherManager, final int... ports) throws IOException {
    MediatorServer mediatorServer = new MediatorServer(cipherManager);
    try {
      for (final int port : ports.length == 0 ? PORTS : ports) {
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        mediatorServer.serverSockets.add(serverSocket);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptThread = new Thread(() -> mediatorServer.accept(serverSocket), "MediatorServer-" + serverSocket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
      }
    } catch (IOException ioException) {
      mediatorServer.stop();
      throw ioException;
    }
    return mediatorServer;
  }

  /** Starts the server on the app's ports with the locator keystore (locator_keystore.*) found in the folder. */
  public static MediatorServer start(final File keystoreDirectory) throws IOException {
    return start(readCipherManager(keystoreDirectory));
  }

  /** Reads the locator keystore the app ships; the server needs no app only key. */
  public static CipherManager readCipherManager(final File keystoreDirectory) throws IOException {
    File[] keystoreFiles = keystoreDirectory.listFiles((directory, name) -> name.startsWith("locator_keystore."));
    if (keystoreFiles == null || keystoreFiles.length == 0) {
      throw new IOException("No locator_keystore.* in " + keystoreDirectory);
    }
    return new CipherManager(new FileInputStream(keystoreFiles[0]), false, null);
  }

  public void stop() {
    for (final ServerSocket serverSocket : this.serverSockets) {
      try {
        serverSocket.close();
      } catch (IOException ioException) {
        // already closed
      }
    }
    this.connectionExecutor.shutdownNow();
  }

  /** The bound ports, in the order given to start. */
  public int[] getPorts() {
    int[] ports = new int[this.serverSockets.size()];
    for (int i = 0; i < ports.length; i++) {
      ports[i] = this.serverSockets.get(i).getLocalPort();
    }
    return ports;
  }

  private void accept(final ServerSocket serverSocket) {
    while (!serverSocket.isClosed()) {
      try {
        Socket socket = serverSocket.accept();
        this.connectionExecutor.execute(() -> this.answer(socket));
      } catch (IOException ioException) {
        // closed by stop()
      } catch (RuntimeException rejectedAfterStop) {
        return;
      }
    }
  }

  /** Reads one package and writes the answer the same way ClientSocketManager does on its side. */
  private void answer(final Socket socket) {
    try {
      socket.setSoTimeout(5000);
      ObjectInputStream objectInputStream = new ObjectInputStream(new CipherInputStream(socket.getInputStream(), this.cipherManager.createNewLocatorDecryptionCipher()));
      AbstractRemotePackage reply = this.handle((AbstractRemotePackage) objectInputStream.readObject(), socket.getLocalAddress());

      if (reply != null) {
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(new CipherOutputStream(socket.getOutputStream(), this.cipherManager.createNewLocatorEncryptionCipher()));
        objectOutputStream.writeObject(reply);
        objectOutputStream.flush();
        // the client closes the connection once it has read the answer
        InputStream inputStream = socket.getInputStream();
        while (inputStream.read() != -1) {
          // nothing more is expected
        }
      }
    } catch (IOException | ClassNotFoundException | ClassCastException exception) {
      System.err.println("MediatorServer: " + exception);
    } finally {
      try {
        socket.close();
      } catch (IOException ioException) {
        // already closed
      }
    }
  }

  private AbstractRemotePackage handle(final AbstractRemotePackage remotePackage, final InetAddress serverAddress) {
    AbstractRemotePackage reply = null;
    if (remotePackage instanceof RemoteMediatorServersMappingsRequestPackage) {
      RemoteMediatorServersMappingsRequestPackage mappingsPackage = (RemoteMediatorServersMappingsRequestPackage) remotePackage;
      // One range, up to a key above every phone number, served by this server.
      mappingsPackage.getMediatorServersMapping().clear();
      mappingsPackage.getMediatorServersMapping().put(String.valueOf(Character.MAX_VALUE), serverAddress.getHostAddress());
      reply = mappingsPackage;

    } else if (remotePackage instanceof RemoteSendPackageContainer) {
      reply = new RemoteSendResponse(this.keep((RemoteSendPackageContainer) remotePackage));

    } else if (remotePackage instanceof RemoteReceivePackage) {
      RemoteReceivePackage receivePackage = (RemoteReceivePackage) remotePackage;
      receivePackage.setRemoteSendPackages(this.takeWaitingPackages(receivePackage.getReceiver()));
      reply = receivePackage;
    }
    return reply;
  }

  /**
   * Keeps each package for each of its receivers. A package waiting for a receiver is replaced by
   * a newer one from the same sender that updates the same remote action (or equals it).
   *
   * @return false, if a package has no sender or no receivers; then none is kept
   */
  synchronized boolean keep(final RemoteSendPackageContainer container) {
    for (final RemoteSendPackage remoteSendPackage : container.getRemoteSendPackages()) {
      if (remoteSendPackage.getSender() == null || remoteSendPackage.getReceivers().isEmpty()) {
        return false;
      }
    }

    for (final RemoteSendPackage remoteSendPackage : container.getRemoteSendPackages()) {
      for (final ConnectionData receiver : remoteSendPackage.getReceivers()) {
        List<RemoteSendPackage> waitingPackages = this.waitingPackagesByReceiver.computeIfAbsent(receiver, key -> new ArrayList<RemoteSendPackage>());
        boolean newest = true;
        for (Iterator<RemoteSendPackage> iterator = waitingPackages.iterator(); iterator.hasNext();) {
          RemoteSendPackage waitingPackage = iterator.next();
          if (replaces(remoteSendPackage, waitingPackage)) {
            if (waitingPackage.getCreationDate().after(remoteSendPackage.getCreationDate())) {
              newest = false;
            } else {
              iterator.remove();
            }
          }
        }
        if (newest) {
          waitingPackages.add(remoteSendPackage);
        }
      }
    }
    return true;
  }

  private static boolean replaces(final RemoteSendPackage newPackage, final RemoteSendPackage waitingPackage) {
    String updatesRemoteActionName = newPackage.getUpdatesRemoteActionName();
    return newPackage.equals(waitingPackage) || (updatesRemoteActionName.length() > 0
        && updatesRemoteActionName.equals(waitingPackage.getUpdatesRemoteActionName())
        && newPackage.getSender().equals(waitingPackage.getSender()));
  }

  /**
   * Takes the packages waiting for the receiver. Packages with the same creation date count as one
   * in the receiver's sorted set, so such a package waits for the next pull.
   */
  synchronized ReplacingSortedSet<RemoteSendPackage> takeWaitingPackages(final ConnectionData receiver) {
    ReplacingSortedSet<RemoteSendPackage> result = new ReplacingSortedSet<RemoteSendPackage>();
    List<RemoteSendPackage> waitingPackages = receiver == null ? null : this.waitingPackagesByReceiver.get(receiver);
    if (waitingPackages != null) {
      for (Iterator<RemoteSendPackage> iterator = waitingPackages.iterator(); iterator.hasNext();) {
        RemoteSendPackage waitingPackage = iterator.next();
        if (!result.contains(waitingPackage)) {
          result.add(this.copyAsLoaded(waitingPackage));
          iterator.remove();
        }
      }
    }
    return result;
  }

  /**
   * Copies the package and gives it the proxied dates and receivers a persistence framework hands
   * out, which RemoteReceivePackage.setRemoteSendPackages turns back into plain values.
   */
  private RemoteSendPackage copyAsLoaded(final RemoteSendPackage remoteSendPackage) {
    RemoteSendPackage copy;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(bytes)) {
        objectOutputStream.writeObject(remoteSendPackage);
      }
      try (ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
        copy = (RemoteSendPackage) objectInputStream.readObject();
      }
    } catch (IOException | ClassNotFoundException exception) {
      throw new IllegalStateException(exception);
    }
    copy.setCreationDate(new java$util$Date$proxy(copy.getCreationDate().getTime()));
    if (copy.getSendTime() != null) {
      copy.setSendTime(new java$util$Date$proxy(copy.getSendTime().getTime()));
    }
    ProxyReceivers receivers = new ProxyReceivers();
    receivers.addAll(copy.getReceivers());
    copy.setReceivers(receivers);
    return copy;
  }

  /**
   * Receivers as loaded by the persistence framework (which ships a ready proxy for dates, but
   * generates the one for collections with a bytecode library the build does not have).
   */
  private static final class ProxyReceivers extends ReplacingListOrderedSet<ConnectionData> implements Proxy {

    private static final long serialVersionUID = 1L;

    private transient OpenJPAStateManager owner;

    private transient int ownerField;

    @Override
    public void setOwner(final OpenJPAStateManager owner, final int ownerField) {
      this.owner = owner;
      this.ownerField = ownerField;
    }

    @Override
    public OpenJPAStateManager getOwner() {
      return this.owner;
    }

    @Override
    public int getOwnerField() {
      return this.ownerField;
    }

    @Override
    public ChangeTracker getChangeTracker() {
      return null;
    }

    @Override
    public Object copy(final Object original) {
      return ReplacingListOrderedSet.replacingListOrderedSet((ReplacingListOrderedSet<ConnectionData>) original);
    }
  }

  /**
   * Usage: MediatorServer [keystore folder, default src/main/res/raw]. Listens on 127.0.0.1:10088
   * and 10089 until killed.
   */
  public static void main(final String[] args) throws IOException, InterruptedException {
    File keystoreDirectory = new File(args.length > 0 ? args[0] : "src/main/res/raw");
    MediatorServer mediatorServer = start(keystoreDirectory);
    System.out.println("Mediator server listening on 127.0.0.1 ports " + Arrays.toString(mediatorServer.getPorts())
        + "; start the app with -Dlocator.mediator.host=127.0.0.1");
    Thread.currentThread().join();
  }
}
