/*
 * Gives typed access to the play button and two text views of one inflated voice-message chat row.
 * Both inflate overloads end in bind, which looks up each child once and then either returns an
 * instance with every field set or throws, so no field is null after construction.
 */
package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmetor.renx.R;

public final class ItemChatUserVoiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvSummary;

  private ItemChatUserVoiceBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnPlay,
      @NonNull TextView tvDuration, @NonNull TextView tvSummary) {
    this.rootView = rootView;
    this.btnPlay = btnPlay;
    this.tvDuration = tvDuration;
    this.tvSummary = tvSummary;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatUserVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatUserVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and attaching waits for the next step. Passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_chat_user_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatUserVoiceBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    // The lookups run btn_play, tv_duration, tv_summary in turn, so only the first absent view is
    // named: a row lacking tv_duration reports that id even if tv_summary is also absent.
    missingId: {
      id = R.id.btn_play;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ItemChatUserVoiceBinding((FrameLayout) rootView, btnPlay, tvDuration, tvSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
