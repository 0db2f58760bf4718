package de.welnelin.niklas.locator.loc.model.holder;

import de.welnelin.niklas.locator.loc.model.interfaces.Deactivateable;

import java.io.Serializable;

/**
 * Serializable holder of a single deactivation flag, read through Deactivateable and written by
 * setDeactivated. The flag starts false because boolean fields default to false.
 */
public final class DeactivationStateHolder implements Deactivateable, Serializable {

	private static final long serialVersionUID = 4L;
	private boolean deactivated;

	@Override
	public boolean isDeactivated() {
		return this.deactivated;
	}

	public void setDeactivated(final boolean deactivated) {
		this.deactivated = deactivated;
	}

}
