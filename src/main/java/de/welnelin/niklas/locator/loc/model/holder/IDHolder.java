package de.welnelin.niklas.locator.loc.model.holder;

import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable holder giving each new instance a random UUID. Deserialization restores the stored
 * field instead of generating a new one.
 */
public final class IDHolder implements Identifiable, Serializable {

	private static final long serialVersionUID = 4L;
	private final UUID id = UUID.randomUUID();

	@Override
	public UUID getID() {
		return id;
	}

}
