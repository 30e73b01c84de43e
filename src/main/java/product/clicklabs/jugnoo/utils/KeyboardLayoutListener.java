package product.clicklabs.jugnoo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Tells when the soft keyboard opens or closes, from the height of a layout that the window
 * resizes for the keyboard: a layout shorter than the tallest it has been by more than a
 * keyboard's worth means the keyboard is up. Added as the layout's global layout listener.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/** The least shrinkage, in dp, taken as a keyboard. */
	private static final int KEYBOARD_MIN_DP = 100;

	private final View layout;
	private final TextView textView;
	private final KeyBoardStateHandler handler;
	private boolean resizeTextView = true;
	private int fullHeight;
	private boolean keyboardOpen;

	public KeyboardLayoutListener(View layout, TextView textView, KeyBoardStateHandler handler) {
		this.layout = layout;
		this.textView = textView;
		this.handler = handler;
	}

	/** Whether the text view grows to the keyboard's height while it is open (true by default). */
	public void setResizeTextView(boolean resizeTextView) {
		this.resizeTextView = resizeTextView;
	}

	@Override
	public void onGlobalLayout() {
		int height = layout.getHeight();
		// The tallest height seen stands for the layout without a keyboard; it only grows, so a
		// keyboard already open at the first layout is not noticed.
		fullHeight = Math.max(fullHeight, height);
		int keyboardHeight = fullHeight - height;
		// 100 dp in pixels: at density 2.0, more than 200 px of shrinkage counts as open.
		boolean open = keyboardHeight > KEYBOARD_MIN_DP * layout.getResources().getDisplayMetrics().density;
		// Only a change is told; further layouts in the same state do nothing.
		if (open == keyboardOpen) {
			return;
		}
		keyboardOpen = open;
		if (resizeTextView) {
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			// The text view takes the keyboard's height while it is open, and goes back to 0 when
			// it closes.
			params.height = open ? keyboardHeight : 0;
			textView.setLayoutParams(params);
		}
		if (open) {
			handler.keyboardOpened();
		} else {
			handler.keyBoardClosed();
		}
	}

	public interface KeyBoardStateHandler {
		void keyboardOpened();

		void keyBoardClosed();
	}
}
