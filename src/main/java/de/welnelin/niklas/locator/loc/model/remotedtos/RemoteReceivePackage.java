/*
 * Pairs a receiver's connection data with a sorted set of send packages.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.util.ReplacingSortedSet;

public class RemoteReceivePackage extends AbstractRemotePackage {

  private static final long serialVersionUID = 8L;

  private ConnectionData receiver;

  private ReplacingSortedSet<RemoteSendPackage> remoteSendPackages;

  public RemoteReceivePackage() {}

  public ConnectionData getReceiver() {
    return receiver;
  }

  public void setReceiver(ConnectionData receiver) {
    this.receiver = receiver;
  }

  /**
   * A null field is lazily replaced by an empty set. Callers get the result of
   * ReplacingSortedSet.replacingSortedSet over the field rather than the field itself.
   */
  public ReplacingSortedSet<RemoteSendPackage> getRemoteSendPackages() {
    if (remoteSendPackages == null) {
      remoteSendPackages = new ReplacingSortedSet<RemoteSendPackage>();
    }
    return ReplacingSortedSet.replacingSortedSet(remoteSendPackages);
  }

  /**
   * Every incoming package is deproxied before the set is kept, so persistence proxies inside them
   * become plain objects. A null argument yields a fresh empty set instead of null.
   */
  public void setRemoteSendPackages(ReplacingSortedSet<RemoteSendPackage> pRemoteSendPackages) {
    if (pRemoteSendPackages != null) {
      for (RemoteSendPackage pRemoteSendPackage : pRemoteSendPackages) {
        pRemoteSendPackage.deproxy();
      }
      remoteSendPackages = pRemoteSendPackages;
    } else {
      remoteSendPackages = new ReplacingSortedSet<RemoteSendPackage>();
    }
  }
}
