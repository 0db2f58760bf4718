/*
 * Makes an Android Bitmap serializable by keeping it in a transient field and writing it by hand
 * as a PNG byte array. writeObject and readObject must stay symmetric: each writes or reads
 * exactly one byte[] object.
 */
package de.welnelin.niklas.locator.loc.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class CustomBitmap implements Serializable {
    private static final long serialVersionUID = 7L;    // TODO: append version number after each change of model!

    /**
     * Android Bitmap is not Serializable, so default serialization skips this field and the custom
     * hooks below carry it.
     */
    private transient Bitmap bitmap;

    public CustomBitmap() {
    }

    public CustomBitmap(Bitmap pBitmap) {
        this.bitmap = pBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap pBitmap) {
        this.bitmap = pBitmap;
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        byte[] bitmapAsByteArray = (byte[]) objectInputStream.readObject();

        // An empty array is the marker writeObject uses for a missing bitmap; in that case the
        // field stays null.
        if (bitmapAsByteArray.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(bitmapAsByteArray, 0, bitmapAsByteArray.length);
        }
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        if (bitmap == null) {
            // An empty array is written instead of null so readObject can always cast the object
            // and read its length.
            objectOutputStream.writeObject(new byte[0]);
        } else {
            objectOutputStream.writeObject(convertToWriteBitmapToByteArray(bitmap));
        }
    }

    private static byte[] convertToWriteBitmapToByteArray(Bitmap toWriteBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        toWriteBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream); // png ignores 0 for quality and will alway compress lossless
        return byteArrayOutputStream.toByteArray();
    }
}
