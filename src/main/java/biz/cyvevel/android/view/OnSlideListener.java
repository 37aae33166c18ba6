/*
 * Detects a horizontal drag that starts in an edge zone of a view and shows a snapshot of that
 * view in a floating window that follows the finger. ACTION_DOWN in the left zone starts a
 * left-to-right slide and in the right zone a right-to-left slide, with the left zone tested
 * first. MOVE repositions the snapshot. Any other action ends the gesture: completion depends on
 * whether the finger ended in the opposite zone, which selects onCancel or an after callback, and
 * then the overlay is removed. mSlideMode, direction and mDragView carry state between the events
 * of one gesture, and subclasses supply the five callbacks.
 */
package biz.cyvevel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * <code>Slide In Left and Right or One of them</code> Complete/Incomplete listener 
 * for use a Layout, View, ...
 */
public abstract class OnSlideListener implements View.OnTouchListener {
  /**
   * Records the edge the current gesture started from; set on ACTION_DOWN and read by the later
   * events of the same gesture.
   */
  enum Direction {LTR, RTL};

  int mStartX;
  int mStartY;
  int mDragPointOffset;
  int mEndX;
  int mEndY;
  /**
   * The view width is divided into this many columns. With 3 on a 300-pixel view, the left zone is
   * x < 100 and the right zone is x > 200.
   */
  int leftColumns = 3;
  int rightColumns = 3;
  /**
   * mSlideMode is true from a qualifying ACTION_DOWN until the gesture ends; while it is false,
   * onTouch returns false and does not consume the event.
   */
  boolean mSlideMode;
  boolean mCompleteSlide;
  boolean isLeftToRight = true;
  boolean isRightToLeft = true;
  /**
   * When true (the default), onLeftToRight and onRightToLeft run after the overlay is created;
   * when false, they run before it.
   */
  boolean lateListener = true;

  /**
   * The floating snapshot window, which is null whenever no slide is on screen.
   */
  ImageView mDragView;
  Direction	direction;

  public OnSlideListener() { }

  public OnSlideListener(int columns) {
    leftColumns = columns;
    rightColumns = columns;
  }

  /**
   * Creates <code>OnSlideListener</code> object.
   * You can define that the slide process is for <code>Left-To-Right</code>
   * or <code>Right-To-Left</code> or both of them. these parameters control
   * the slide process.
   * 
   * @param ltr : <code>true</code> for <code>Left-To-Right</code> slide
   * operation.
   * @param rtl : <code>true</code> for <code>Right-To-Left</code> slide
   * operation.
   * 
   * @see View.OnTouchListener
   * @see OnSlideListener
   */
  public OnSlideListener(boolean ltr, boolean rtl) {
    isLeftToRight = ltr;
    isRightToLeft = rtl;
  }

  public OnSlideListener(boolean ltr, boolean rtl, int columns) {
    isLeftToRight = ltr;
    isRightToLeft = rtl;

    leftColumns = columns;
    rightColumns = columns;
  }

  public OnSlideListener(boolean ltr, boolean rtl, int lcolumns, int rcolumns) {
    isLeftToRight = ltr;
    isRightToLeft = rtl;

    leftColumns = lcolumns;
    rightColumns = rcolumns;
  }

  /**
   * Creates <code>OnSlideListener</code> object.
   * You can define that the slide process is for <code>Left-To-Right</code>
   * or <code>Right-To-Left</code> or both of them. these parameters control
   * the slide process.
   * 
   * @param ltr : <code>true</code> for <code>Left-To-Right</code> slide operation.
   * @param rtl : <code>true</code> for <code>Right-To-Left</code> slide operation.
   * @param ll : <code>true</code> calls <code>onLeftToRight</code> and
   * <code>onRightToLeft</code> after the slide image is shown,
   * <code>false</code> calls them before.
   * 
   * @see View.OnTouchListener
   * @see OnSlideListener
   */
  public OnSlideListener(boolean ltr, boolean rtl, boolean ll) {
    isLeftToRight = ltr;
    isRightToLeft = rtl;
    lateListener = ll;
  }

  /**
   * OnSlide listener methods that you may implement
   */
  public abstract void onLeftToRight(View view, int oy, int ox);
  public abstract void onRightToLeft(View view, int oy, int ox);
  public abstract void onCancel(View view);
  public abstract void afterRightToLeft(View view);
  public abstract void afterLeftToRight(View view);

  /**
   * {@inheritDoc}
   * 
   * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
   */
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    final int action = event.getAction();
    final int x = (int) event.getX();
    final int y = (int) event.getY();

