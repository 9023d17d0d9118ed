/*
 * Draws a loading indicator made of a filled circle, two opposite arcs of arcAngleDegree each and
 * a filled centre dot. onSizeChanged computes the bounds and paints. Each onDraw then advances the
 * angle by 4 degrees and invalidates, so the wheel keeps redrawing itself while it is shown.
 * startSpinning sets a flag and starts an endless red-to-green animation of the bar colour, and
 * stopSpinning resets the angle and cancels that animation. The bar colour is a static field, so
 * every instance shares it.
 */
package com.sysaren.linkme.lib.biswebview.forbidden.webview.widget;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sysaren.linkme.lib.biswebview.R;

public class ProgressWheel extends View {
  private int viewWidth = 0;
  private int viewHeight = 0;
  /**
   * The default 100 is replaced in updateBounds once the size is known.
   */
  private int circleRadius = 100;
  /**
   * Serves as the arc stroke width, the inset of arcBounds and the radius of the centre dot.
   */
  private int barWidth = 20;
  private int rimWidth = 20;
  private int spinSpeed = 10;
  private int barCount = 0;

  private Paint circlePaint = new Paint();
  private RectF circleBounds = new RectF();
  private RectF arcBounds = new RectF();

  /**
   * advanceSpinAngle keeps this in the range 0 to 360, while setProgress may store any value.
   */
  float currentAngle = 0;
  /**
   * Only isSpinning and stopSpinning read this, and drawing and angle advance go on whatever its
   * value.
   */
  boolean spinning = false;
  private AnimatorSet animatorSet;
  /**
   * Sweep of each arc in degrees; parseAttributes raises it to at least 90.
   */
  private int arcAngleDegree = 90;
  private Paint arcPaint = new Paint();
  /**
   * Each inset from an edge is the padding plus half of the extra length, so the square sits
   * centred.
   */
  private int circleTop = 5;
  private int circleBottom = 5;
  private int circleLeft = 5;
  private int circleRight = 5;
  /**
   * Static: a value set by one wheel, through an attribute or the animator, is picked up by any
   * wheel whose initPaints runs afterwards.
   */
  public static int progressBarColor = 0xAA000000;
  /**
   * Fully transparent by default, so the background circle cannot be seen unless circleColor is
   * set.
   */
  private int circleColor = 0x00000000;

  private void advanceSpinAngle() {
    // 实时的更新每一帧绘制圆弧的角度
    currentAngle += 4;
    // Example: 360 stays 360, and the next call gives 364 % 360 = 4.
    if (currentAngle > 360) {
      currentAngle %= 360;
    }
    // This schedules another onDraw, which calls this method again, so the spin keeps itself
    // going.
    invalidate();
  }

  // ----------------------------------
  // Setting up stuff
  // ----------------------------------

  public ProgressWheel(Context context, AttributeSet attrs) {
    super(context, attrs);
    // parseAttributes recycles the array, so it must not be used afterwards.
    parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
  }

  // ----------------------------------------
  // Animation stuff
  // ----------------------------------------

  @Override
  protected void onDraw(Canvas canvas) {
    // Subtracting 90 puts angle 0 at the top. The second arc is offset by 180 degrees, and both
    // use paints that initPaints sets in onSizeChanged.
    super.onDraw(canvas);

    // Draw the circle
    canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, circleRadius, circlePaint);

    // 绘制圆弧
    canvas.drawArc(arcBounds, currentAngle - 90, arcAngleDegree, false, arcPaint);
    // 绘制圆弧镜面反射的部分
    canvas.drawArc(arcBounds, currentAngle - 270, arcAngleDegree, false, arcPaint);

