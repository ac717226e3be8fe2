/*
 * Shows one zoomable image loaded from a URL as a page of the image pager. newInstance stores the
 * URL in the arguments under "url", and onCreate reads it back. onCreateView inflates the page and
 * wraps its ImageView in a PhotoViewAttacher. onActivityCreated starts the load through
 * ImageLoader once those views exist, showing the progress bar while loading and hiding it on
 * failure or completion; completion also calls k() on the attacher.
 */
package com.hk515.patient.utils.image_pager;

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

public class ImageDetailFragment extends Fragment
{
    private String imageUrl;
    /**
     * Public because ImagePagerActivity reads its drawable when saving the current image; null
     * until onCreateView has run.
     */
    public ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoViewAttacher;

    public static ImageDetailFragment newInstance(String imageUrl)
    {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments and gets a null URL.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.cr, container, false);
        imageView = (ImageView) v.findViewById(R.id.bf);
        progressBar = (ProgressBar) v.findViewById(R.id.vy);
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.a(new PhotoViewAttacher.d_2()
        {

            // Finishes the hosting activity, so this callback closes the whole pager rather than
            // just this page.
            @Override
            public void a(View view, float x, float y)
            {
                getActivity().finish();
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.vy);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because imageView and progressBar are only assigned in
        // onCreateView.
        ImageLoader.getInstance().displayImage(imageUrl, imageView,
                new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        progressBar.setVisibility(View.GONE);
                        photoViewAttacher.k();
                    }
                });

    }
}
