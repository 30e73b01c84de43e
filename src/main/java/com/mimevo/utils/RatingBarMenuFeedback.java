package com.mimevo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import production.movex.customer.R;

/**
 * Five stars for rating a ride: a tap on a star sets the score to that star's number and lights
 * it and the stars before it.
 */
public class RatingBarMenuFeedback extends LinearLayout {

	private static final int STARS = 5;

	private float score;
	private IRatingBarCallbacks callbacks;

	public RatingBarMenuFeedback(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STARS; i++) {
			// Star i scores i + 1, so the five stars give 1 to 5.
			final int starScore = i + 1;
			ImageView star = new ImageView(context);
			star.setImageResource(R.drawable.rating_star);
			star.setContentDescription(context.getString(R.string.rate_stars_format, starScore));
			// A tap always tells the listener of the new score.
			star.setOnClickListener(v -> setScore(starScore, true));
			// Width 0 with weight 1 makes the five stars share the row's width equally.
			addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public float getScore() {
		return score;
	}

	/** Shows the score; the listener hears of it only if notifyListener is set. */
	public void setScore(float score, boolean notifyListener) {
		this.score = score;
		for (int i = 0; i < STARS; i++) {
			// A star is lit when its index is below the rounded score: 3.4 lights three stars, 3.5
			// lights four.
			getChildAt(i).setSelected(i < Math.round(score));
		}
		if (notifyListener && callbacks != null) {
			callbacks.scoreChanged(score);
		}
	}

	public interface IRatingBarCallbacks {
		void scoreChanged(float score);
	}
}