    // Draw the inner circle
    canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, barWidth, centerPaint);

    advanceSpinAngle();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.viewWidth = w;
    this.viewHeight = h;
    // Bounds must be set before the redraw, and initPaints also takes up the current static bar
    // colour.
    updateBounds();
    initPaints();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Makes the view square. With a 300x200 measure and 10 padding on each side, the content is
    // 280x180, size is 180 and the result is 200x200.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int viewWidth = getMeasuredWidth();
    int viewHeight = getMeasuredHeight();
    viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
    viewHeight = viewHeight - getPaddingTop() - getPaddingBottom();

    int size = (viewWidth > viewHeight) ? viewHeight : viewWidth;

    setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
  }

  /**
   * Example with no padding: a 200x100 view gives minValue 100 and xOffset 100, so the left and
   * right insets are 50 each.
   */
  private void updateBounds() {

    // Width should equal to Height, find the min value to setup the circle

    int minValue = Math.min(viewWidth, viewHeight);

    // Calc the Offset if needed
    int xOffset = viewWidth - minValue;
    int yOffset = viewHeight - minValue;

    // Add the offset
    circleTop = getPaddingTop() + yOffset / 2;
    circleBottom = getPaddingBottom() + yOffset / 2;
    circleLeft = getPaddingLeft() + xOffset / 2;
    circleRight = getPaddingRight() + xOffset / 2;

    int width = getWidth();
    int height = getHeight();

    circleBounds = new RectF(circleLeft, circleTop, width - circleRight, height - circleBottom);

    // 设置绘制中屏幕中可见的圆弧的大小（比原始的小一点点，不占满整个屏幕）
    arcBounds = new RectF(circleLeft + barWidth, circleTop + barWidth, width - circleRight - barWidth, height - circleBottom - barWidth);

    // Example: width 200, right inset 0 and barWidth 20 give a radius of (200 - 0 - 20) / 2 = 90.
    circleRadius = (width - circleRight - barWidth) / 2;
  }

  private void parseAttributes(TypedArray a) {
    // getDimension returns pixels, and the int cast drops the fraction.
    barWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);

    rimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);

    spinSpeed = (int) a.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);

    // The delayMillis attribute is stored in barCount, and negative values become 0.
    barCount = a.getInteger(R.styleable.ProgressWheel_delayMillis, barCount);
    if (barCount < 0) {
      barCount = 0;
    }

    progressBarColor = a.getColor(R.styleable.ProgressWheel_barColor, progressBarColor);

    // The pixel value of this dimension attribute is used as a sweep in degrees.
    arcAngleDegree = (int) a.getDimension(R.styleable.ProgressWheel_barLength2, arcAngleDegree);

    arcAngleDegree = Math.max(arcAngleDegree, 90);

    rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);

    circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);

    centerColor = a.getColor(R.styleable.ProgressWheel_contourColor, centerColor);
    centerStrokeWidth = a.getDimension(R.styleable.ProgressWheel_contourSize, centerStrokeWidth);
    a.recycle();
  }

  private int rimColor = 0xAADDDDDD;

  private Paint centerPaint = new Paint();
  private int centerColor = 0xAA000000;
  private float centerStrokeWidth = 0.0f;

  private void initPaints() {

    arcPaint.setColor(progressBarColor);
    arcPaint.setAntiAlias(true);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(barWidth);

    // 小圆圈的画笔
    circlePaint.setColor(circleColor);
    circlePaint.setAntiAlias(true);//抗锯齿
    circlePaint.setStyle(Paint.Style.FILL);


    // 默认小的圆心
    centerPaint.setColor(centerColor);
    centerPaint.setAntiAlias(true);
    centerPaint.setStyle(Paint.Style.FILL);
    centerPaint.setStrokeWidth(centerStrokeWidth);

  }

  /**
   * Each call replaces animatorSet, so stopSpinning can cancel only the most recent animation.
   */
  public void startSpinning() {
    spinning = true;
    startBarColorAnimation();
  }

  public void stopSpinning() {

    // setProgress clears the flag, so after it the angle is not reset here, but the cancel below
    // still runs.
    if (isSpinning()) {
      resetProgress();
    }

    if (animatorSet != null && animatorSet.isRunning()) {
      animatorSet.cancel();
    }
  }

  public boolean isSpinning() {
    return spinning;
  }

  public void resetProgress() {
    spinning = false;
    currentAngle = 0;
    // postInvalidate can be called from a thread other than the UI thread.
    postInvalidate();
  }


  private void startBarColorAnimation() {
    animatorSet = new AnimatorSet();
    // ObjectAnimator finds setBarColor from the name "barColor", so that setter must keep its
    // name. The colour goes from red to green over 1800 ms and back forever, and ArgbEvaluator
    // blends each channel.
    ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, "barColor", getResources().getColor(android.R.color.holo_red_dark), getResources()
        .getColor(android.R.color.holo_green_light));
    colorAnimator.setEvaluator(new ArgbEvaluator());
    colorAnimator.setDuration(1800);
    colorAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    colorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
    animatorSet.playTogether(colorAnimator);
    animatorSet.start();
  }

  public int getBarColor() {
    return progressBarColor;
  }

  /**
   * Called on every animation frame. It changes only this wheel's paint, and the next
   * self-scheduled onDraw shows the change.
   */
  public void setBarColor(int barColor) {
    ProgressWheel.progressBarColor = barColor;
    if (arcPaint != null) {
      arcPaint.setColor(ProgressWheel.progressBarColor);
    }
  }

  /**
   * onDraw keeps adding 4 to the angle on each frame, so the value set here only decides where
   * drawing starts.
   */
  public void setProgress(int angleDegree) {
    spinning = false;
    currentAngle = angleDegree;
    postInvalidate();
  }
}
