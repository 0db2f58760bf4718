package de.welnelin.niklas.locator.loc.model.core;

import android.graphics.Bitmap;
import android.net.Uri;

import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Klasse, die andere Klassen wie Contact und Conversation erben. Allgemeinste
 * Klasse des Modells.
 * 
 */
public abstract class AbstractCore<T> implements Displayable,
		Groupingable<T>, Imageable, Serializable {

	/**
	 * Keep this value fixed, or stored Contact and Conversation objects can no longer be
	 * deserialized.
	 */
	private static final long serialVersionUID = 6L;

	/**
	 * Jedes Objekt braucht eine id.
	 */
	private final IDHolder idHolder;

	/**
	 * Jedes Objekt hat ein Assoziiertes Bild.
	 */
	private final ImageHolder imageHolder;

	/**
	 * Konstruktor. Erzeugt die Halter fuer ID und Bild.
	 */
	protected AbstractCore() {
		// A new ID is created only here. Deserialization restores both holders from the stream
		// instead of running this constructor, so an object keeps its ID across save and load.
		idHolder = new IDHolder();
		imageHolder = new ImageHolder();
	}

	/**
	 * Liefert: ID.
	 * 
	 * @return ID
	 */
	@Override
	public UUID getID() {
		return idHolder.getID();
	}

	/**
	 * Liefert: image.
	 * 
	 * @return image
	 */
	@Override
	public Bitmap getImage() {
		return imageHolder.getImage();
	}

	/**
	 * Setzt: image.
	 * 
	 * @param image
	 */
	@Override
	public void setImage(final Bitmap image) {
		this.imageHolder.setImage(image);
	}

	@Override
	public Uri getImageHighResolutionUri() {
		return imageHolder.getImageHighResolutionUri();
	}

	@Override
	public void setImageHighResolutionUri(final Uri imageHighResolutionUri) {
		this.imageHolder.setImageHighResolutionUri(imageHighResolutionUri);
	}

	@Override
	public boolean equals(final Object other) {
		boolean equals;

		// Object identity cannot match a non-AbstractCore or null, so this branch always yields
		// false.
		if (other == null || !(other instanceof AbstractCore)) {
			equals = super.equals(other);
		} else {
			final AbstractCore<?> otherAbstractCore = (AbstractCore<?>) other;
			// Equality depends only on the ID, and it works across subclasses: any two
			// AbstractCore objects with the same ID are equal.
			equals = idHolder.getID().equals(otherAbstractCore.getID());
		}

		return equals;
	}

	@Override
	public int hashCode() {
		// Must use the same ID as equals, so equal objects get equal hash codes.
		return idHolder.getID().hashCode();
	}
}
