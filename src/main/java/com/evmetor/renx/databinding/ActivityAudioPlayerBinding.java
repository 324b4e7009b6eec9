package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmetor.renx.home.WaveformView;

import com.evmetor.renx.R;

/**
 * Binding for the activity_audio_player layout: toolbar, date and duration, waveform, playback
 * controls and summary card.
 */
public final class ActivityAudioPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnForward;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final Button btnRewind;

  @NonNull
  public final Button btnSpeed;

  @NonNull
  public final LinearLayout layoutSummaryCard;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvRecordDate;

  @NonNull
  public final TextView tvRecordDuration;

  @NonNull
  public final WaveformView waveformView;

  private ActivityAudioPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull Button btnForward, @NonNull ImageButton btnPlayPause, @NonNull Button btnRewind,
      @NonNull Button btnSpeed, @NonNull LinearLayout layoutSummaryCard,
      @NonNull TextView tvCurrentTime, @NonNull TextView tvRecordDate,
      @NonNull TextView tvRecordDuration, @NonNull WaveformView waveformView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.btnSpeed = btnSpeed;
    this.layoutSummaryCard = layoutSummaryCard;
    this.tvCurrentTime = tvCurrentTime;
    this.tvRecordDate = tvRecordDate;
    this.tvRecordDuration = tvRecordDuration;
    this.waveformView = waveformView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAudioPlayerBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      Button btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      Button btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      Button btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.layout_summary_card;
      LinearLayout layoutSummaryCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutSummaryCard == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_record_date;
      TextView tvRecordDate = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordDate == null) {
        break missingId;
      }

      id = R.id.tv_record_duration;
      TextView tvRecordDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordDuration == null) {
        break missingId;
      }

      id = R.id.waveform_view;
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      return new ActivityAudioPlayerBinding((LinearLayout) rootView, btnBack, btnForward,
          btnPlayPause, btnRewind, btnSpeed, layoutSummaryCard, tvCurrentTime, tvRecordDate,
          tvRecordDuration, waveformView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
