/*
 * Wraps the accent colour resource in a new Skin on each call; the colour is resolved at creation,
 * so a Skin kept across a configuration change keeps the old value.
 */
package com.minelin.wahu.util;

import android.content.Context;

import com.minelin.wahu.R;

/**
 * The app's colours.
 */
public class SkinUtils {

    public static Skin getSkin(Context context) {
        return new Skin(context.getResources().getColor(R.color.accent));
    }

    public static class Skin {
        private final int accentColor;

        Skin(int accentColor) {
            this.accentColor = accentColor;
        }

        public int getAccentColor() {
            return accentColor;
        }
    }
}
