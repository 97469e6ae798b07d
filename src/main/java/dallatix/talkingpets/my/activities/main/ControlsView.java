/*
 * Custom layout that holds the record, play and share buttons, a pitch slider, head and teeth
 * switches and a row of mask views. The layout is inflated in the constructor, and onFinishInflate
 * wires the listeners and loads the masks. Recording and playing flags decide button contents,
 * which controls are enabled and which MainActivity call each toggle makes. Play, record and share
 * actions are logged to Firebase Analytics, with an extra premium event when the stored purchase
 * time is within ten minutes. Selecting a mask marks one MaskView selected and hands its mask to
 * the activity's render view.
 */
package dallatix.talkingpets.my.activities.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import analytics.Analytics;
import audio.engine.SoundEngine;
import constants.AnalyticsEvents;
import geometry.TextMetrics;
import mask.MaskItem;
import app.movie.MaskView;
import utils.AppPreferences;
import dallatix.talkingpets.my.R;
import dallatix.talkingpets.my.activities.premium.PremiumActivityNew;
import dallatix.talkingpets.my.activities.ui.TextAndImageButton;
import dallatix.talkingpets.my.render.RenderNativeCore;

public class ControlsView extends ConstraintLayout {

    /**
     * Set in onFinishInflate, so the logging methods must not run before inflation finishes.
     */
    public FirebaseAnalytics analytics;

    private SeekBar pitchSeekBar;
    private View recordingSymbol;

    public TextAndImageButton recordButton;
    public TextAndImageButton playButton;
    public TextAndImageButton shareButton;

    /**
     * Frame animation taken from the recording symbol's background; it is started and stopped
     * along with the record state.
     */
    private AnimationDrawable recordingAnimation;

    /**
     * Reused by measureText so that each measurement does not allocate new objects.
     */
    private Rect textBounds = new Rect();
    private Paint textPaint = new Paint();

    SwitchCompat headSwitch;
    SwitchCompat teethSwitch;

    /**
     * Shared analytics bundle, cleared before each event so that keys from one event do not carry
     * into the next.
     */
    Bundle eventParams = new Bundle();

    /**
     * These flags drive button contents and enabled states; only the toggle methods and reset
     * change them.
     */
    private boolean recording = false;
    private boolean playing = false;

    ViewGroup masksLayout;
    MaskView selectedMaskView;

    /**
     * Start times used to ignore a stop tap that comes within 1100 ms of starting.
     */
    long lastPlayTime;
    long lastRecordTime;

    /**
     * When false, tapping a premium mask opens the premium screen instead of selecting it; the
     * value is also passed to each new MaskView.
     */
    boolean unlocked = true;

    public ControlsView(Context context,
                        AttributeSet attrs) {

        // The layout is inflated into this view here, so its children exist when onFinishInflate
        // looks them up.
        super(context, attrs);

        inflateViews(context);
    }

    /**
     * Measures text in the play button's typeface at the given pixel size, padding the tight
     * bounds height by 20%. For example, bounds 30 px high give a height of 36.
     */
    private TextMetrics measureText(String text, float size) {
        textPaint.setTextSize(size);
        textPaint.setTypeface(playButton.getTypeface());
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return new TextMetrics(textBounds.width(), (float)(1.2 * textBounds.height()));
    }

