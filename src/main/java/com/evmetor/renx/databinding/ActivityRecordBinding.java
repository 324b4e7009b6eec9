/*
 * Gives typed access to the seven required views of the activity_record layout, including the
 * WaveformView from the home package. inflate builds the tree from the layout resource and hands
 * it to bind. bind resolves every child by id in a fixed order and constructs the binding only
 * when none is missing; otherwise it throws with the name of the first absent id.
 */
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
 * Binding for the activity_record layout: toolbar, waveform, timer, record and save buttons.
 */
public final class ActivityRecordBinding implements ViewBinding {
  /**
   * The view given to bind, after a LinearLayout cast; getRoot hands back this same instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final ImageButton btnRecord;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvDurationCs;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final WaveformView waveformView;

  private ActivityRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull ImageButton btnRecord, @NonNull Button btnSave, @NonNull TextView tvDuration,
      @NonNull TextView tvDurationCs, @NonNull TextView tvTitle, @NonNull WaveformView waveformView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRecord = btnRecord;
    this.btnSave = btnSave;
    this.tvDuration = tvDuration;
    this.tvDurationCs = tvDurationCs;
    this.tvTitle = tvTitle;
    this.waveformView = waveformView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the caller must place getRoot into a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens afterwards so that bind
    // always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_record;
      ImageButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_duration_cs;
      TextView tvDurationCs = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationCs == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.waveform_view;
      // The lookup is typed by the declared variable, so a view with this id but of another class
      // fails with a ClassCastException rather than being reported as missing.
      WaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // Only reached once all seven children were found.
      return new ActivityRecordBinding((LinearLayout) rootView, btnBack, btnRecord, btnSave,
          tvDuration, tvDurationCs, tvTitle, waveformView);
    }
    // The id kept from the failed lookup becomes a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
