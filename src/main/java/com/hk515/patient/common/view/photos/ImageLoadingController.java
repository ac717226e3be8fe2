/*
 * Pauses the shared Universal Image Loader singleton when scrolling is busy and resumes it on
 * idle, passing both pause flags unchanged to ScrollListenerBase.
 */
package com.hk515.patient.common.view.photos;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoadingController extends ScrollListenerBase {

	public ImageLoadingController(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void onScrollIdle() {
		ImageLoader.getInstance().resume();
	}

	@Override
	public void onScrollBusy() {
		ImageLoader.getInstance().pause();
	}

}
