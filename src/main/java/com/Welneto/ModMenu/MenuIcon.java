/*
 * Lazily decodes the menu icon from a Base64 string supplied by the bound provider and keeps the
 * Bitmap in a static cache until clear is called or the bitmap is recycled.
 */
package com.Welneto.ModMenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

final class MenuIcon {

    private static Bitmap cached;
    private static MenuProvider provider;

    interface MenuProvider {
        String iconBase64();
    }

    private MenuIcon() {}

    static void bind(MenuProvider p) {
        provider = p;
    }

    static Bitmap bitmap() {
        // A recycled bitmap is decoded again instead of being returned.
        if (cached != null && !cached.isRecycled()) return cached;
        if (provider == null) return null;
        try {
            String b64 = provider.iconBase64();
            // A missing or empty string caches nothing, so the next call asks the provider again.
            if (b64 == null || b64.isEmpty()) return null;
            byte[] data = Base64.decode(b64, Base64.DEFAULT);
            cached = BitmapFactory.decodeByteArray(data, 0, data.length);
            return cached;
        } catch (Throwable t) {
            return null;
        }
    }

    static void clear() {
        cached = null;
    }
}
