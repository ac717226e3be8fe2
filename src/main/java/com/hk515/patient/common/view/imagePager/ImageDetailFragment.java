package com.hk515.patient.common.view.imagePager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk515.patient.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one image from the "url" argument. The callback registered in onCreateView finishes the
 * hosting activity.
 */
public class ImageDetailFragment extends Fragment {
	private String url;
	public ImageView imageView;
	private ProgressBar progressBar;
    private PhotoViewAttacher photoView;
	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * url.
	 * 
	 * @param imageUrl
	 *            The image url to load
	 * @return A new instance of ImageDetailFragment with the url in its arguments
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// The key must match the one read in onCreate.
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
    }

	/**
	 * The system recreates fragments through this public no-argument constructor. The url
	 * therefore travels in the arguments bundle, which is restored, and not in a field.
	 */
	public ImageDetailFragment() {
		super();
    }

	/**
	 * Populate image using a url from extras, use the convenience factory
	 * method {@link ImageDetailFragment#newInstance(String)} to create this
	 * fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without newInstance has no arguments, so its url stays null.
		url = getArguments() != null ? getArguments().getString("url") : null;
    }

	/**
	 * Inflate the layout for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.cr, container, false);
		imageView = (ImageView) v.findViewById(R.id.bf);
		progressBar = (ProgressBar) v.findViewById(R.id.vy);
		// Needs imageView, so it must come after findViewById.
		photoView = new PhotoViewAttacher(imageView);
		// Image onclick listener
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.vy);
        return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Loading starts here, after onCreateView, so imageView and progressBar are already
		// assigned when the listener runs.
		super.onActivityCreated(savedInstanceState);

		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				progressBar.setVisibility(View.GONE);
                photoView.update();
            }
		});
    }
}
