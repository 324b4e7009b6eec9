/*
 * Exposes the seven required views of the activity_settings layout as final fields, including the
 * update, privacy and agreement rows, which are plain TextViews. The inflate overloads create the
 * tree and pass its root to bind. bind looks each child up by id and either returns a complete
 * binding or throws naming the first missing id. Callers therefore never receive a binding with a
 * null field.
 */
package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmetor.renx.R;

/**
 * Binding for the activity_settings layout: header, version line and the legal and update rows.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The layout's outer element, cast to LinearLayout in bind and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final TextView rowCheckUpdate;

  @NonNull
  public final TextView rowPrivacyPolicy;

  @NonNull
  public final TextView rowUserAgreement;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView tvVersionValue;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull LinearLayout layoutHeader, @NonNull TextView rowCheckUpdate,
      @NonNull TextView rowPrivacyPolicy, @NonNull TextView rowUserAgreement,
      @NonNull ScrollView scrollContent, @NonNull TextView tvVersionValue) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.layoutHeader = layoutHeader;
    this.rowCheckUpdate = rowCheckUpdate;
    this.rowPrivacyPolicy = rowPrivacyPolicy;
    this.rowUserAgreement = rowUserAgreement;
    this.scrollContent = scrollContent;
    this.tvVersionValue = tvVersionValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root; a requested attach is
    // done by the explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in field-name order, from btn_back through tv_version_value; the first null
      // ends the block, so later ids are not checked.
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.row_check_update;
      TextView rowCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (rowCheckUpdate == null) {
        break missingId;
      }

      id = R.id.row_privacy_policy;
      TextView rowPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.row_user_agreement;
      TextView rowUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (rowUserAgreement == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tv_version_value;
      TextView tvVersionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionValue == null) {
        break missingId;
      }

      // Every lookup succeeded at this point; a non-LinearLayout root would throw
      // ClassCastException on this cast.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, layoutHeader,
          rowCheckUpdate, rowPrivacyPolicy, rowUserAgreement, scrollContent, tvVersionValue);
    }
    // The missing view's id is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers either get a full binding or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
