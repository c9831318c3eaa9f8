/*
 * Wraps a content drawable and paints a press ripple over it. setState detects changes into and
 * out of the pressed state and starts either the expand animator or the release animator. Both
 * animators write the shared expand and fade fields and call invalidateSelf. draw reads those
 * fields to size and tint a circle, clipped to a rounded rectangle over the content. Each start
 * cancels the previous animator first, so only one runs at a time.
 */
package com.Welneto.ModMenu;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

/** 水波纹反馈：按下时从手指位置向外扩散，抬起时淡出。 */
final class MenuRipple extends Drawable implements Drawable.Callback {

    /**
     * EXPAND_MS is the press animation length; RELEASE_MS covers both finishing the spread and the
     * fade-out after release.
     */
    private static final int EXPAND_MS = 220;
    private static final int RELEASE_MS = 420;

    private final Drawable content;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rippleColor;
    private final float radiusPx;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    private boolean pressed;
    /**
     * expand is a 0..1 fraction of the radius that reaches the farthest corner; fade is a 0..1
     * multiplier on the ripple color's alpha.
     */
    private float expand;
    private float fade;
    /**
     * Any negative coordinate, including this initial -1, makes draw fall back to the bounds
     * center on that axis.
     */
    private float hotspotX = -1f;
    private float hotspotY = -1f;
    private ValueAnimator animator;

    MenuRipple(Drawable content, int rippleColor, float radiusPx) {
        this.content = content;
        this.rippleColor = rippleColor;
        this.radiusPx = radiusPx;
        if (content != null) {
            // Registering as callback routes the content's invalidate and schedule requests
            // through this wrapper to whatever hosts it.
            content.setCallback(this);
        }
        paint.setColor(rippleColor);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the host pass view state changes to setState, which is what drives
        // the ripple.
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (content != null) {
            content.setBounds(bounds);
        }
    }

    @Override
    public boolean setState(int[] stateSet) {
        boolean changed = super.setState(stateSet);
        boolean nowPressed = false;
        if (stateSet != null) {
            for (int s : stateSet) {
                if (s == android.R.attr.state_pressed) {
                    nowPressed = true;
                    break;
                }
            }
        }
        // Only a real transition starts an animator, so repeated pressed states do not restart the
        // ripple.
        boolean stateChanged = nowPressed != pressed;
        if (stateChanged) {
            pressed = nowPressed;
            if (pressed) {
                startExpand();
            } else {
                startRelease();
            }
        }
        return changed || stateChanged;
    }

    @Override
    public void setHotspot(float x, float y) {
        hotspotX = x;
        hotspotY = y;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Hiding cancels the animation and zeroes both fractions, so the drawable shows no
        // leftover ripple when it becomes visible again.
        if (!visible) {
            cancelAnimator();
            expand = 0f;
            fade = 0f;
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void draw(Canvas canvas) {
        if (content != null) {
            content.draw(canvas);
        }
        // Nothing is drawn when either value is zero, for example before the first press or after
        // a release has fully faded.
        if (fade <= 0f || expand <= 0f) {
            return;
        }
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }

        float cx = hotspotX >= 0 ? hotspotX : bounds.exactCenterX();
        float cy = hotspotY >= 0 ? hotspotY : bounds.exactCenterY();
        // maxRadius is the distance from the ripple center to the farthest corner, so expand = 1
        // covers the whole bounds. With bounds (0,0,100,50) and a hotspot at (10,10), the corners
        // are about 14.1, 90.6, 41.2 and 98.5 away, so maxRadius is about 98.5.
        float maxRadius = 0f;
        float[] xs = {bounds.left, bounds.right};
        float[] ys = {bounds.top, bounds.bottom};
        for (float x : xs) {
            for (float y : ys) {
                float dist = (float) Math.hypot(x - cx, y - cy);
                if (dist > maxRadius) {
                    maxRadius = dist;
                }
            }
        }
        if (maxRadius <= 0) {
            return;
        }

        clipRect.set(bounds);
        clipPath.reset();
        // The clip uses the same corner radius as the content, so the circle never spills past
        // rounded corners.
        clipPath.addRoundRect(clipRect, radiusPx, radiusPx, Path.Direction.CW);

        // restoreToCount in finally removes the clip even if drawing throws, so later drawing on
        // this canvas is not clipped.
        int save = canvas.save();
        try {
            try {
                canvas.clipPath(clipPath);
            } catch (Throwable ignored) {
                // 裁剪失败时不裁剪直接绘制
            }
            // The alpha is recomputed from the original color on every frame. A ripple alpha of 76
            // at fade 0.5 gives 38.
            int alpha = (int) (Color.alpha(rippleColor) * fade);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, maxRadius * expand, paint);
        } finally {
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (content != null) {
            content.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (content != null) {
            content.setColorFilter(cf);
        }
        // The filter is applied to both the content and the ripple paint, so both are tinted
        // alike.
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Every press restarts from a zero radius at full opacity, and the decelerate curve makes the
     * spread slow down as it ends.
     */
    private void startExpand() {
        cancelAnimator();
        expand = 0f;
        fade = 1f;
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(EXPAND_MS);
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                expand = (Float) anim.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator = a;
        a.start();
    }

    private void startRelease() {
        cancelAnimator();
        // A fully faded ripple has nothing to release.
        if (fade <= 0f) {
            return;
        }
        // Captured at release so the fade continues from wherever the press animation stopped.
        final float startExpand = expand;
        final float startFade = fade;
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(RELEASE_MS);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                float t = (Float) anim.getAnimatedValue();
                // expand finishes growing to 1 during the first 35% of the run, while fade holds
                // until 30% and then falls linearly to 0. Over 420 ms, spreading ends at 147 ms
                // and fading runs from 126 ms to 420 ms. At t = 0.65, fade is startFade × 0.5.
                float expandT = Math.min(1f, t / 0.35f);
                expand = startExpand + (1f - startExpand) * expandT;
                float fadeT = t <= 0.3f ? 0f : (t - 0.3f) / 0.7f;
                fade = startFade * (1f - fadeT);
                invalidateSelf();
            }
        });
        animator = a;
        a.start();
    }

    private void cancelAnimator() {
        // The field is cleared before cancel, so animator never refers to a cancelled instance.
        ValueAnimator a = animator;
        animator = null;
        if (a != null) {
            try {
                a.cancel();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // These three callbacks forward the content's requests as if this drawable had made them.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
