package de.welnelin.niklas.locator.loc.controller.ui.util.ownhorizontalcarousellayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.touchmenotapps.carousel.simple.HorizontalCarouselStyle;

/**
 * Horizontal carousel over the views of an adapter. The selected view is centred, its neighbours
 * lie beside it; dragging moves them along, and a swipe left or right past the gesture
 * sensitivity selects the next or previous view. Only the selected view and its neighbours are
 * children, the others go to the collector and are offered to the adapter again.
 */
public final class OwnHorizontalCarouselLayout extends ViewGroup {

  /**
   * Listener for the change of the centred view.
   */
  public interface CarouselInterface {
    void onItemChangedListener(View mView, int mPosition);
  }

  private final OwnCollector collector = new OwnCollector();
  private final int touchSlop;

  private HorizontalCarouselStyle style;
  private BaseAdapter adapter;
  private int gestureSensitivity;
  private CarouselInterface onCarouselViewChangedListener;

  /** The adapter position of the centred view. */
  private int selection;
  /** The adapter position of the first child. */
  private int firstChildPosition;
  private View selectedView;

  private float downX;
  private boolean dragging;

  public OwnHorizontalCarouselLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setStyle(HorizontalCarouselStyle style) {
    this.style = style;
    requestLayout();
  }

  /**
   * Shows the adapter's views, starting with the first one.
   */
  public void setAdapter(BaseAdapter adapter) {
    this.adapter = adapter;
    selection = 0;
    fillChildren();
  }

  /**
   * The distance in pixels a swipe has to go beyond the touch slop to change the view.
   */
  public void setGestureSensitivity(int gestureSensitivity) {
    this.gestureSensitivity = gestureSensitivity;
  }

  public void setOnCarouselViewChangedListener(CarouselInterface onCarouselViewChangedListener) {
    this.onCarouselViewChangedListener = onCarouselViewChangedListener;
  }

  /**
   * Centres the view of the position (kept within the adapter's range). The listener is told if
   * this changes the centred view.
   */
  public void setSelection(int position) {
    if (adapter == null || adapter.getCount() == 0) {
      return;
    }

    int newSelection = Math.max(0, Math.min(position, adapter.getCount() - 1));
    if (newSelection != selection) {
      selection = newSelection;
      fillChildren();
      if (onCarouselViewChangedListener != null) {
        onCarouselViewChangedListener.onItemChangedListener(selectedView, selection);
      }
    }
  }

  private void fillChildren() {
    for (int index = 0; index < getChildCount(); index++) {
      collector.collect(getChildAt(index));
    }
    removeAllViewsInLayout();
    selectedView = null;

    firstChildPosition = Math.max(0, selection - 1);
    int lastChildPosition = Math.min(adapter.getCount() - 1, selection + 1);
    for (int position = firstChildPosition; position <= lastChildPosition; position++) {
      View child = adapter.getView(position, collector.retrieve(), this);
      LayoutParams layoutParams = child.getLayoutParams() == null ? generateDefaultLayoutParams() : child.getLayoutParams();
      addViewInLayout(child, -1, layoutParams, true);
      if (position == selection) {
        selectedView = child;
      }
    }

    requestLayout();
    invalidate();
  }

  private int getChildWidth() {
    float childSizeRatio = style == null ? 1.0f : style.getChildSizeRatio();
    return (int) (getMeasuredWidth() * childSizeRatio);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, heightSize);

    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
    int maxChildHeight = 0;
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
      maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
    }

    if (heightMode != MeasureSpec.EXACTLY) {
      setMeasuredDimension(width, heightMode == MeasureSpec.AT_MOST ? Math.min(maxChildHeight, heightSize) : maxChildHeight);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childWidth = getChildWidth();
    int selectedLeft = (getWidth() - childWidth) / 2;
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      // Neighbours lie a child width left or right of the centred view.
      int left = selectedLeft + (firstChildPosition + index - selection) * childWidth;
      int top = (getHeight() - child.getMeasuredHeight()) / 2;
      child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Takes over the touch from a child once it moves horizontally.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      dragging = false;
    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
      dragging = true;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float distance = event.getX() - downX;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        return true;

      case MotionEvent.ACTION_MOVE:
        scrollTo((int) -distance, 0);
        return true;

      case MotionEvent.ACTION_UP:
        scrollTo(0, 0);
        dragging = false;
        // Swiping to the left brings the next view, to the right the previous one.
        if (distance < -(touchSlop + gestureSensitivity)) {
          setSelection(selection + 1);
        } else if (distance > touchSlop + gestureSensitivity) {
          setSelection(selection - 1);
        }
        return true;

      case MotionEvent.ACTION_CANCEL:
        scrollTo(0, 0);
        dragging = false;
        return true;

      default:
        return super.onTouchEvent(event);
    }
  }
}
