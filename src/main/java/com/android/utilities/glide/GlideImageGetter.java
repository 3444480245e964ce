/*
 * Supplies images for Html-parsed text in a TextView by loading each source through Glide.
 * getDrawable returns an empty placeholder at once; when the bitmap arrives, its target sizes it
 * on the view's thread, places it inside the placeholder and resets the view's text so the layout
 * is redone with the real bounds. Every target is kept in a list held by this getter.
 */
package com.android.utilities.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import java.util.ArrayList;

import com.android.utilities.Net;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public final class GlideImageGetter implements Html.ImageGetter {

    public Context mContext;

    public final TextView mTextView;
    public ArrayList<Target> targets;

    public GlideImageGetter(Context context, TextView textView) {
        this.mTextView = textView;
        this.mContext = context;
        this.targets = new ArrayList<>();
    }

    @Override
    public Drawable getDrawable(String url) {

        final UrlDrawable urlDrawable = new UrlDrawable();
        RequestBuilder<Bitmap> request = Glide.with(mContext)
                .asBitmap()
                .load(Net.route(url));

        int width = -1;
        int height = -1;
        // Optional size suffix in the form "url#WIDTHxHEIGHT"
        if(url.contains("#")){
            // For img.png#300x200 the text after # splits on x into width 300 and height 200;
            // without a #, both stay -1.
            width  = Integer.valueOf(url.split("#")[1].split("x")[0]);
            height  = Integer.valueOf(url.split("#")[1].split("x")[1]);
        }

        BitmapTarget bitmapTarget = new BitmapTarget(urlDrawable, width, height);

        targets.add(bitmapTarget);
        request.into(bitmapTarget);
        return urlDrawable;
    }

    private class BitmapTarget extends SimpleTarget<Bitmap> {

        public final UrlDrawable urlDrawable;

        public Drawable drawable;

        public int width;
        public int height;


        public BitmapTarget(UrlDrawable urlDrawable, int width, int height) {
            this.urlDrawable = urlDrawable;
            this.width = width;
            this.height= height;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

            // Built with the context's resources so the screen density is applied to the intrinsic
            // size.
            drawable = new BitmapDrawable(mContext.getResources(), resource);

            // Sizing and text updates go through post so they run on the view's UI thread.
            mTextView.post(new Runnable() {
                @Override
                public void run() {

                    // No size given: fit the text view width, keeping the aspect ratio
                    if(width == -1 && height == -1){
                        width = mTextView.getWidth();
                        int imageHeight = drawable.getIntrinsicHeight();
                        int imageWidth = drawable.getIntrinsicWidth();
                        // Scales the height by view width over image width with integer division,
                        // e.g. a 400x300 image in a 600-wide view gives 300*600/400 = 450.
                        height = (imageHeight * width)/imageWidth;
                    }

                    Rect rect = new Rect(0, 0, width, height);
                    drawable.setBounds(rect);
                    urlDrawable.setBounds(rect);
                    urlDrawable.setDrawable(drawable);

                    // Setting the same text again makes the view lay out its spans again, so the
                    // placeholder's new bounds take effect.
                    mTextView.setText(mTextView.getText());
                    mTextView.invalidate();
                }
            });

        }
    }

    /**
     * The placeholder handed to the TextView draws nothing until setDrawable supplies the loaded
     * image, then draws that image.
     */
    class UrlDrawable extends BitmapDrawable {

        public Drawable drawable;

        public UrlDrawable() {}

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

    }

}
