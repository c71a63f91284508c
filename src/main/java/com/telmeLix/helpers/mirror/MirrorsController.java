/*
 * Builds mirror pictures in two steps. setViewByMirrorType stores the type, photo and size and
 * puts a fresh ImageView into the holder; refreshAll then renders a new bitmap of that size and
 * sets it into that view, so it must run after setViewByMirrorType. The touch listener adds each
 * drag to shiftX and shiftY and calls refreshAll on the view it is attached to, which it casts to
 * RelativeLayout. The shift is kept across type changes and is clamped again at every refresh.
 * CHANGE_IN_PROGRESS is true only while one of the two methods runs.
 */
package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Builds the mirror pictures. The photo is scaled to cover the picture; one part of it (a half or
 * a quarter of the picture) is shown in its place and reflected over the picture's middle lines:
 * 1 left half onto the right, 2 right half onto the left, 3 top half onto the bottom, 4 bottom half
 * onto the top, 5 top-left quarter onto the other three, 6 bottom-right quarter onto the other three.
 */
public class MirrorsController {

    public static boolean CHANGE_IN_PROGRESS = false;

    Context context;
    ImageView picture;
    Bitmap image;
    int type, width, height;
    // how far a drag has moved the mirrored part over the photo
    float shiftX, shiftY, lastX, lastY;

    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only moves change the shift. The down still sets the last point below, so the first
            // move is measured from where the finger came down.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // the photo follows the finger, so the mirrored part moves the other way
                shiftX -= event.getX() - lastX;
                shiftY -= event.getY() - lastY;
                refreshAll((RelativeLayout) v);
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    };

    public MirrorsController(Context context) {
        this.context = context;
    }

    /** Puts into holder a picture of width x height for the mirror type; refreshAll draws it. */
    public void setViewByMirrorType(RelativeLayout holder, int type, Bitmap image, int width, int height) {
        CHANGE_IN_PROGRESS = true;
        this.type = type;
        this.image = image;
        this.width = width;
        this.height = height;
        // Removing every view drops the picture of the previous type.
        holder.removeAllViews();
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.addView(picture, params);
        CHANGE_IN_PROGRESS = false;
    }

    /** Draws the mirror picture again (after a new type, photo, size or drag). */
    public void refreshAll(RelativeLayout holder) {
        CHANGE_IN_PROGRESS = true;
        // The part rectangle in picture pixels, for a 400 x 300 picture: type 1 is (0, 0, 200,
        // 300), type 5 is (0, 0, 200, 150), type 6 is (200, 150, 400, 300).
        float w = width, h = height;
        // the part shown in its place: 1 left, 2 right, 3 top, 4 bottom, 5 top-left, 6 bottom-right
        RectF part = new RectF(type == 2 || type == 6 ? w / 2 : 0, type == 4 || type == 6 ? h / 2 : 0,
                type == 1 || type == 5 ? w / 2 : w, type == 3 || type == 5 ? h / 2 : h);
        // the photo scaled to cover the picture, centred, then moved by the drag within its edges
        float scale = Math.max(w / image.getWidth(), h / image.getHeight());
        // How far the scaled photo sticks out past the picture. A 800 x 400 photo in a 400 x 300
        // picture: scale is max(0.5, 0.75) = 0.75, scaled size 600 x 300, so maxX is 200 and maxY
        // is 0.
        float maxX = image.getWidth() * scale - w, maxY = image.getHeight() * scale - h;
        // The bounds keep the source inside the scaled photo: its left edge, maxX / 2 + part.left
        // + shiftX, stays between 0 and the scaled width minus the part's width. For type 1 in the
        // example, shiftX stays between -100 and 300.
        shiftX = Math.max(-maxX / 2 - part.left, Math.min(shiftX, maxX / 2 + w - part.right));
        shiftY = Math.max(-maxY / 2 - part.top, Math.min(shiftY, maxY / 2 + h - part.bottom));
        // Turns the part's place in the scaled photo into photo pixels: type 1 with no shift gives
        // left = 100 / 0.75, which rounds to 133.
        float left = (maxX / 2 + part.left + shiftX) / scale, top = (maxY / 2 + part.top + shiftY) / scale;
        Rect source = new Rect(Math.round(left), Math.round(top),
                Math.round(left + part.width() / scale), Math.round(top + part.height() / scale));

        Bitmap mirror = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mirror);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The part is drawn first where it stands; the flips below draw the same source again at
        // the reflected places.
        canvas.drawBitmap(image, source, part, paint);
        // reflections over the vertical middle line, the horizontal one, or both
        int[][] flips = type <= 2 ? new int[][] { { -1, 1 } } : type <= 4 ? new int[][] { { 1, -1 } }
                : new int[][] { { -1, 1 }, { 1, -1 }, { -1, -1 } };
        for (int[] flip : flips) {
            canvas.save();
            // Scaling by -1 about the centre reflects the part: for type 1 with width 400,
            // (0..200) lands on (200..400).
            canvas.scale(flip[0], flip[1], w / 2, h / 2);
            canvas.drawBitmap(image, source, part, paint);
            canvas.restore();
        }
        // A new bitmap is made on every refresh and replaces the one shown.
        picture.setImageBitmap(mirror);
        holder.invalidate();
        CHANGE_IN_PROGRESS = false;
    }
}
