/*
 * A dialog that places its content either next to a tapped screen point, with an up or down arrow
 * image pointing at it, or at a fixed window gravity. Callers pick the content (a layout resource
 * or a view) and a mode through the setters and setDialog overloads, then call show with a view or
 * with coordinates, which fills mClickPointer. onCreate sets the frame layout and finds the arrow
 * images, then setup places the content and onSizeChanged sizes, pads and positions the window.
 * onSizeChanged runs again on every show and focus change. Touches no view handles, and key events
 * that leave a shared counter odd, dismiss the dialog.
 */
package widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mf.K;
import mf.KFMinister;

/**
 * 可定位的Dialog
 */
public class FloatingDialog extends Dialog {

    /**
     * Called from setup once the content is inside the frame, so an implementation can look up and
     * bind the content's views.
     */
    public interface OnDialogLister {
        void onBind(FloatingDialog dialog);
    }

    /**
     * Non-default values are used as mModeType - 1 to index the gravity table in onSizeChanged, so
     * only 1 to 4 are valid there.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TOP = 1;
    public static final int TYPE_CENTER = 2;
    public static final int TYPE_BOTTOM = 3;
    public static final int TYPE_KEYBOARD = 4;
    public static final int ACTION_SYSMENU = 0x14;
    public static final int ACTION_INFO_LIST = 0x17;

    // for position
    int[] mClickPointer = new int[2];
    /**
     * Added to the anchor point: mYoffset shifts the vertical split point, and mXoffset shifts the
     * arrow's horizontal position.
     */
    int mXoffset;
    int mYoffset;

    int mModeType;
    int mModeID;
    /**
     * Zero means no layout resource is set, so setup uses mContentView instead.
     */
    int mContentID;
    int mContentHeight = 0;
    View mContentView;
    int mLayoutResId;
    /**
     * Applied to the window in onSizeChanged; keyboard mode overwrites both with MATCH_PARENT in
     * onCreate.
     */
    int mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    int mDialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    Bundle mExtras;
    OnDialogLister mOnDialogLister;
    /**
     * 設定是否顯示箭頭
     */
    boolean mArrowEnalbed = true;

    /**
     * When true, dispatchTouchEvent dismisses the showing dialog on any touch that no view
     * handles.
     */
    protected boolean isDismissOnLoseFocus = true;

    public void setIsDismissOnLoseFocus(boolean isDismissOnLoseFocus) {
        this.isDismissOnLoseFocus = isDismissOnLoseFocus;
    }

    /**
     * 設定是否顯示箭頭。
     * 
     * @param value
     */
    public void setArrowEnalbed(boolean value) {
        this.mArrowEnalbed = value;
    }

    public void setDialogSize(int width, int height) {
        mDialogWidth = width;
        mDialogHeight = height;
    }

    /**
     * Padding applies only in the gravity modes; the anchored default mode sets its own padding
     * from the tap point.
     */
    boolean mEnablePadding;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public void setEnablePadding(boolean value) {
        this.mEnablePadding = value;
    }

    public void setDialogPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setDialog(View view) {
        mContentView = view;
    }

    /**
     * Switches back to the anchored default mode, because offsets only matter there.
     */
    public void setOffset(int offsetx, int offsety) {
        mModeType = FloatingDialog.TYPE_DEFAULT;
        mXoffset = offsetx;
        mYoffset = offsety;
    }

    /**
     * Also resets the offsets to 15 and 15 and selects the anchored default mode.
     */
    public void setDialog(int layout_res) {
        mModeType = FloatingDialog.TYPE_DEFAULT;
        mXoffset = 15;
        mYoffset = 15;
        if (mContentID != layout_res) {
            mContentID = layout_res;
        }
    }

    public void setDialog(int layout_res, int offsetX, int offsetY) {
        mModeType = FloatingDialog.TYPE_DEFAULT;
        mXoffset = offsetX;
        mYoffset = offsetY;
        if (mContentID != layout_res) {
            mContentID = layout_res;
        }
    }

    public void setDialog(int layout_res, int gravityType) {
        // The overload is called first because it resets mModeType to TYPE_DEFAULT; setting the
        // gravity mode afterwards keeps it.
        this.setDialog(layout_res);
        mModeType = gravityType;
    }

