/*
 * Common serializable base type that the remote package classes extend.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

import java.io.Serializable;

public abstract class AbstractRemotePackage implements Serializable {

  private static final long serialVersionUID = 6L;

}
