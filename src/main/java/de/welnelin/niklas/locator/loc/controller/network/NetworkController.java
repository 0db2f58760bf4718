package de.welnelin.niklas.locator.loc.controller.network;

import de.welnelin.niklas.locator.loc.controller.network.sender.RemoteActionSender;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.shared.network.CipherManager;
import de.welnelin.niklas.locator.loc.shared.network.ClientSocketManager;

/**
 * Nimmt die Anfragen des Benutzers, welche den Netzwerk-Betrieb und die Bereitstellung des Netzwerkdienstes
 * bezieht, an.
 * <p/>
 * Bidirektionale Kommunikation von dem Controller dieser Applikation vor die eigentliche
 * Behandlung der Nutzerinteraktion und den zugehörigen Response.
 */
public final class NetworkController {

    //--------------------------------------------------------------------------
    //-- Private Member
    //--------------------------------------------------------------------------

    private final LocatorController locatorController;
    /**
     * Created first because the socket manager receives it in its constructor.
     */
    private final CipherManager cipherManager;
    private final ClientSocketManager clientSocketManager;
    /**
     * The constructor passes "this" to this sender while googlePlacesLoader is still unassigned.
     * Until the constructor finishes, getGooglePlacesLoader returns null.
     */
    private final RemoteActionSender remoteActionSender;
    /**
     * Has no getter; it is reached only through start and stop.
     */
    private final IAmOnlineSignalSender iAmOnlineSignalSender;
    private final GooglePlacesLoader googlePlacesLoader;

    //--------------------------------------------------------------------------
    //-- Getter
    //--------------------------------------------------------------------------

    public LocatorController getLocatorController() {
        return locatorController;
    }

    public CipherManager getCipherManager() {
        return cipherManager;
    }

    public ClientSocketManager getClientSocketManager() {
        return clientSocketManager;
    }

    public RemoteActionSender getRemoteActionSender() {
        return remoteActionSender;
    }

    public GooglePlacesLoader getGooglePlacesLoader(){
        return googlePlacesLoader;
    }

    //--------------------------------------------------------------------------
    //-- Lifecycle
    //--------------------------------------------------------------------------

    public NetworkController(LocatorController pLocatorController ){

        // Member
        locatorController = pLocatorController;

        // Lade den Chiffrierer
        cipherManager = new CipherManager(
                CipherManager.getKeystoreInputStreamFromAndroidResources(locatorController),
                true,
                CipherManager.getAppOnlyKeystoreInputStreamFromAndroidResources(locatorController)
        );

        // Lade den Socket-Manager
        clientSocketManager = new ClientSocketManager(
                cipherManager,
                LocatorController.checkIfIsPremiumPackage(locatorController)
        );

        // Lade Netzwerk-Sender
        remoteActionSender = new RemoteActionSender(this);

        // Lade "IAmOnline-Signal"-Sender
        iAmOnlineSignalSender = new IAmOnlineSignalSender( this );

        // Lade Google-Places-Loader
        googlePlacesLoader = new GooglePlacesLoader();
    }

    //--------------------------------------------------------------------------
    //-- Public
    //--------------------------------------------------------------------------

    /**
     * Starte den Netzwerk-Controller und machte alles bereit.
     */
    public void start(){

        // Starte den IAmOnline-Signal-Sender
        iAmOnlineSignalSender.start();
    }

    /**
     * Only stops the IAmOnline sender; no other member is stopped or released here.
     */
    public void stop(){

        // Stoppe den IAmOnline-Signal-Sender
        iAmOnlineSignalSender.stop();
    }
}
