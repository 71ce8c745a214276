package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.InputStream;

/*
    View drawn for a server-side ad
 */
class AdView extends View implements View.OnTouchListener {

    //Variables
    public Context context;
    public String label;
    public String clickUrl;
    public Bitmap centerBitmap;
    public String placement;
    public Bitmap yesBitmap, noBitmap;
    public Matrix matrix = new Matrix();
    public boolean adShown = false;
    /**
     * Stores an unused scale; drawing and touch mapping compute their own scale from the screen
     * and game sizes each time.
     */
    public float scale;

    /**
     * Constructor
     * @param context context of the activity showing the ad
     * @param label text drawn on the ad
     * @param clickUrl url opened when the ad is clicked
     * @param spotNames unused
     * @param centerBitmap bitmap Drawn in the center
     * @param placement placement from where the ad is called
     * @param scale scale value stored with the view
     */
    public AdView(Context context, String label, String clickUrl, String[] spotNames, Bitmap centerBitmap, String placement, float scale) {
        super(context);
        this.context = context;
        this.label = label;
        this.clickUrl = clickUrl;
        this.centerBitmap = centerBitmap;
        this.placement = placement;
        this.scale = scale;
        setOnTouchListener(this);
        // Both button images come from the app's assets, so they are loaded once here rather than
        // on every draw.
        yesBitmap = loadBitmap("/donotdelete/yes.png");
        noBitmap = loadBitmap("/donotdelete/no.png");
    }

    /**
     * Releases all bitmaps
     */
    public final void release() {
        // Also clears the shared ServersideAd bitmap cache, not just this view's bitmaps.
        ServersideAd.bitmapCache = null;
        centerBitmap = null;
        noBitmap = null;
        yesBitmap = null;
    }

    /**
     * loads an Ad Bitmap from the assets path
     * @param path path of the bitmap
     */
    public final Bitmap loadBitmap(String path) {
        Debug.log("Loding..." + path);
        Bitmap bitmap = null;
        // A path without the ".png" extension gets it appended, so "/donotdelete/yes" and
        // "/donotdelete/yes.png" load the same asset.
        if (!(path.endsWith(".png"))) {
            path = path + ".png";
        }

        // Asset paths are relative to the assets root, so a leading slash is stripped before
        // opening.
        if (path.startsWith("/"))
            path = path.substring(1, path.length());
        try {
            InputStream stream = this.context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * callback for pointer move event
     * @param x x coordinate of the pointer
     * @param y y coordinate of the pointer
     * @param pointerId id of the pointer
     */
    public void onPointerMove(int x, int y, int pointerId) {

    }

    /**
     * callback for pointer down event
     * @param x x coordinate of the pointer
     * @param y y coordinate of the pointer
     * @param pointerId id of the pointer
     */
    public void onPointerDown(int x, int y, int pointerId) {
        try {
            // Coordinates are in game space. A touch inside the no-button's box at the bottom-left
            // corner dismisses the ad, and any other touch counts as a click. If noBitmap failed
            // to load, the exception handler below closes the ad.
            if (x < noBitmap.getWidth() && y > Utility.getGameHeight() - noBitmap.getHeight()) {
                closeAd();
            } else {
                // The click is reported before the URL opens, and the ad closes afterwards either
                // way.
                AdManager.sendAdEvent(AdManager.interstitialClickedEvent, "serverside", placement, "NA", null);
                Utility.openUrl(clickUrl);
                closeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeAd();
        }
    }

    /**
     * callback for pointer up event
     * @param x x coordinate of the pointer
     * @param y y coordinate of the pointer
     * @param pointerId id of the pointer
     */
    public void onPointerUp(int x, int y, int pointerId) {

    }

    /**
     * Closes the ad
     */
    public void closeAd() {
        // Bitmaps are dropped first, then the manager is told the ad ended, and the hosting
        // activity is finished last. The context must therefore be an Activity.
        release();
        AdManager.onAdClosed();
        ((Activity) context).finish();
    }

    /**
     * Responsible for drawing both the ad bitmap and the label text
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            // The shown callback fires once per view, on the first draw, no matter how often the
            // view is redrawn.
            if (!this.adShown) {
                this.adShown = true;
                AdManager.onAdShown(this.placement);
            }
            this.matrix.reset();
            // Maps game coordinates to screen pixels. A 960-wide game on a 1920-wide screen gives
            // a factor of 2, so everything below is positioned in game units.
            this.matrix.preScale((float) Utility.getScreenWidth() / Utility.getGameWidth(), (float) Utility.getScreenHeight() / Utility.getGameHeight());
            canvas.setMatrix(this.matrix);
            //Clear Canvas
            canvas.drawRGB(0, 0, 0);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (this.centerBitmap != null) {
                canvas.drawBitmap(this.centerBitmap, Utility.getGameWidth() / 2 - centerBitmap.getWidth() / 2, Utility.getGameHeight() / 2 - centerBitmap.getHeight() / 2, paint);
            }


            if (this.label != null) {
                Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                textPaint.setColor(Color.rgb(255, 255, 255));
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // Text size follows the larger screen side, using integer division: 1920 / 32 =
                // 60.
                textPaint.setTextSize(Math.max(Utility.getScreenWidth(), Utility.getScreenHeight()) / 32);
                if (centerBitmap == null) {
                    // With no picture, the label is centred on the game area, its baseline half a
                    // text size above the centre.
                    canvas.drawText(this.label, Utility.getGameWidth() / 2 - textPaint.measureText(label) / 2, Utility.getGameHeight() / 2 - textPaint.getTextSize() / 2, textPaint);
                } else {
                    // With a picture, the label's baseline sits one text size below the picture's
                    // bottom edge.
                    canvas.drawText(this.label, Utility.getGameWidth() / 2 - textPaint.measureText(label) / 2, Utility.getGameHeight() / 2 + centerBitmap.getHeight() / 2 + textPaint.getTextSize(), textPaint);
                }
            }



            if (this.yesBitmap != null) {
                // The yes-button sits in the bottom-right corner and the no-button in the
                // bottom-left corner, matching the close region tested in onPointerDown.
                canvas.drawBitmap(this.yesBitmap, Utility.getGameWidth() - yesBitmap.getWidth(), Utility.getGameHeight() - yesBitmap.getHeight(), paint);
            }
            if (this.noBitmap != null) {
                canvas.drawBitmap(this.noBitmap, 0, Utility.getGameHeight() - noBitmap.getHeight(), paint);
            }

        } catch (Throwable t) {
            // Any drawing failure closes the ad instead of leaving a broken screen.
            t.printStackTrace();
            closeAd();
        }
    }

    /**
     * Touch event callback to call appropriate listeners
     * @param v view
     * @param event event
     * @return returns true
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) event.getX(i);
                    int y = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    // Screen pixels are converted back to game units by dividing by the draw
                    // scale: x = 1000 with a factor of 2 gives 500.
                    onPointerMove((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), id);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) event.getX(i);
                    int y = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    // Every pointer in the event is passed on as pointer 0, not with its own id.
                    onPointerDown((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), 0);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) event.getX(i);
                    int y = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    onPointerUp((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), 0);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // For secondary pointers, the index of the pointer that changed is packed into the
                // action bits.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);
                onPointerDown((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), pointerIndex);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);
                onPointerUp((int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth())), (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight())), pointerIndex);
                break;
            }
        }

        // Always consumes the touch so that nothing underneath the ad receives it.
        return true;
    }
}
