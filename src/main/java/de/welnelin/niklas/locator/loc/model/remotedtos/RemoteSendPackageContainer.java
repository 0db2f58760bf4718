/*
 * Holds one ReplacingSortedSet of send packages. The set is created empty and returned live, so
 * callers add packages to it directly.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

import de.welnelin.niklas.locator.loc.util.ReplacingSortedSet;

public class RemoteSendPackageContainer extends AbstractRemotePackage {

  private static final long serialVersionUID = 6L;

  private final ReplacingSortedSet<RemoteSendPackage> remoteSendPackages;

  public RemoteSendPackageContainer() {
    super();
    remoteSendPackages = new ReplacingSortedSet<RemoteSendPackage>();
  }

  public ReplacingSortedSet<RemoteSendPackage> getRemoteSendPackages() {
    return remoteSendPackages;
  }
}
