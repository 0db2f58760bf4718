package de.welnelin.niklas.locator.loc.controller.ui.util.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Creates the image views shown as children of a carousel.
 */
public final class CarouselImageViewCreator {

	private CarouselImageViewCreator() {
		//just to hide
	}

	/**
	 * The image fills the space the carousel gives its child, keeping its aspect ratio.
	 */
	public static ImageView createFromBitmap(Bitmap bitmap, Context context) {
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
