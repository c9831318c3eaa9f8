/*
 * Small view helpers for the menu.
 */
package com.Welneto.ModMenu;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public final class MenuUtils {

    private static final long GRADIENT_MS = 3000L;

    private MenuUtils() {}

    /**
     * Paints the title's text with a from → to → from gradient that slides sideways without end.
     * The animator runs while the title is attached to a window and stops when it is detached, so
     * a rebuilt menu leaves no animator behind.
     */
    public static void startTitleGradient(final TextView title, int from, int to) {
        final float span = 160f * title.getResources().getDisplayMetrics().density;
        // MIRROR repeats the band every 2 × span, so a shift of 2 × span loops seamlessly.
        final LinearGradient shader = new LinearGradient(0, 0, span, 0,
                new int[]{from, to}, null, Shader.TileMode.MIRROR);
        title.getPaint().setShader(shader);

        final Matrix matrix = new Matrix();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f * span);
        animator.setDuration(GRADIENT_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                matrix.setTranslate((Float) anim.getAnimatedValue(), 0);
                shader.setLocalMatrix(matrix);
                title.invalidate();
            }
        });
        title.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                animator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
    }
}
