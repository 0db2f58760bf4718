package de.welnelin.niklas.locator.loc.model.interfaces;

/**
 * Memberless type used as the key in the per-type state code maps of SendInformationable.
 */
public interface StateCodeType {

}