    private void inflateViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.view_controls_old, this);
    }

    /**
     * Picks one text size that fits every button. Each label is measured at 10 px, with a 20 dp
     * horizontal margin reserved, and the smallest ratio of free space to measured size scales 10
     * px. For example, at density 2 a 120 px text area leaves 80 px; a label 40 px wide gives
     * ratio 2, so the size is 20 px if that ratio is the smallest. An empty array changes nothing.
     */
    static void fitButtonText(ControlsView button, TextAndImageButton[] buttons) {
        int m = (int)(button.getResources().getDisplayMetrics().density * 20);
        float ratio = Float.MAX_VALUE;

        for (TextAndImageButton b : buttons) {
            TextMetrics metrics = button.measureText(b.getText(), 10);

            int w = b.getTextWidth() - m;
            int h = b.getTextHeight();

            float horScale = (float)w / metrics.getWidth();
            float verScale = (float)h / metrics.getHeight();
            ratio = Math.min(ratio, Math.min(horScale, verScale));
        }

        float calcSize = ratio * 10;

        for (TextAndImageButton b : buttons) {
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, calcSize);
        }
    }

    /**
     * Shows a grey stop icon and label while playing, or a white play icon otherwise; animate is
     * passed through to the button.
     */
    private void updatePlayButton(boolean animate) {
        if (playing) {
            playButton.setContent(R.drawable.ic_stop,
                                  R.color.grey,
                                  R.color.grey,
                                  R.string.stop,
                                  animate);
        } else {
            playButton.setContent(R.drawable.ic_play,
                                  R.color.colorWhite,
                                  R.color.colorWhite,
                                  R.string.play,
                                  animate);
        }
    }

    /**
     * Also shows the recording symbol and runs its frame animation only while recording.
     */
    private void updateRecordButton(boolean animate) {
        recordingSymbol.setVisibility(recording ? View.VISIBLE : View.GONE);

        if (recording) {
            recordButton.setContent(R.drawable.ic_stop,
                                    R.color.grey,
                                    R.color.grey,
                                    R.string.stop,
                                    animate);

            recordingAnimation.start();
        } else {
            recordButton.setContent(R.drawable.ic_record,
                                    R.color.colorWhite,
                                    R.color.btn_record,
                                    R.string.record,
                                    animate);

            recordingAnimation.stop();
        }
    }

    private void updateShareButton() {
        shareButton.setContent(R.drawable.ic_share,
                               R.color.colorWhite,
                               R.color.colorWhite,
                               R.string.save,
                               false);
    }

    /**
     * Returns both flags to idle and re-enables every control, including the mask views, before
     * animating the buttons back.
     */
    public final void reset() {
        recording = false;
        playing = false;

        setEnabled(true);
        updateRecordButton(true);
        updatePlayButton(true);
    }

    /**
     * Each mask view routes its clicks through setSelectedMaskItemView, which may open the premium
     * screen instead of selecting the mask.
     */
    protected MaskView createMaskView(final MaskItem mask) {
        final MaskView maskView = new MaskView(getContext(), mask, this.unlocked);

        maskView.setOnClickListener(v -> setSelectedMaskItemView(maskView));

        return maskView;
    }

    /**
     * Rebuilds the mask row from the render core's list and selects the first mask. An empty list
     * leaves nothing selected, and a locked premium first mask opens the premium screen.
     */
    protected void loadMasks() {
        masksLayout = findViewById(R.id.masksLayout);
        masksLayout.removeAllViews();

        List<MaskItem> masks = RenderNativeCore.getInstance().getMasks();

        for (MaskItem maskItem : masks) {
            masksLayout.addView(createMaskView(maskItem));
        }

        if (masks.size() > 0) {
            setSelectedMaskItemView((MaskView) masksLayout.getChildAt(0));
        }
    }

    /**
     * Needs a selected mask view, because its name goes into the event. The premium event fires
     * only within 600000 ms (ten minutes) of the stored purchase time, on either side, since the
     * difference is taken as an absolute value.
     */
    public void logPlay() {
        eventParams.clear();
        eventParams.putString("item_name", "PlayButton");
        eventParams.putString("coupon", selectedMaskView.getMask().getName());

        this.analytics.logEvent(AnalyticsEvents.SELECT_CONTENT, eventParams);

        if (Math.abs(System.currentTimeMillis() - AppPreferences.getInstance(getContext()).getPurchaseTime()) < 600000L) {
            this.analytics.logEvent(AnalyticsEvents.PREMIUM_MASK_USED, new Bundle());
        }

    }

    /**
     * Assumes the context is MainActivity; any other context makes this cast throw.
     */
    protected void applyMask(MaskItem mask) {
        ((MainActivity) getContext()).petRenderView.setMask(mask);
    }


    /**
     * While playing, a tap pauses only if more than 1100 ms have passed since playback began, so a
     * tap 800 ms in is ignored. Otherwise the tap logs the event, switches to playing, records the
     * time and asks MainActivity to start playback.
     */
    public final void togglePlay() {
        if (playing) {
            // already playing
            if(Math.abs(lastPlayTime - System.currentTimeMillis()) > 1100){
                ((MainActivity)getContext()).pauseAudio();
            }
        } else {
            logPlay();
            togglePlayback();

            if(playing) {
                lastPlayTime = System.currentTimeMillis();
            }
            ((MainActivity)getContext()).startPlayback();
        }
    }

    /**
     * Flips playing and disables record and share during playback. The new state also decides
     * whether the button animates, so stopping switches the button without animation.
     */
    public final void togglePlayback() {
        playing = !playing;

        updatePlayButton(playing);

        if (playing) {
            recordButton.setEnabled(false);
            shareButton.setEnabled(false);
        } else {
            recordButton.setEnabled(true);
            shareButton.setEnabled(true);
        }
    }

    /**
     * Starting records the time, disables play, share and the pitch slider, and calls startAudio.
     * A stop tap within 1100 ms of starting is ignored; a later one re-enables those controls and
     * calls stopSession.
     */
    public final void toggleRecord() {
        if (recording){
            // already recording
            if(Math.abs(lastRecordTime - System.currentTimeMillis()) > 1100){
                playButton.setEnabled(true);
                shareButton.setEnabled(true);
                recording = !recording;
                pitchSeekBar.setEnabled(true);
                updateRecordButton(recording);
                ((MainActivity)getContext()).stopSession();
            }

        } else  {
            eventParams.clear();
            eventParams.putString("item_name", "recordButton");
            this.analytics.logEvent(AnalyticsEvents.SELECT_CONTENT, eventParams);

            if (Math.abs(System.currentTimeMillis() - AppPreferences.getInstance(getContext()).getPurchaseTime()) < 600000L) {
                this.analytics.logEvent(AnalyticsEvents.PREMIUM_VOICE_USED, new Bundle());
            }

            recording = !recording;
            updateRecordButton(recording);
            playButton.setEnabled(false);
            shareButton.setEnabled(false);
            pitchSeekBar.setEnabled(false);

            lastRecordTime = System.currentTimeMillis();

            ((MainActivity)getContext()).startAudio();
        }
    }

    /**
     * The MainActivity that starts recording comes from the controller passed in. The premium
     * event uses the same ten-minute window as play and record.
     */
    public void onShareClicked(ControlsView ctl) {
        eventParams.clear();
        eventParams.putString("item_name", "shareButton");
        this.analytics.logEvent(AnalyticsEvents.SELECT_CONTENT, eventParams);

        if (Math.abs(System.currentTimeMillis() - AppPreferences.getInstance(getContext()).getPurchaseTime()) < 600000L) {
            this.analytics.logEvent(AnalyticsEvents.PREMIUM_VIDEO_SHARE_USED, new Bundle());
        }

        ((MainActivity)ctl.getContext()).startRecording();
    }

    /**
     * Does nothing when not playing, so it can be called at any time.
     */
    public final void stopPlayback() {
        if (playing) {
            togglePlayback();
        }
    }

    /**
     * Returns the raw slider progress in the range 0 to 100, not a gain.
     */
    public final double getPitchLevel() {
        return pitchSeekBar.getProgress();
    }

    /**
     * Children can be looked up only from this point. loadMasks comes last and assigns
     * masksLayout, which setEnabled relies on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        analytics = FirebaseAnalytics.getInstance(getContext());

        TextView lowTextView = findViewById(R.id.low_text_view);
        TextView toneTextView = findViewById(R.id.tone_text_view);
        TextView highTextView = findViewById(R.id.high_text_view);

        recordButton = findViewById(R.id.record_button);
        playButton = findViewById(R.id.play_button);
        shareButton = findViewById(R.id.share_button);
        pitchSeekBar = findViewById(R.id.pitch_seek_bar);
        headSwitch = findViewById(R.id.switch_head);
        teethSwitch = findViewById(R.id.switch_teeth);

        recordingSymbol = findViewById(R.id.recording_symbol_image_view);

        // The recording symbol's background must be an AnimationDrawable, or this cast throws.
        recordingAnimation = (AnimationDrawable)recordingSymbol.getBackground();

        // The slider spans 0 to 100 and starts in the middle, at 50.
        pitchSeekBar.setMax(100);
        pitchSeekBar.setProgress(50);

        pitchSeekBar.setOnSeekBarChangeListener(new ControlsSeekListener(this));
        recordButton.setOnClickListener(new ControlsStopListener(this));
        playButton.setOnClickListener(new ControlsPlayListener(this));
        shareButton.setOnClickListener(new ControlsViewClickListener(this));
        headSwitch.setOnCheckedChangeListener(new ControlsCheckedListener(this));
        teethSwitch.setOnCheckedChangeListener(new ControlsCheckedChangeListener(this));

        getViewTreeObserver().addOnGlobalLayoutListener(new ControlsLayoutListener(this));

        updateRecordButton(false);
        updatePlayButton(false);
        updateShareButton();
        loadMasks();
    }

    /**
     * Also applies the state to every child control and each mask view. It needs onFinishInflate
     * to have run first, since the buttons and masksLayout are null until then.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        recordButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
        pitchSeekBar.setEnabled(enabled);
        headSwitch.setEnabled(enabled);
        teethSwitch.setEnabled(enabled);

        for (int i = 0; i < masksLayout.getChildCount(); ++i) {
            View v = masksLayout.getChildAt(i);
            v.setEnabled(enabled);
        }
    }

    /**
     * Clamps the level to the range 0 to 2 before converting it to a slider percentage; for
     * example, 3.5 becomes 2 and -1 becomes 0.
     */
    public final void setPitchLevel(double level) {
        if (level < 0) {
            level = 0;
        }
        if (level > 2) {
            level = 2;
        }

        pitchSeekBar.setProgress((int)SoundEngine.gainToPercent(level));
    }

    /**
     * A locked premium mask is not selected: a buy event is logged and the premium screen opens,
     * tagged as coming from masks. Otherwise the previous view is deselected, the new view is
     * selected and its mask is applied to the renderer.
     */
    public void setSelectedMaskItemView(MaskView selectedMaskView) {
        if (!unlocked && selectedMaskView.getMask().isPremium()) {
            eventParams.clear();
            this.analytics.logEvent(AnalyticsEvents.BUY_PREMIUM_ENABLE, eventParams);
            Intent activity = new Intent(getContext(), PremiumActivityNew.class);
            activity.putExtra("FROM", "masks");
            getContext().startActivity(activity);
            return;
        }

        Analytics.getInstance(getContext()).logEvent(AnalyticsEvents.MASK_SELECTED, "mask_name", selectedMaskView.getMask().getName());
        if (this.selectedMaskView != null){
            this.selectedMaskView.setSelected(false);
        }
        this.selectedMaskView = selectedMaskView;
        selectedMaskView.setSelected(true);
        applyMask(this.selectedMaskView.getMask());
    }

    /**
     * Inflates the same layout as the two-argument constructor, for callers that pass a default
     * style attribute.
     */
    public ControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateViews(context);
    }
}
