/*
 * Shows a one-time promotional dialog built from a JSON payload, with a title, message, action
 * button and either a Picasso-loaded image or a streaming video. The payload and the last video
 * position live in Prefs under "push_dialog_content" and "videoTime". The button, the close icon
 * and a backdrop tap all write "{}" back, the same value showFromJson treats as nothing to show.
 * The host drives playback from outside through pauseVideo, saveVideoPosition and resumeVideo,
 * which act only after showFromJson has chosen the video branch. Video position is stored as a
 * whole percentage of the duration and restored by a delayed seek once the player is prepared.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;

public class PushDialog {

	private Activity activity;
	private Callback callback;
	/**
	 * Package-private; set by showFromJson and reset to null by dismissDialog, so a second
	 * dismissDialog call leaves the window alone.
	 */
	Dialog dialog = null;
	private String title = "";

	/**
	 * True only while the shown dialog uses the video branch; pause, resume, save and the progress
	 * wheel all check it, so they do nothing for image or text-only dialogs.
	 */
	private boolean videoActive = false;
	private ProgressWheel progressWheel;

	private RelativeLayout videoWrapper;
    /**
     * Set by pauseVideo and read by the seek-complete listener, which then pauses instead of
     * starting playback and clears the flag.
     */
    private boolean pausePending = false;

    private Runnable positionUpdater;
    private ScheduledExecutorService scheduler;


    public PushDialog(Activity activity, Callback callback){
		this.activity = activity;
		this.callback = callback;
	}

	public interface Callback{
		void onButtonClick(int deepindex, String url, int restaurantId);
	}

    /**
     * The wheel is hidden again by the seek-complete listener.
     */
    private void showProgressWheel(){
        if(progressWheel != null && videoActive) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Passing true also resets the stored payload to "{}" and the saved percentage to 0; false
     * keeps both.
     */
    public void dismissDialog(boolean clearPrefs){
        if(clearPrefs) {
            Prefs.with(activity).save("push_dialog_content", "{}");
            Prefs.with(activity).save("videoTime", 0);
        }
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void pauseVideo(){
		if(videoView != null && videoActive){
            videoView.pause();
            pausePending = true;
		}
	}

    /**
     * Duration in milliseconds; stays 0 until the delayed task in the prepared listener reads it,
     * and it is the divisor in saveVideoPosition.
     */
    int videoDuration;

    public void saveVideoPosition(){
        // videoDuration is known once the video is prepared
        if(videoView != null && videoActive && videoDuration > 0){
            // Stores a whole percentage: at 30000 ms of a 120000 ms video, 30000*100/120000 saves
            // 25.
            Prefs.with(activity).save("videoTime", ((videoView.getCurrentPosition()*100)/videoDuration));
        }
    }

	/**
	 * Reloads the saved percentage into savedPosition, which the delayed seek in the prepared
	 * listener turns back into milliseconds, then shows the wheel and restarts playback.
	 */
	public void resumeVideo(){
		if(this.progressWheel != null && videoActive){
            savedPosition = Prefs.with(activity).getInt("videoTime", 0);
            showProgressWheel();
            videoView.start();
		}
	}

	VideoView videoView;

    /**
     * A percentage from 0 to 100 read from "videoTime".
     */
    int savedPosition = 0;

	/**
	 * Returns this whether or not a dialog was shown; any parse or layout failure is printed and
	 * swallowed by the outer catch.
	 */
	public PushDialog showFromJson(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Nothing is shown when the payload is "{}" or "show_dialog" is anything but 1; the
			// title defaults to the app name, the button text to the OK string and both ids to -1.
			if(!json.equalsIgnoreCase("{}") && jsonObject.optInt("show_dialog", 0) == 1){
				title = jsonObject.optString("title", activity.getResources().getString(R.string.app_name));
				String message = jsonObject.optString("message", "");
				final int deepindex = jsonObject.optInt("deepindex", -1);
				final int restaurantId = jsonObject.optInt("restaurant_id", -1);
				String pictureUrl = jsonObject.optString("picture", "");
				// "image" is read only when "picture" is absent or empty.
				if("".equalsIgnoreCase(pictureUrl)){
					pictureUrl = jsonObject.optString("image", "");
				}
				String buttonText = jsonObject.optString("button_text", activity.getString(R.string.ok));

				final String url = jsonObject.optString("url", "");
				String videoUrl=jsonObject.optString("video", "");

                dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
				dialog.setContentView(R.layout.dialog_push);

				RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.relative);
				new ASSL(activity, rl, 1134, 720, false);
				dialog.getWindow().getAttributes().dimAmount = 0.6f;
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// Back presses and touches outside the window cannot close it; only the button,
				// the close icon, a backdrop tap or dismissDialog do.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				LinearLayout linearLayoutInner = (LinearLayout) dialog.findViewById(R.id.linearLayoutInner);

				ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);

				videoWrapper = (RelativeLayout) dialog.findViewById(R.id.rlSimpleVideoView);
				videoView = (VideoView) dialog.findViewById(R.id.simpleVideoView);
				progressWheel = (ProgressWheel) dialog.findViewById(R.id.progressWheel);
				progressWheel.setVisibility(View.GONE);

				TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
				textViewTitle.setTypeface(Fonts.regular(activity), Typeface.BOLD);

				TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
				textViewMessage.setTypeface(Fonts.regular(activity));

				Button button = (Button) dialog.findViewById(R.id.button);
				button.setTypeface(Fonts.regular(activity));

				ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageViewClose);

				textViewTitle.setText(title);
				textViewMessage.setText(message);
				button.setText(buttonText);


				// Media setup has its own catch, so a failure here still leaves the buttons wired
				// and the dialog shown.
				try {
					// When "picture" passes isImageUrl the image wins even if "video" is also set;
					// video is used only when "video" or "picture" passes isVideoUrl, otherwise
					// both media views are hidden.
					if(!"".equalsIgnoreCase(pictureUrl) && Utils.isImageUrl(pictureUrl)) {
                        videoWrapper.setVisibility(View.GONE);
						Picasso.with(activity).load(pictureUrl)
								.placeholder(R.drawable.ic_notification_placeholder)
								.error(R.drawable.ic_notification_placeholder)
								.into(imageView);
                        videoActive = false;
					}else if((!"".equalsIgnoreCase(videoUrl) && Utils.isVideoUrl(videoUrl)) || (!"".equalsIgnoreCase(pictureUrl) && Utils.isVideoUrl(pictureUrl))){
						videoWrapper.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
                        videoView.setSecure(true);
                        // An empty "video" means the video URL came from "picture".
                        videoView.setVideoPath(videoUrl.isEmpty() ? pictureUrl : videoUrl);
                        progressWheel.setVisibility(View.VISIBLE);
                        videoActive = true;
                        final MediaController mediaController = new MediaController(new ContextThemeWrapper(activity, R.style.MediaController), false);
                        mediaController.setAnchorView(videoView);
                        videoView.setMediaController(mediaController);
						videoView.requestFocus();
						videoView.start();
                        positionUpdater = new Runnable() {
                            @Override
                            public void run() {
                                // no duration before the video is loaded
                                int position = videoView.getDuration() > 0 ? ((videoView.getCurrentPosition() * 100) / videoView.getDuration()) : 0;
                            }
                        };
                        // One background thread; the first run comes after 3000 ms, then 1000 ms
                        // after each run ends, and each run posts positionUpdater so the VideoView
                        // is read on its UI thread.
                        scheduler = Executors.newScheduledThreadPool(1);
                        scheduler.scheduleWithFixedDelay(() -> {

                               videoView.post(positionUpdater);
                        }, 3000, 1000, TimeUnit.MILLISECONDS);
                        // the timer ends with the dialog, however it is closed
                        dialog.setOnDismissListener(d -> scheduler.shutdownNow());
                        videoView.setOnPreparedListener(mediaPlayer -> {
                            // seek to the saved percentage once the duration is known
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoDuration = videoView.getDuration();
                                    // Restores the saved share: 40 percent of a 120000 ms video
                                    // seeks to 48000 ms; 0 seeks to the start.
                                    videoView.seekTo(savedPosition * videoDuration / 100);
                                }
                            }, 400);
                            ((LinearLayout) mediaController.getChildAt(0)).setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                            // On each size change the controller is detached from its current
                            // parent, re-added inside videoViewWrapper and made visible.
                            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                                @Override
                                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                                    ((ViewGroup) mediaController.getParent()).removeView(mediaController);
                                    FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.videoViewWrapper);
                                    frameLayout.addView(mediaController);
                                    mediaController.setVisibility(View.VISIBLE);
                                }
                            });
                            // Runs after every seek, including the restore, the rewind on
                            // completion and user seeks from the controller; it zeroes "videoTime"
                            // so the restored position is used once, hides the wheel, then plays
                            // or stays paused if pauseVideo ran.
                            mediaPlayer.setOnSeekCompleteListener(player -> {
                                Prefs.with(activity).save("videoTime",0);
                                progressWheel.setVisibility(View.GONE);
                                if(pausePending){
                                    player.pause();
                                    pausePending = false;
                                }else{
                                    player.start();
                                }
                            });

                        });
						// The rewind triggers the seek-complete listener, which starts playback
						// again unless a pause is pending.
						videoView.setOnCompletionListener(mp -> {
                            videoView.seekTo(0);
                        });
					}
					else{
						videoActive = false;
						imageView.setVisibility(View.GONE);
						videoWrapper.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Clears the stored payload before passing deepindex, url and restaurantId to the
				// callback, then dismisses, which also stops the scheduler in the video case.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Prefs.with(activity).save("push_dialog_content", "{}");
						callback.onButtonClick(deepindex, url, restaurantId);
						dialog.dismiss();
					}
				});

				// Shared by the close icon and the backdrop: clears the payload and dismisses
				// without calling the callback.
				View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Prefs.with(activity).save("push_dialog_content", "{}");
						dialog.dismiss();
                    }
				};

				imageViewClose.setOnClickListener(cancelListener);

				rl.setOnClickListener(cancelListener);

				// Consumes taps on the card so they do not fall through to the backdrop's cancel
				// listener.
				linearLayoutInner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Do nothing
					}
				});

				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}


}
