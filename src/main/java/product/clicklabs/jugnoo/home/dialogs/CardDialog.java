package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.movex.customer.R;

/**
 * The frame the message dialogs share: a card (linearLayoutInner) centred on a dimmed backdrop
 * (relative), laid out in pixels of the 720 x 1134 design screen and scaled by ASSL. A tap on the
 * backdrop or back cancels the dialog; the card keeps its touches.
 */
public final class CardDialog {

	private CardDialog() {
	}

	public static Dialog open(Activity activity, int layout) {
		// The translucent, title-less theme lets the layout's own backdrop fill the window.
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layout);

		RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
		new ASSL(activity, relative, 1134, 720, false);
		// The window behind is dimmed to 60%.
		dialog.getWindow().getAttributes().dimAmount = 0.6f;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// Giving the card its own listener stops taps on it from reaching the backdrop, which
		// would cancel the dialog.
		dialog.findViewById(R.id.linearLayoutInner).setOnClickListener(view -> {
			// Do nothing
		});
		// Uses cancel(), not dismiss(), so cancel listeners hear a backdrop tap the same way they
		// hear back.
		relative.setOnClickListener(view -> dialog.cancel());
		return dialog;
	}

	public static TextView text(Dialog dialog, int id, Typeface typeface, CharSequence text) {
		// The view must be a TextView or a subclass of one. It is returned so callers can keep
		// using it, for example as an EditText.
		TextView textView = (TextView) dialog.findViewById(id);
		textView.setTypeface(typeface);
		textView.setText(text);
		return textView;
	}

	/** A button that closes the dialog first, so the answer may open another dialog at once. */
	public static void button(Dialog dialog, int id, Runnable answer) {
		Button button = (Button) dialog.findViewById(id);
		button.setTypeface(Fonts.medium(dialog.getContext()));
		button.setOnClickListener(view -> {
			dialog.dismiss();
			answer.run();
		});
	}

}
