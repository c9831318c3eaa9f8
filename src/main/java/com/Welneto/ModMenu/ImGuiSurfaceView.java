/*
 * Transparent SurfaceView that hands its drawing surface to native code when the surface is
 * created and tells native code when it is destroyed, so native rendering targets it only while it
 * is valid. It declines touches and focus, leaving input to other views.
 */
package com.Welneto.ModMenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ImGuiSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ImGuiSurfaceView";

    private native void nativeOnSurfaceCreated(Object surface);
    private native void nativeOnSurfaceDestroyed();

    public ImGuiSurfaceView(Context context) {
        super(context);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // TRANSLUCENT keeps an alpha channel so pixels left clear show what lies behind the view.
        holder.setFormat(PixelFormat.TRANSLUCENT);

        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public static ImGuiSurfaceView create(Context context) {
        return new ImGuiSurfaceView(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        nativeOnSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes are only logged; native code is not told about them.
        Log.d(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        nativeOnSurfaceDestroyed();
    }
}
