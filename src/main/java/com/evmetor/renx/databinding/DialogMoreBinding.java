/*
 * Binds the two entries of the dialog_more layout: record and upload audio. inflate builds the
 * tree and calls bind. bind finds both entries by id or throws with the first missing one's name.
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

/**
 * Binding for the dialog_more layout: record and upload-audio entries.
 */
public final class DialogMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so the exposed entry is the whole container, not a Button.
   */
  @NonNull
  public final LinearLayout btnRecordEntry;

  @NonNull
  public final LinearLayout btnUploadAudio;

  private DialogMoreBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnRecordEntry,
      @NonNull LinearLayout btnUploadAudio) {
    this.rootView = rootView;
    this.btnRecordEntry = btnRecordEntry;
    this.btnUploadAudio = btnUploadAudio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below when requested.
    View root = inflater.inflate(R.layout.dialog_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMoreBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in the order record entry, then upload audio; a null ends the block with its
      // id kept.
      id = R.id.btn_record_entry;
      LinearLayout btnRecordEntry = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordEntry == null) {
        break missingId;
      }

      id = R.id.btn_upload_audio;
      LinearLayout btnUploadAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadAudio == null) {
        break missingId;
      }

      // Both entries were found.
      return new DialogMoreBinding((LinearLayout) rootView, btnRecordEntry, btnUploadAudio);
    }
    // The kept id becomes a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
