package com.dalnolin.mmt.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A custom view class to make simple circular progress-bar
 * - Has a normal background without progress
 * - Has a gradient color which is drawn as the progress continues
 */
public class CircularProgressBar extends View {

    private final Paint mPaint; //to draw progress consist of gradient color
    private final Paint mPaintBackground; // to draw full progress with lighter color (without gradient)

    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 places the arc's start at the top.
     */
    private final float mStartAngle = -90f; // 12'o clock
    private float mSweepAngle = 0f; // no progress initially. use 270 for 75% progress
    private float mMaxSweepAngle = 360f; // giving maximum angle
    private int mStrokeWidth = 20;
    private int mAnimationDuration = 400;

    private int mMaxProgress = 100;
    private boolean mDrawText = false;
    private boolean mRoundedCorners = true; // or use butt(non-rounded)
    private int mProgressColor = Color.parseColor("#FFFFFF");
    private int mTextColor = Color.BLACK;

    private int mViewWidth;
    private int mViewHeight;


    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both paints are set up once from the field defaults at construction.
     */
    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        /* setup background paint */
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setColor(mProgressColor);
        mPaintBackground.setStrokeWidth(mStrokeWidth);
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        // Alpha must come after setColor, because setColor replaces alpha with the color's own
        // value. 50 out of 255 gives a faint track.
        mPaintBackground.setAlpha(50); // a little dimmed progress
        mPaintBackground.setStyle(Paint.Style.STROKE);
        /* setup gradient paint */
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mProgressColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * utility method to transform angle to progress
     * by simple formula mapping {@link #mMaxSweepAngle} to {@link #mMaxProgress}
     */
    public final int angleToProgress(float sweepAngle) {
        // The int cast truncates. For example, 59.9 * 100 / 360 = 16.6, which becomes 16.
        return (int) (sweepAngle * mMaxProgress / mMaxSweepAngle); //60 * 100/360 = 16%
    }

    /**
     * opposite method of above (for calculation)
     */
    public final float progressToAngle(long progress) {    // progress = 15%
        // The input is not clamped. A progress of 150 gives 540 degrees, which draws as a full
        // circle.
        return (mMaxSweepAngle / mMaxProgress) * progress;  // 360 / 100*15 = 54
    }

    /**
     * method to draw circle for one progress
     */
    public final void drawProgress(Canvas canvas) {
        // Using a square of the shorter side keeps the arc circular. Insetting by half the stroke
        // keeps the stroke inside the view. A 200px view with stroke 20 gives a rect from 10 to
        // 190.
        int min = Math.min(mViewWidth, mViewHeight); // width and height may differ
        float top = mStrokeWidth / 2f;
        RectF rect = new RectF(top, top, min - top, min - top);
        canvas.drawArc(rect, 0, mMaxSweepAngle, false, mPaintBackground); // background progress
        int[] colors = {Color.parseColor("#ff0c72"), Color.parseColor("#00bfff")};
        mPaint.setStrokeWidth(mStrokeWidth);
        // The gradient runs across the whole view, from the top-left corner to the bottom-right.
        mPaint.setShader(new LinearGradient(0, 0, mViewWidth, mViewHeight, colors, new float[]{0, 1}, Shader.TileMode.CLAMP));
        canvas.drawArc(rect, mStartAngle, mSweepAngle, false, mPaint); // progress consist of gradient color
    }

    /**
     * method to write progress text
     */
    public final void drawProgressText(Canvas canvas) {
        // The text is one fifth of the shorter side, so a 200px view gets 40px text.
        mPaint.setTextSize(Math.min(mViewWidth, mViewHeight) / 5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setShader(null);
        int xPosition = canvas.getWidth() / 2;
        // Ascent is negative. Subtracting the mean of descent and ascent moves the baseline down
        // so the glyphs are centred vertically.
        int yPosition = (int) ((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2));
        // The text comes from the current angle, so it counts along during an animation.
        int progress = angleToProgress(mSweepAngle);
        String text = progress + "%";
        canvas.drawText(text, xPosition, yPosition, mPaint);
    }

    public final void updateViewSize() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is re-read on every draw, so a resize needs no separate callback.
        updateViewSize();
        /* draw default arc and than gradient arc with progress */
        drawProgress(canvas);
        if (mDrawText) {
            drawProgressText(canvas);
        }
    }

    /**
     * method to set current progress on circle
     * use fromZero boolean to draw the progress from 0
     * use animation boolean to simply draw the animation corresponding to progress value
     */
    public void setProgress(long progress, boolean fromZero, boolean animation) {
        if (animation) {
            // When fromZero is false, the animation starts from the current angle, which may be
            // partway through an earlier animation.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromZero ? 0 : mSweepAngle, progressToAngle(progress));
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(mAnimationDuration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame stores the angle and redraws.
                    mSweepAngle = (Float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.start();
        } else {
            mSweepAngle = progressToAngle(progress);
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
        mPaintBackground.setColor(progressColor);
        mPaintBackground.setAlpha(50); // a little dimmed progress
        invalidate();
    }

    public void setProgressWidth(int progressWidth) {
        this.mStrokeWidth = progressWidth;
        mPaintBackground.setStrokeWidth(progressWidth);
        mPaint.setStrokeWidth(progressWidth);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        invalidate();
    }

    public void useRoundedCorners(boolean roundedCorners) {
        this.mRoundedCorners = roundedCorners;
        mPaintBackground.setStrokeCap(roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mPaint.setStrokeCap(roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
    }

    public void showProgressText(boolean drawText) {
        this.mDrawText = drawText;
        invalidate();
    }

}
