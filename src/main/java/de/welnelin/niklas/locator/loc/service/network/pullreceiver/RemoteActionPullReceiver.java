/*
 * Asks the server for the actions other devices have queued for this device and runs them locally.
 * pull sends a request carrying this device's connection data through the client socket manager.
 * For each returned send package whose sender is not blocked, it first confirms receipt to that
 * sender, then gets the remote action with the help of the cipher manager, and finally calls the
 * matching public method of a new RemoteActionReceivePerformer by reflection. After any non-empty
 * reply the service model is saved.
 */
package de.welnelin.niklas.locator.loc.service.network.pullreceiver;

import android.util.Log;

import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteAction;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteReceivePackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.CollectionUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Repräsentiert den Empfänger aus der Sicht des Clients, welcher über die Client Socket Verbindung
 * ein RemoteReceivePackage mit der eigenen Connection Data sendet
 * und als Antwort ein RemoteReceivePackage mit RemoteSendPackages erhält, deren RemoteActions
 * per Reflection ausgeführt werden.
 */
public final class RemoteActionPullReceiver {

    /**
     * Gives access to the locator service and its model, the client socket manager, the cipher
     * manager and the remote action sender.
     */
    private final ServiceNetwork serviceNetwork;

    public RemoteActionPullReceiver(ServiceNetwork serviceNetwork) {
        this.serviceNetwork = serviceNetwork;
    }

    /**
     * Runs on the caller's thread: the socket request, the reply and every action it triggers are
     * finished before this method returns.
     */
    public void pull() {
        // ohne eigene Connection Data wird nichts abgefragt
        if (!this.serviceNetwork.getLocatorService().getLocatorServiceModel().getOwnConnectionData().isEmpty()) {
            RemoteReceivePackage pack = this.createRequestRemoteReceivePackage();
            // Enthält die Antwort RemoteSendPackages, werden deren Aktionen ausgeführt
            pack = this.serviceNetwork.getClientSocketManager().writeRemoteReceivePackageToClientSocketAndReceive(pack);
            // A null reply is handled like an empty one: nothing is executed and the model is not
            // saved.
            if (pack != null && !pack.getRemoteSendPackages().isEmpty()) {
                this.invokeMethodsThroughReceivedRemotePackage(pack);
                // auch für den nächsten Start der App, die das zuletzt gespeicherte Model lädt
                this.serviceNetwork.getLocatorService().saveLocatorServiceModel();
            }
        }
    }

    private RemoteReceivePackage createRequestRemoteReceivePackage() {
        RemoteReceivePackage pack = new RemoteReceivePackage();
        // The request carries nothing but this device's own connection data as receiver.
        pack.setReceiver(this.serviceNetwork.getLocatorService().getLocatorServiceModel().getOwnConnectionData());
        return pack;
    }

    /**
     * Each package is handled on its own: reflection errors are logged and the loop goes on with
     * the next package. Other runtime exceptions, for example from sending the confirmation or
     * from building the parameters, are not caught; they end the loop and the remaining packages
     * are not processed.
     */
    private void invokeMethodsThroughReceivedRemotePackage(RemoteReceivePackage remoteReceivePackage) {
        RemoteActionReceivePerformer remoteActionReceivePerformer;
        Method method;
        RemoteAction remoteAction;
        Serializable[] parametersToInvoke;
        for (RemoteSendPackage remoteSendPackage : remoteReceivePackage.getRemoteSendPackages()) {
            try {
                // Packages from blocked senders are skipped without a word: they are neither
                // confirmed nor executed.
                if (!this.serviceNetwork.getLocatorService().getLocatorServiceModel().getPreferences().getBlockedSenders().
                        getConnectionDatas().contains(remoteSendPackage.getSender())) {
                    // bestätige dem Sender den Erhalt des RemoteSendPackage
                    this.sendWasReceivedToSender(remoteSendPackage);
                    // A new performer for each package ties the handlers to this package's sender,
                    // so every action is credited to that contact.
                    remoteActionReceivePerformer = new RemoteActionReceivePerformer(this.serviceNetwork,
                            remoteSendPackage.getSender());
                    remoteAction = remoteSendPackage.getRemoteAction(this.serviceNetwork.getCipherManager());
                    // The arguments are derived from the action, the service model and the
                    // package; their runtime classes decide which method is chosen below.
                    parametersToInvoke = remoteAction.getParameters(
                            this.serviceNetwork.getLocatorService().getLocatorServiceModel(),
                            remoteSendPackage);
                    // suche die zum Methodennamen und den Parametern passende Methode
                    method = getMethodForMethodnameAndParameters(
                            RemoteActionReceivePerformer.class,
                            remoteAction.getMethodName(),
                            parametersToInvoke);

                    if (method != null) {
                        // The parameter array is passed as it is, so its order must match the
                        // chosen method's parameter order; an exception thrown inside the handler
                        // arrives wrapped in an InvocationTargetException.
                        method.invoke(remoteActionReceivePerformer, parametersToInvoke);
                    } else {
                        Log.e(this.getClass().getName(), "Zu invokende Methode wurde mit den erwarteten Parametern nicht gefunden: " + remoteAction.getMethodName());
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e(this.getClass().getName(), "Fehler beim Ausführen einer Methode im RemoteActionPullReceiver", e);
            } catch (IllegalAccessException e) {
                Log.e(this.getClass().getName(), "Fehler beim Ausführen einer Methode im RemoteActionPullReceiver", e);
            } catch (InvocationTargetException e) {
                Log.e(this.getClass().getName(), "Fehler beim Ausführen einer Methode im RemoteActionPullReceiver", e);
            }
        }
    }

    /**
     * The confirmation goes only to the package's sender, as a set with one element, and carries
     * the package id; on the other side the performer's sendWasReceived uses that id to mark the
     * package.
     */
    private void sendWasReceivedToSender(RemoteSendPackage remoteSendPackage) {
        this.serviceNetwork.getRemoteActionSender().
                sendWasReceived(remoteSendPackage.getId(), CollectionUtils.newReplacingListOrderedSetWithOneItemAdded(remoteSendPackage.getSender()));
    }

    /**
     * Scans the public methods of clazz, inherited ones included, for a name equal to methodName
     * ignoring case. A candidate is accepted when each of its declared parameter types can be
     * assigned from the class of at least one of the given arguments; the number and order of the
     * arguments are not compared. Example: with an empty argument array,
     * sendNoMoreShareLocations() matches, because it has no types to check. The first accepted
     * method in getMethods order is returned; null is returned when methodName is null or no
     * method fits.
     */
    private static Method getMethodForMethodnameAndParameters(Class<?> clazz, String methodName, Object[] parameters) {
        if (methodName != null) {
            for (Method method : clazz.getMethods()) {
                if (method.getName().equalsIgnoreCase(methodName)) {
                    boolean everyParameterMatches = true;
                    if (parameters == null && method.getParameterTypes() == null) {
                        return method;
                    }
                    if (parameters != null) {
                        for (Class<?> parameterType : method.getParameterTypes()) {
                            boolean parameterTypMatches = false;
                            for (Object parameter : parameters) {
                                // Calls getClass on each argument, so the argument array must not
                                // contain null elements.
                                if (parameterType.isAssignableFrom(parameter.getClass())) {
                                    parameterTypMatches = true;
                                    break;
                                }
                            }
                            if (!parameterTypMatches) {
                                everyParameterMatches = false;
                                break;
                            }
                        }
                        if (everyParameterMatches) {
                            return method;
                        }
                    }
                }
            }
        }
        return null;
    }

}
