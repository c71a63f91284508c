/*
 * Builds a title-less dialog holding a grid of square swatches, one for each color or pattern.
 * EraserController.CURRENT_BGD_SELECTED is read twice: once while building, to choose which set to
 * show, and again on a tap, to choose which static field gets the value. It must therefore not
 * change while the dialog is open. Each swatch's tag carries its own value, so one shared click
 * listener serves every swatch without a lookup table.
 */
package com.telmeLix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.telmeLix.R;
import com.telmeLix.helpers.eraser.EraserController;

/**
 * The new background to choose: the colors when EraserController.CURRENT_BGD_SELECTED is 0, the
 * patterns (drawables pattern_1, pattern_2, ... found by name) when it is 1. A pick becomes
 * EraserController.CURRENT_BACKGROUND (the color) or EraserController.CURRENT_PATTERN (the
 * pattern's drawable id), sets isSelected and closes the dialog; on every close the callback's
 * onDismiss() runs.
 */
public class CollageBackgroundDialog extends Dialog {

    public interface DialogInterface {
        boolean onDismiss();
    }

    /**
     * Swatches appear in this order, left to right and then down the grid; adding a color here
     * adds a swatch with no other change.
     */
    static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };

    // true once a background was picked
    public boolean isSelected = false;

    /**
     * owner and type tell who asks (the eraser's gallery passes null and -6, no editor type); the
     * choice itself only depends on EraserController.CURRENT_BGD_SELECTED.
     */
    public CollageBackgroundDialog(Context context, Object owner, int type, final DialogInterface callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_collage_background);
        GridLayout backgroundHolder = (GridLayout) findViewById(R.id.backgroundHolder);
        // Converts 64 dp to pixels, rounded: at density 2.0, 64 × 2 + 0.5 = 128.5, which the cast
        // makes 128.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density + 0.5f);

        if (EraserController.CURRENT_BGD_SELECTED == 0) {
            for (int color : COLORS) {
                ImageView item = newItem(context, size);
                item.setBackgroundColor(color);
                item.setTag(color);
                backgroundHolder.addView(item);
            }
        } else {
            int id;
            // Tries pattern_1, pattern_2, and so on until getIdentifier returns 0 for the first
            // missing number; if pattern_3 is absent, pattern_4 and later are never shown even
            // when they exist.
            for (int n = 1; (id = context.getResources().getIdentifier("pattern_" + n, "drawable", context.getPackageName())) != 0; n++) {
                ImageView item = newItem(context, size);
                item.setImageResource(id);
                item.setTag(id);
                backgroundHolder.addView(item);
            }
        }

        // Runs on every dismissal, whether by a pick or by back or an outside touch, so the
        // callback tells a pick from a cancel through isSelected; the boolean it returns is
        // ignored.
        setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                callback.onDismiss();
            }
        });
    }

    ImageView newItem(Context context, int size) {
        ImageView item = new ImageView(context);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        // The margin on each side is 1/16 of the swatch side: a 128 px swatch gets 8 px.
        params.setMargins(size / 16, size / 16, size / 16, size / 16);
        item.setLayoutParams(params);
        item.setScaleType(ImageView.ScaleType.FIT_XY);
        item.setOnClickListener(itemClickListener);
        return item;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (EraserController.CURRENT_BGD_SELECTED == 0) {
                EraserController.CURRENT_BACKGROUND = (Integer) v.getTag();
            } else {
                EraserController.CURRENT_PATTERN = (Integer) v.getTag();
            }
            // Set before dismiss() so that the dismiss callback, which follows it, already sees
            // true.
            isSelected = true;
            dismiss();
        }
    };
}
