// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * Loads images into ImageViews through Glide. The source may be an http URL, a plain local file
 * path or empty (Glide then leaves the view without an image). A local file is keyed by its
 * modification time too, so a file rewritten under the same path (a new avatar) is shown anew.
 */
public class ImageLoaderManager {

    private static ImageLoaderManager instance;

    private final Context mContext;

    private ImageLoaderManager(Context context) {
        // The application context outlives the screens, so loads never hit a destroyed activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String url) {
        DrawableRequestBuilder<String> request = Glide.with(mContext).load(url);
        if (isLocalFile(url)) {
            request = request.signature(new StringSignature(url + new File(url).lastModified()));
        }
        request.into(imageView);
    }

    /**
     * Shows the image cropped to a circle (avatars).
     */
    public void displayCircleImage(final ImageView imageView, String url) {
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(mContext).load(url).asBitmap().centerCrop();
        if (isLocalFile(url)) {
            request = request.signature(new StringSignature(url + new File(url).lastModified()));
        }
        request.into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }

    private static boolean isLocalFile(String url) {
        return url != null && url.startsWith("/");
    }
}
