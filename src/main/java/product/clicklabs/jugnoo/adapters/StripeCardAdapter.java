package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.Prefs;
import production.movex.customer.R;

/**
 * The rider's saved cards of a card mode as payment rows; tapping one chooses it. The card chosen
 * is kept on the device ("selected_stripe_card"), and marked while the mode is the one chosen.
 */
public class StripeCardAdapter extends RecyclerView.Adapter<StripeCardAdapter.ViewHolder> {

	private final ArrayList<StripeCardData> cards;
	private final RecyclerView recyclerView;
	private final Typeface typeface;
	private final OnSelectedCallback callback;
	private final Activity activity;
	/** The position marked; -1 for none. */
	private int selectedPosition = -1;

	public StripeCardAdapter(ArrayList<StripeCardData> cards, RecyclerView recyclerView, Typeface typeface,
							 OnSelectedCallback callback, Activity activity) {
		this.cards = cards;
		this.recyclerView = recyclerView;
		this.typeface = typeface;
		this.callback = callback;
		this.activity = activity;
	}

	/** No card marked (another mode is chosen). */
	public void clearSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/** Marks the card kept on the device, the card this mode pays with. */
	public void selectDefaultCard() {
		// With no card kept, "0" is looked for.
		String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
		// Reset first, so when the kept card is no longer listed no card stays marked.
		selectedPosition = -1;
		// No early exit: with two cards of the same id the last one is marked.
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getCardId().equals(cardId)) {
				selectedPosition = i;
			}
		}
		notifyDataSetChanged();
	}

	/** Draws the rows again, the marks as they are. */
	public void refreshSelection() {
		notifyDataSetChanged();
		// The layout is asked for again as well as the rows being redrawn.
		recyclerView.requestLayout();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_stripe_card, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		holder.cardNumber.setTypeface(typeface);
		holder.cardNumber.setText(cards.get(position).getDisplayText());
		holder.radio.setImageResource(position == selectedPosition ? R.drawable.ic_radio_button_selected
				: R.drawable.ic_radio_button_normal);
		holder.itemView.setOnClickListener(v -> {
			// Nothing is stored on the device here; only the mark moves and the callback hears.
			selectedPosition = holder.getAdapterPosition();
			notifyDataSetChanged();
			// The position passed is the row's one when it was tapped.
			callback.onCardSelected(cards.get(selectedPosition), selectedPosition);
		});
	}

	@Override
	public int getItemCount() {
		return cards.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView cardNumber;
		final ImageView radio;

		ViewHolder(View itemView) {
			super(itemView);
			cardNumber = itemView.findViewById(R.id.textViewCardNumber);
			radio = itemView.findViewById(R.id.imageViewCardRadio);
		}
	}

	public interface OnSelectedCallback {
		void onCardSelected(StripeCardData data, int position);
	}
}
