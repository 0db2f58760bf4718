/*
 * Serializable holder for an object's image: a CustomBitmap that is serialized with the holder,
 * and a high-resolution Uri that is written by hand as a string. getThumbnailFromImageable picks
 * either an Imageable's own image or a resource thumbnail. For the SEND replace reason the Uri is
 * dropped.
 */
package de.welnelin.niklas.locator.loc.model.holder;

import android.graphics.Bitmap;
import android.net.Uri;

import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.CustomBitmap;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ImageHolder implements CustomReplaceable, Imageable, Serializable {

	private static final long serialVersionUID = 28L;
	private final CustomBitmap customBitmap = new CustomBitmap();
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as a
	 * string instead.
	 */
	private transient Uri imageHighResolutionUri;

	/**
	 * Falls back to loading alternativeResourceID through the controller's bitmap loader whenever
	 * imageable or its image is null, so locatorController must be non-null in that case;
	 * otherwise the stored bitmap is returned without touching the controller.
	 */
	public static Bitmap getThumbnailFromImageable(final Imageable imageable, final LocatorController locatorController, final int alternativeResourceID) {
		return imageable == null || imageable.getImage() == null ? locatorController.getPersistenceController().getBitmapLoader().loadThumbnailFromResources(alternativeResourceID) : imageable.getImage();
	}

	@Override
	public Bitmap getImage() {
		return this.customBitmap.getBitmap();
	}

	@Override
	public void setImage(final Bitmap image) {
		this.customBitmap.setBitmap(image);
	}

	@Override
	public Uri getImageHighResolutionUri() {
		return this.imageHighResolutionUri;
	}

	@Override
	public void setImageHighResolutionUri(final Uri imageHighResolutionUri) {
		this.imageHighResolutionUri = imageHighResolutionUri;
	}

	@Override
	public void removeToReplaceData(final ReplaceReason replaceReason) {
		// Only SEND clears the Uri; RELOAD_CONTACTS and CUSTOMINSTANCESTATE_SERIALIZATION leave
		// both Uri and bitmap unchanged.
		if (ReplaceReason.SEND.equals(replaceReason)) {
			this.imageHighResolutionUri = null;
		}
	}

	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason, final ReplacingData replacingData) {
		// Nichts passiert
	}

	private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
		objectInputStream.defaultReadObject();
		// Must be read right after defaultReadObject, the same order writeObject uses; a
		// zero-length string leaves the Uri null.
		final String uriAsString = (String) objectInputStream.readObject();
		if (uriAsString.length() > 0) {
			this.imageHighResolutionUri = Uri.parse(uriAsString);
		}
	}

	private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
		objectOutputStream.defaultWriteObject();
		// A null Uri is written as an empty string, so readObject always gets a non-null String it
		// can cast and measure.
		if (this.imageHighResolutionUri == null) {
			objectOutputStream.writeObject("");
		} else {
			objectOutputStream.writeObject(this.imageHighResolutionUri.toString());
		}
	}

}
