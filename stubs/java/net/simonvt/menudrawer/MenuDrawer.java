package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the modified MenuDrawer library (not served): the activity's content sits in the
 * middle with a left and a right menu behind it; opening a menu slides the content aside by the
 * menu's size. A horizontal drag opens or closes the menu, unless the listener says the view under
 * the finger drags by itself.
 */
public class MenuDrawer extends FrameLayout {

    public enum Type {
        BEHIND
    }

    public interface OnInterceptMoveEventListener {
        boolean isViewDraggable(View v, int dx, int x, int y);
    }

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    private final FrameLayout leftContainer, rightContainer, contentContainer;
    private int leftSize, rightSize;
    private Position position = Position.LEFT;
    private int drawerState = STATE_CLOSED;
    private int touchMode;
    private OnInterceptMoveEventListener interceptListener;
    private float downX, downY;
    private final int touchSlop;

    /**
     * Type and dragMode are ignored: the drawer always becomes the activity's content view, and
     * LEFT_RIGHT starts on the left, whereas the MenuDrawer library places itself according to
     * dragMode.
     */
    public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
        MenuDrawer drawer = new MenuDrawer(activity);
        drawer.position = position == Position.LEFT_RIGHT ? Position.LEFT : position;
        activity.setContentView(drawer);
        return drawer;
    }

    public MenuDrawer(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        leftContainer = addContainer(Gravity.LEFT);
        rightContainer = addContainer(Gravity.RIGHT);
        contentContainer = addContainer(Gravity.FILL);
        leftContainer.setVisibility(GONE);
        rightContainer.setVisibility(GONE);
    }

    private FrameLayout addContainer(int gravity) {
        FrameLayout container = new FrameLayout(getContext());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return container;
    }

    public void setMenuSize(Position side, int size) {
        if (side == Position.RIGHT) {
            rightSize = size;
            rightContainer.getLayoutParams().width = size;
        } else {
            leftSize = size;
            leftContainer.getLayoutParams().width = size;
        }
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setContentView(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
    }

    public void setLMenuView(View view) {
        leftContainer.removeAllViews();
        leftContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRMenuView(View view) {
        rightContainer.removeAllViews();
        rightContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPosition(Position position) {
        if (drawerState == STATE_CLOSED) {
            this.position = position;
        }
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
        interceptListener = listener;
    }

    public int getDrawerState() {
        return drawerState;
    }

    /**
     * Opens instantly to STATE_OPEN with no animation, whereas the MenuDrawer library animates
     * through STATE_OPENING by default.
     */
    public void openMenu() {
        boolean right = position == Position.RIGHT;
        leftContainer.setVisibility(right ? GONE : VISIBLE);
        rightContainer.setVisibility(right ? VISIBLE : GONE);
        contentContainer.setTranslationX(right ? -rightSize : leftSize);
        drawerState = STATE_OPEN;
    }

    /**
     * Closes instantly; STATE_CLOSING is never set here.
     */
    public void closeMenu() {
        contentContainer.setTranslationX(0);
        leftContainer.setVisibility(GONE);
        rightContainer.setVisibility(GONE);
        drawerState = STATE_CLOSED;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        // Any non-zero touch mode drags from anywhere on the content, unlike the library's bezel
        // mode, which starts a drag only near the edge.
        if (ev.getAction() != MotionEvent.ACTION_MOVE || touchMode == 0) {
            return false;
        }
        int dx = (int) (ev.getX() - downX);
        if (Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
            return false;
        }
        if (drawerState == STATE_CLOSED && interceptListener != null) {
            View target = findViewAt(contentContainer, (int) ev.getX(), (int) ev.getY());
            for (View v = target; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (interceptListener.isViewDraggable(v, dx, (int) ev.getX(), (int) ev.getY())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A swipe past the touch slop toggles the menu at once; the content never follows the finger
     * as it does in the library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (ev.getX() - downX);
            if (Math.abs(dx) >= touchSlop) {
                if (drawerState != STATE_CLOSED) {
                    closeMenu();
                } else {
                    setPosition(dx > 0 ? Position.LEFT : Position.RIGHT);
                    openMenu();
                }
                downX = ev.getX();
            }
        }
        return true;
    }

    private View findViewAt(View view, int x, int y) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findViewAt(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view;
    }
}