    public void setModeID(int id) {
        mModeID = id;
    }

    public int getModeID() {
        return mModeID;
    }

    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    public LinearLayout getDialogLayout() {
        return mDialogLayout;
    }

    public View getDialogFrame() {
        return (View) mFrame;
    }

    /**
     * Created lazily, so callers always get a non-null Bundle they can write into.
     */
    public Bundle getExtras() {
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        return mExtras;
    }

    LinearLayout mFrame;

    /**
     * Looks up the frame by resource name. It then fills the frame with either the prepared view
     * or a freshly inflated layout, applies any constructor gravity, and notifies the bind
     * listener. If the frame is not found, nothing is done.
     */
    void setup() {
        int nu_dialog_frame = KFMinister.getWorkers().getToken().exe
                .getResIdentifier("nu_dialog_frame", "id");
        mFrame = (LinearLayout) findViewById(nu_dialog_frame);
        if (mFrame != null) {
            // Keyboard mode, or no layout resource, uses mContentView. If that view is also null,
            // the frame keeps its current children.
            if (mModeType == TYPE_KEYBOARD || mContentID == 0) {
                if (mContentView != null) {
                    mFrame.removeAllViews();
                    mFrame.addView(mContentView);
                }
            } else {
                mFrame.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mFrame.addView(inflater.inflate(mContentID, null), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // -9999999 marks that no gravity was given to the constructor.
            if (dialog_gravity != -9999999) {
                mFrame.setGravity(dialog_gravity);
            }
            if (mOnDialogLister != null) {
                mOnDialogLister.onBind(this);
            }
        }
    }

    public void setOnDialogLister(OnDialogLister lister) {
        mOnDialogLister = lister;
    }

    /**
     * The theme and the layout are looked up by resource name instead of by compiled ids.
     */
    public FloatingDialog(Context context) {
        super(context, KFMinister.getWorkers().getToken().exe
                .getResIdentifier("FloatDialogTheme", "style"));
        mLayoutResId = KFMinister.getWorkers().getToken().exe
                .getResIdentifier("nu_floatingdialog", "layout");
    }
    
    public FloatingDialog(Context context, int theme,int layout) {
        super(context, theme);
        mLayoutResId =layout;
    }
    
    private int dialog_gravity = -9999999;
    public FloatingDialog(Context context, int theme,int layout,int  dialog_gravity) {
        super(context, theme);
        mLayoutResId =layout;
        this.dialog_gravity = dialog_gravity;
    }

    LinearLayout mDialogLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window theWindow = getWindow();
        this.setContentView(mLayoutResId);
        int nu_dialog_layout = KFMinister.getWorkers().getToken().exe
                .getResIdentifier("nu_dialog_layout", "id");
        mDialogLayout = (LinearLayout) findViewById(nu_dialog_layout);
        // Keyboard mode fills the screen and never looks up the arrows, so iUp stays null and
        // onSizeChanged returns early.
        if (mModeType == TYPE_KEYBOARD) {
            theWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
             setDialogSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int ImgUp = KFMinister.getWorkers().getToken().exe.getResIdentifier("ImgUp", "id");
            int ImgDown = KFMinister.getWorkers().getToken().exe.getResIdentifier("ImgDown", "id");
            iUp = (ImageView) findViewById(ImgUp);
            iDown = (ImageView) findViewById(ImgDown);
            // An alpha of 0x88 out of 0xFF leaves the arrow backgrounds about half transparent.
            iUp.getBackground().setAlpha(0x88);
            iDown.getBackground().setAlpha(0x88);          
            theWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setup();
        onSizeChanged();
    }

    ImageView iUp;
    ImageView iDown;

    /**
     * Lays out the window. Gravity modes clear the arrows and use the gravity table. The default
     * mode decides from the tap's height whether the dialog hangs below it with an up arrow or
     * sits above it with a down arrow.
     */
    private void onSizeChanged() {
        final Window theWindow = getWindow();
        final Display display = getWindow().getWindowManager().getDefaultDisplay();
        theWindow.getWindowManager().getDefaultDisplay().getRefreshRate();
        mContentHeight = theWindow.getDecorView().getHeight();
        // iUp is set only in onCreate, so a call before the first onCreate, or any call in
        // keyboard mode, stops here.
        if (iUp == null) {
            return;
        }
        theWindow.setLayout(mDialogWidth, mDialogHeight);
        // 設定區域
        if (mModeType != TYPE_DEFAULT) {
            if (mEnablePadding) {
                mDialogLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                mDialogLayout.setPadding(0, 0, 0, 0);
            }

            iDown.setVisibility(View.GONE);
            iUp.setVisibility(View.GONE);
            // Maps TYPE_TOP, TYPE_CENTER, TYPE_BOTTOM and TYPE_KEYBOARD, in that order, to window
            // gravities.
            int[] gravities = { Gravity.TOP, Gravity.CENTER, Gravity.BOTTOM, Gravity.BOTTOM };
            theWindow.setGravity(gravities[mModeType - 1]);
        } else {
            // 主要取得螢幕大小
            int screenH = display.getHeight();
            final int screenW = display.getWidth();
            int hFix;

            // The split line sits 5 px below mid-screen in landscape and 50 px below it in
            // portrait.
            if (screenW > screenH) {
                hFix = 5;
            } else {
                hFix = 50;
            }
            int x = mClickPointer[0];
            int y = mClickPointer[1] + mYoffset;
            // Example: screen 480x800 gives hFix 50 and a threshold of 450; a tap at y=300 with
            // mYoffset 15 gives y=315, so the dialog opens below the tap.
            boolean showUp = y <= screenH / 2 + hFix;
            ImageView arrow = iUp;
            if (showUp) {
                mDialogLayout.setPadding(3, y, 3, 0);
                iUp.setVisibility(View.VISIBLE);
                iDown.setVisibility(View.GONE);
                theWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else {
                // Example: y=600 on an 800 px screen gives a bottom padding of 200, so the
                // dialog's bottom edge meets the tap point.
                mDialogLayout.setPadding(3, 0, 3, screenH - y);
                iDown.setVisibility(View.VISIBLE);
                iUp.setVisibility(View.GONE);
                arrow = iDown;
                theWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            // This cast requires the arrow's parent to be an AbsoluteLayout; the arrow's x follows
            // the tap x plus mXoffset.
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) arrow.getLayoutParams();
            lp.x = x + mXoffset;

            // The arrows are hidden only after the placement is worked out, so the padding and
            // gravity still follow the tap.
            if (!mArrowEnalbed) {
                iUp.setVisibility(View.GONE);
                iDown.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onSizeChanged();
    }

    /**
     * A null view keeps the previous anchor point. On the first show, super.show triggers
     * onCreate, which runs setup and onSizeChanged again.
     */
    public void show(View v) {
        if (v != null) {
            v.getLocationOnScreen(mClickPointer);
        }
        onSizeChanged();
        this.setup();
        super.show();
    }

    /**
     * Unlike show(View), this overload does not call setup before showing.
     */
    public void show(int x, int y) {
        mClickPointer[0] = x;
        mClickPointer[1] = y;
        onSizeChanged();
        super.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDisPatch = super.dispatchTouchEvent(ev);
        // A false result means no view handled the touch.
        if (!isDisPatch && this.isShowing() &&isDismissOnLoseFocus) {
            this.dismiss();
        }
        return isDisPatch;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs the shared counter on every key event.
        Log.e("::::FloatingDialog----keyEvent: K.EVENT_MENU_COUNT="
                , "" + K.EVENT_MENU_COUNT);
        boolean isDisPatch = super.dispatchKeyEvent(event);
        // The counter is a static field of K, so every instance, and any other code that changes
        // it, shares its parity.
        K.EVENT_MENU_COUNT++;
        // Example: at 0, the next event makes it 1 (odd), which dismisses the dialog; the event
        // after that makes it 2, which leaves it open.
        if (K.EVENT_MENU_COUNT % 2 != 0 && this.isShowing()) {
            this.dismiss();
        }
        // Reset so the next increment cannot overflow to a negative value.
        if (K.EVENT_MENU_COUNT == Integer.MAX_VALUE) {
            K.EVENT_MENU_COUNT = 0;
        }
        return isDisPatch;
    }
}
