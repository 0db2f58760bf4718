/*
 * Stand-in for the emojicon library class EmojiconsPopup (not served by any registry here): a
 * PopupWindow over the bottom of the given root view with a backspace button and an
 * EmojiconGridView. setSizeForSoftKeyboard() watches the root view's visible frame to tell when
 * the soft keyboard opens or closes, and sizes the popup to the keyboard.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class EmojiconsPopup extends PopupWindow {

    /** A smaller loss of visible height is taken for window decor, not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;
    private static final int DEFAULT_HEIGHT_DP = 250;
    private static final int BACKGROUND_COLOR = 0xffeeeeee;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    private final View rootView;
    private final EmojiconGridView emojiconGridView;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private boolean keyboardOpen;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(BACKGROUND_COLOR);
        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        content.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        emojiconGridView = new EmojiconGridView(context);
        content.addView(emojiconGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (DEFAULT_HEIGHT_DP * density));
    }

    /**
     * Watches the root view's layouts: when its visible frame loses more than a keyboard's minimum
     * height at the bottom, the keyboard is open, the popup takes its height and the listener is
     * told; when the loss goes away, the listener is told that the keyboard closed.
     */
    public void setSizeForSoftKeyboard() {
        final int minKeyboardHeight = (int) (MIN_KEYBOARD_HEIGHT_DP * rootView.getResources().getDisplayMetrics().density);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int keyboardHeight = rootView.getRootView().getHeight() - visibleFrame.bottom;
                if (keyboardHeight > minKeyboardHeight) {
                    setHeight(keyboardHeight);
                    if (!keyboardOpen) {
                        keyboardOpen = true;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyboardHeight);
                        }
                    }
                } else if (keyboardOpen) {
                    keyboardOpen = false;
                    if (onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    /** Shows the popup at the bottom of the root view's window, where the keyboard is. */
    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        emojiconGridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }
}
