/*
 * Binds the item inflated from item_home_intro and exposes its two LinearLayout children,
 * btn_intro_record and btn_intro_upload_audio, as typed fields. inflate creates the views and bind
 * finds each required child, then either builds the instance or throws naming the first missing
 * id.
 */
package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmetor.renx.R;

public final class ItemHomeIntroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnIntroRecord;

  @NonNull
  public final LinearLayout btnIntroUploadAudio;

  private ItemHomeIntroBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnIntroRecord,
      @NonNull LinearLayout btnIntroUploadAudio) {
    this.rootView = rootView;
    this.btnIntroRecord = btnIntroRecord;
    this.btnIntroUploadAudio = btnIntroUploadAudio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false passed here the inflater returns the item's own root, which is what bind needs.
    // Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_home_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeIntroBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    // btn_intro_record is looked up first, so a layout missing only btn_intro_upload_audio passes
    // that check and throws at the second lookup with that id.
    missingId: {
      id = R.id.btn_intro_record;
      LinearLayout btnIntroRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnIntroRecord == null) {
        break missingId;
      }

      id = R.id.btn_intro_upload_audio;
      LinearLayout btnIntroUploadAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnIntroUploadAudio == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root has another type throws
      // ClassCastException instead of binding.
      return new ItemHomeIntroBinding((LinearLayout) rootView, btnIntroRecord, btnIntroUploadAudio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
