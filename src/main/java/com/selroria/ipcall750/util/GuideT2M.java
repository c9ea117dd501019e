/*
 * Lays a full-window FrameLayout over an activity's decor view and places one image per appended
 * item at a position computed from its anchor view. append() only records items. show() reads each
 * anchor's position at that moment and adds the overlay, which removes itself on the first tap.
 * Anchors must be laid out before show(), because a view that has not been laid out has zero size
 * and location.
 */
package com.selroria.ipcall750.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide overlay over the whole window: images placed relative to anchor views. A tap anywhere
 * removes it.
 */
public class GuideT2M {
    private final Activity activity;
    private final String name;
    /**
     * Append order is draw order: later images sit above earlier ones in the FrameLayout.
     */
    private final List<Item> items = new ArrayList<Item>();

    /** The name becomes the overlay view's tag. */
    public GuideT2M(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    /**
     * Adds an image whose top-left corner sits at the anchor's location plus
     * (relX * anchor width, relY * anchor height).
     */
    public GuideT2M append(View anchor, int drawableRes, float relX, float relY) {
        items.add(new Item(anchor, drawableRes, relX, relY));
        return this;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(name);
        int[] origin = new int[2];
        // Margins are relative to the decor, so subtracting its window origin turns the anchors'
        // window coordinates into overlay coordinates.
        decor.getLocationInWindow(origin);
        for (Item item : items) {
            View anchor = item.anchor;
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            ImageView image = new ImageView(activity);
            image.setImageResource(item.drawableRes);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT | Gravity.TOP);
            // Example: an anchor at window x 100 with width 200, relX 0.5 and the decor at x 0
            // give leftMargin 100 + 100 = 200; the cast drops fractions.
            params.leftMargin = location[0] - origin[0] + (int) (item.relX * anchor.getWidth());
            params.topMargin = location[1] - origin[1] + (int) (item.relY * anchor.getHeight());
            overlay.addView(image, params);
        }
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each show() adds a new overlay, and each overlay removes only itself.
                decor.removeView(overlay);
            }
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class Item {
        final View anchor;
        final int drawableRes;
        final float relX;
        final float relY;

        Item(View anchor, int drawableRes, float relX, float relY) {
            this.anchor = anchor;
            this.drawableRes = drawableRes;
            this.relX = relX;
            this.relY = relY;
        }
    }
}