    // The left zone is tested first, so when both zones match the same touch, left-to-right wins.
    if( isLeftToRight && action == MotionEvent.ACTION_DOWN 
        && x < view.getWidth() / leftColumns ) {
      mSlideMode = true;
      direction = Direction.LTR;
    } else if (isRightToLeft && action == MotionEvent.ACTION_DOWN 
        && x > (view.getWidth() / rightColumns) * (rightColumns - 1) ) {
      mSlideMode = true;
      direction = Direction.RTL;
    }

    if (!mSlideMode) {
      return false;
    }

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        mStartY = y;
        mStartX = x;
        // rawY minus the local y gives the view's top on screen; it becomes the fixed y of the
        // overlay, so the snapshot moves only horizontally.
        mDragPointOffset = (int) event.getRawY() - y;
        if(direction == Direction.LTR) {
          if(!lateListener)
            onLeftToRight(view, mDragPointOffset, x);

          startSlide(view, y, x);
          slide(view, x);
          if(lateListener)
            onLeftToRight(view, mDragPointOffset, x);

        } else {
          if(!lateListener)
            onRightToLeft(view, mDragPointOffset, 0);

          // For right-to-left the position is x minus the view width, which places the snapshot
          // one width to the left of the finger's x; the callback receives 0 as ox.
          startSlide(view, y, x - view.getWidth());
          slide(view, x - view.getWidth());
          if(lateListener)
            onRightToLeft(view, mDragPointOffset, 0);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if(direction == Direction.LTR) {
          slide(view, x);
        } else {
          slide(view, x - view.getWidth());
        }
        break;

        // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the gesture. Completion
        // tests the opposite zone: left-to-right must end in the right zone (rightColumns), and
        // right-to-left in the left zone (leftColumns).
        default:
        mEndY = y;
        mEndX = x;
        mSlideMode = false;
        if (direction == Direction.LTR) {
          mCompleteSlide = mEndX > (view.getWidth() / rightColumns) * (rightColumns - 1);
        } else if(direction == Direction.RTL) {
          mCompleteSlide = mEndX < view.getWidth() / leftColumns;
        }

        if(!mCompleteSlide) {
          onCancel(view);
        } else {
          if(direction == Direction.LTR) {
            afterLeftToRight(view);
          } else if(direction == Direction.RTL) {
            afterRightToLeft(view);
          }
        }

        // The overlay is removed only after the cancel or completion callback has run.
        stopSlide(view);
        break;
    }
    return true;
  }

  /**
   * Moves the overlay to x and keeps y at the view's top. It depends on the mDragView that
   * startSlide creates in the DOWN branch.
   */
  private void slide(View view, int x) {
    WindowManager.LayoutParams layout = (WindowManager.LayoutParams) mDragView.getLayoutParams();
    layout.x = x;
    layout.y = mDragPointOffset;
    WindowManager mWindowManager  = (WindowManager) view.getContext().getSystemService("window");

    mWindowManager.updateViewLayout(mDragView, layout);
  }

  private void startSlide(View dragView, int y, int x) {
    // Removes any snapshot left from an earlier gesture before adding a new one.
    stopSlide(dragView);

    if (dragView != null) {
      dragView.setDrawingCacheEnabled(true);

      // Copies the view's drawing cache into the bitmap shown by the overlay.
      Bitmap bm = Bitmap.createBitmap(dragView.getDrawingCache());

      WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
      mWindowParams.gravity = Gravity.TOP;
      mWindowParams.x = x;
      mWindowParams.y = mDragPointOffset;
      mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      mWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
      // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and focus pass through to the real view, so it
      // keeps receiving MOVE and UP; KEEP_SCREEN_ON holds the screen on while the overlay exists.
      mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
      | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
      | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
      | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
      | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      mWindowParams.format = PixelFormat.TRANSLUCENT;
      // With no window animation, the snapshot appears and moves without delay.
      mWindowParams.windowAnimations = 0;

      Context context = dragView.getContext();
      ImageView v = new ImageView(context);
      v.setImageBitmap(bm);

      WindowManager mWindowManager  = (WindowManager) context.getSystemService("window");
      mWindowManager.addView(v, mWindowParams);
      mDragView = v;
    }
  }

  /**
   * Hides the overlay, detaches it from the window manager, drops its image and clears the field;
   * it does nothing when no overlay exists.
   */
  private void stopSlide(View dragView) {
    if (mDragView != null) {
      mDragView.setVisibility(View.GONE);
      WindowManager wm = (WindowManager) dragView.getContext().getSystemService("window");
      wm.removeView(mDragView);
      mDragView.setImageDrawable(null);
      mDragView = null;
    }
  }
}
