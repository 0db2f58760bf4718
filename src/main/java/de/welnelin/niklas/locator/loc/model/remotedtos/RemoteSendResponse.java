/*
 * Immutable reply holding a single boolean, fixed in the constructor, that reports whether a
 * container of send packages was persisted successfully.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

public final class RemoteSendResponse extends AbstractRemotePackage {

  private static final long serialVersionUID = 2L;

  private final boolean remoteSendPackageContainerPersistedSuccesfully;

  public RemoteSendResponse(boolean remoteSendPackageContainerPersistedSuccesfully) {
    super();
    this.remoteSendPackageContainerPersistedSuccesfully =
        remoteSendPackageContainerPersistedSuccesfully;
  }

  public boolean isRemoteSendPackageContainerPersistedSuccesfully() {
    return remoteSendPackageContainerPersistedSuccesfully;
  }

}
