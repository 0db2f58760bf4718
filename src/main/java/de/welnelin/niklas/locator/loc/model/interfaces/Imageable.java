package de.welnelin.niklas.locator.loc.model.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

/**
 * ImageHolder keeps the Uri transient and writes it itself as a string.
 */
public interface Imageable extends Serializable {

	/**
	 * Liefert das Bild dieses Objektes. Wahrscheinlich skaliert.
	 *
	 * @return Das Bild des Objektes.
	 */
	Bitmap getImage();

	/**
	 * Setzt das Bild dieses Objektes.
	 *
	 * @param bitmap
	 * 		Des Bild, was gesetzt werden soll.
	 */
	void setImage(Bitmap bitmap);

	/**
	 * Liest die Uri des Bildes dieses {@link Loc} in hoher Qualitaet. Es kann auch die Uri eines Thumbnails sein, der direkt aus dem mediastore stammt.
	 *
	 * @return Die Uri des bildes in hoher Qualitaet.
	 */
	Uri getImageHighResolutionUri();

	/**
	 * Setzt die Uri des Bildes dieses {@link Loc} in hoher Qualitaet. Es kann auch die Uri eines Thumbnails sein, der direkt aus dem mediastore stammt.
	 *
	 * @param imageUri
	 * 		Die Bilduri des Bildes in hoher Qualitaet.
	 */
	void setImageHighResolutionUri(Uri imageUri);

}
