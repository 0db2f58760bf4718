/*
 * Checks how A's RemoteActionSender handles packages that cannot be written and repeated online
 * signals, first with no mediator running and then with one started partway through the single
 * test. pending reads the packages waiting in A's instance state while holding the sender's
 * monitor, and it asserts that every waiting container is keyed by a null address. pull asks the
 * mediator, through A's client socket manager, for what it holds for B, and returns the creation
 * dates of the packages in order. creationDates turns the expected packages into the same kind of
 * list, so the two can be compared with equals.
 */
package de.welnelin.niklas.locator.loc.shared.network;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.network.sender.RemoteActionSender;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteReceivePackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackageContainer;
import de.welnelin.niklas.locator.loc.service.network.pullreceiver.RemoteActionExchangeTest;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import replacements.mediator.MediatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sending rules: a package that cannot be written waits in the instance state and goes with
 * the next send; a newer "I am online" signal replaces the older one, waiting in the app or at the
 * mediator.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractRemoteActionSenderTest {

    private static final String B = "+49 151 22222222";

    private MediatorServer mediatorServer;
    private LocatorController lc;

    @After
    public void stop() {
        // The mediator starts only halfway through the test, so it is still null if the test fails
        // before that.
        if (mediatorServer != null) {
            mediatorServer.stop();
        }
    }

    @Test
    public void pendingPackagesGoWithTheNextSendAndNewerSignalsReplaceOlderOnes() throws Exception {
        Model a = TestApp.newModel("+49 151 11111111");
        RemoteActionExchangeTest.contact(a, B, false);
        lc = TestApp.start(a).get();
        final RemoteActionSender sender = lc.getNetworkController().getRemoteActionSender();
        // The same one-element receiver set for B is passed to every send.
        ReplacingListOrderedSet<ConnectionData> b = ReplacingListOrderedSet.replacingListOrderedSet(Collections.singleton(new ConnectionData(B)));

        // no mediator: the start-up "I am online" signal and a later action wait; the mapping
        // request failed too, so they wait without a server address
        TestApp.waitFor(() -> pending(sender).size() == 1);
        RemoteSendPackage online1 = pending(sender).get(0);
        final RemoteSendPackage noMore = sender.sendNoMoreShareLocations(b).get(0);
        // same compares by identity, so it checks that the returned package object itself is
        // waiting.
        TestApp.waitFor(() -> same(pending(sender), noMore));
        final RemoteSendPackage online2 = sender.sendIAmOnlineSignal(b).get(0);
        TestApp.waitFor(() -> same(pending(sender), online2));
        // Two packages are waiting, noMore and online2: online2 replaced online1 instead of being
        // added beside it.
        assertEquals(2, pending(sender).size());
        assertFalse(same(pending(sender), online1));
        assertFalse(noMore.isSended() || online2.isSended());

        // with the mediator up the next send writes the waiting packages too
        mediatorServer = MediatorServer.start(new File("src/main/res/raw"));
        // With the mediator now reachable, this single send also writes noMore and online2, and
        // the pending map ends empty.
        final RemoteSendPackage checkIn = sender.sendCheckIn(new CustomLocation(), b).get(0);
        TestApp.waitFor(() -> checkIn.isSended() && noMore.isSended() && online2.isSended());
        assertTrue(lc.getModel().getInstanceState().getPendingRemoteSendPackageContainersByInetSocketAddress().isEmpty());
        // B's pull returns the dates of noMore, online2 and checkIn in that order; List.equals
        // compares them element by element.
        assertEquals(creationDates(noMore, online2, checkIn), pull());

        // two signals written one after the other: B's pull gets only the newer one
        final RemoteSendPackage online3 = sender.sendIAmOnlineSignal(b).get(0);
        TestApp.waitFor(online3::isSended);
        final RemoteSendPackage online4 = sender.sendIAmOnlineSignal(b).get(0);
        TestApp.waitFor(online4::isSended);
        // online3 was already written, yet B's pull returns only online4's date, and none of the
        // packages from the earlier pull come back.
        assertEquals(creationDates(online4), pull());

        // two different packages created in the same millisecond both wait in one container
        RemoteSendPackageContainer container = new RemoteSendPackageContainer();
        // Both packages share a creation date and a sender but have different action names; the
        // local container keeps both of them, and nothing here is sent.
        for (String remoteActionName : new String[] {"sendCheckIn", "sendNoMoreShareLocations"}) {
            RemoteSendPackage remoteSendPackage = new RemoteSendPackage();
            remoteSendPackage.setCreationDate(checkIn.getCreationDate());
            remoteSendPackage.setSender(new ConnectionData(B));
            remoteSendPackage.setRemoteActionName(remoteActionName);
            container.getRemoteSendPackages().add(remoteSendPackage);
        }
        assertEquals(2, container.getRemoteSendPackages().size());
    }

    private List<RemoteSendPackage> pending(RemoteActionSender sender) {
        synchronized (sender) {
            // Every waiting container is expected under the null key, meaning the packages wait
            // without a server address.
            assertTrue(lc.getModel().getInstanceState().getPendingRemoteSendPackageContainersByInetSocketAddress().keySet().stream().allMatch(k -> k == null));
            RemoteSendPackageContainer container = lc.getModel().getInstanceState().getPendingRemoteSendPackageContainersByInetSocketAddress().get(null);
            // Copies the packages so that the caller's list does not change after the lock is
            // released; an empty list is returned when no container exists.
            return container == null ? new ArrayList<>() : new ArrayList<>(container.getRemoteSendPackages());
        }
    }

    private static boolean same(List<RemoteSendPackage> packages, RemoteSendPackage remoteSendPackage) {
        // Uses == rather than equals, so an equal but different package does not count.
        return packages.stream().anyMatch(p -> p == remoteSendPackage);
    }

    private static List<Object> creationDates(RemoteSendPackage... packages) {
        return Arrays.stream(packages).map(RemoteSendPackage::getCreationDate).collect(java.util.stream.Collectors.toList());
    }

    /** What B's pull gets from the mediator. */
    private List<Object> pull() {
        RemoteReceivePackage receivePackage = new RemoteReceivePackage();
        receivePackage.setReceiver(new ConnectionData(B));
        // The receive package names B as receiver but is written over A's client socket, and it
        // returns the mediator's reply.
        RemoteReceivePackage received = lc.getNetworkController().getClientSocketManager().writeRemoteReceivePackageToClientSocketAndReceive(receivePackage);
        return creationDates(received.getRemoteSendPackages().toArray(new RemoteSendPackage[0]));
    }
}
