/*
 * Package carrying a String-to-String map kept in TreeMap key order. The getter returns the live
 * map, so callers fill it in place.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

import java.util.TreeMap;

public final class RemoteMediatorServersMappingsRequestPackage extends AbstractRemotePackage {

  private static final long serialVersionUID = 1L;

  private final TreeMap<String, String> mediatorServersMapping = new TreeMap<String, String>();

  public TreeMap<String, String> getMediatorServersMapping() {
    return mediatorServersMapping;
  }
}
