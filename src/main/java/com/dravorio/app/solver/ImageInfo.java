package com.dravorio.app.solver;

import android.net.Uri;

/**
 * This interface describes an image.
 *
 */
public interface ImageInfo {

	/**
	 * @return The URI of the image
	 */
	Uri getUri();

	/**
	 * @return The name of the image.
	 */
	String getName();

	/**
	 * @return The rating of the image
	 */
	double getRating();
}
