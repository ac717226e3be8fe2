/*
 * Shows one image, given as a string when the fragment is created, in a view that can be zoomed
 * and panned. newInstance stores the string in the arguments under "url", and onCreate reads it
 * back along with the shared ImageLoader and the display options. onCreateView inflates the
 * layout, attaches PhotoViewAttacher to the ImageView and starts an asynchronous load. When a
 * bitmap arrives, the attacher is refreshed. onDestroyView cancels the load still bound to that
 * view.
 */
package com.hk515.patient.common.view.photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFragment extends Fragment {


    private ImageView imageView;
    private String imageUrl;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * The url travels in the arguments Bundle, so the framework can rebuild the fragment with it;
     * the "url" key must match the one read in onCreate.
     */
    public static ImageFragment newInstance(String imageUrl) {

        final ImageFragment f = new ImageFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageLoaderHelper.getOptions(R.drawable.s9);
        // Requires creation through newInstance; if the fragment has no arguments, getArguments()
        // returns null and this line throws NullPointerException.
        imageUrl = getArguments().getString("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gb, null);
        imageView = (ImageView) rootView.findViewById(R.id.bf);

        // The attacher is created before any bitmap exists, so it is measured against the
        // placeholder drawable.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLoader.displayImage(FileUtils.toImageUri(imageUrl), imageView, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // update() recomputes the attacher's matrix for the newly loaded drawable; a null
                // bitmap leaves the attacher as it was.
                if (loadedImage != null) {
                    attacher.update();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only this page's pending load; the shared ImageLoader keeps serving other screens.
        imageLoader.cancelDisplayTask(imageView);
    }
}
