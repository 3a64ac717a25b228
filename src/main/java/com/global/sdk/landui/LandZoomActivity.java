/*
 * Shows one image full screen and closes on a single tap or Back. The extra is loaded through
 * Glide when it starts with "http", or decoded directly as a local file otherwise. A single touch
 * listener on the root feeds every event to both a scale detector and a tap detector. mScale is
 * the shared zoom state that the scale callback updates and applies to the image.
 */
package com.global.sdk.landui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.global.sdk.R;

/**
 * Full-screen view of a chat image ("ImageUrl": http(s) URL or local file path). Pinch to zoom,
 * tap or Back to close.
 */
public class LandZoomActivity extends Activity {

    /**
     * Upper zoom limit; the lower limit, 1, is set in onScale.
     */
    private static final float MAX_SCALE = 4f;

    private ImageView mImage;
    /**
     * Current zoom, kept between 1 and MAX_SCALE and applied to both axes.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mTapDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_zoom_image);
        mImage = (ImageView) findViewById(R.id.gm_zoom_iv);
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        // Loaded the same way as in the chat list.
        if (imageUrl != null && imageUrl.startsWith("http")) {
            Glide.with(this).load(imageUrl).into(mImage);
        } else if (imageUrl != null) {
            // decodeFile returns null for an unreadable path, which leaves the image view empty; a
            // null extra loads nothing.
            Bitmap bm = BitmapFactory.decodeFile(imageUrl);
            mImage.setImageBitmap(bm);
        }

        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the current zoom and is then clamped: at 3 with factor
                // 1.5, 4.5 becomes 4; at 1.2 with factor 0.5, 0.6 becomes 1, so the image never
                // shrinks below its fitted size.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                mImage.setScaleX(mScale);
                mImage.setScaleY(mScale);
                return true;
            }
        });
        mTapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }
        });
        findViewById(R.id.gm_zoom_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event, and returning true keeps the move and up events
                // coming to this listener.
                mScaleDetector.onTouchEvent(event);
                mTapDetector.onTouchEvent(event);
                return true;
            }
        });
    }
}
