/*
 * Holds typed references to the views of the activity_profile layout, so callers use fields
 * instead of looking views up by id. Both inflate methods build the view tree and pass it to bind.
 * bind looks up the ten required children one by one. It builds the binding only when it finds all
 * of them; otherwise it throws with the name of the first id it could not find. Each field is set
 * once in the constructor, so a binding stays tied to the tree it was built from.
 */
package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmetor.renx.R;

/**
 * Binding for the activity_profile layout: header, avatar, nickname and phone rows, and the logout
 * footer.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * The root of the inflated tree, returned by getRoot; bind casts the view it receives to
   * LinearLayout, so the layout's outer element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final FrameLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final LinearLayout rowAvatar;

  @NonNull
  public final LinearLayout rowNickname;

  @NonNull
  public final ScrollView scrollContent;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPhone;

  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull Button btnLogout, @NonNull ImageView ivAvatar, @NonNull FrameLayout layoutFooter,
      @NonNull LinearLayout layoutHeader, @NonNull LinearLayout rowAvatar,
      @NonNull LinearLayout rowNickname, @NonNull ScrollView scrollContent,
      @NonNull TextView tvNickname, @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLogout = btnLogout;
    this.ivAvatar = ivAvatar;
    this.layoutFooter = layoutFooter;
    this.layoutHeader = layoutHeader;
    this.rowAvatar = rowAvatar;
    this.rowNickname = rowNickname;
    this.scrollContent = scrollContent;
    this.tvNickname = tvNickname;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent and isn't
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root; with true it would return the
    // parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Children are checked in a fixed order from btn_back to tv_phone; if several are missing,
      // only the first in this order is reported.
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layout_footer;
      FrameLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layout_header;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.row_avatar;
      LinearLayout rowAvatar = ViewBindings.findChildViewById(rootView, id);
      if (rowAvatar == null) {
        break missingId;
      }

      id = R.id.row_nickname;
      LinearLayout rowNickname = ViewBindings.findChildViewById(rootView, id);
      if (rowNickname == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      ScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; a root that isn't a LinearLayout fails here
      // with a ClassCastException instead.
      return new ActivityProfileBinding((LinearLayout) rootView, btnBack, btnLogout, ivAvatar,
          layoutFooter, layoutHeader, rowAvatar, rowNickname, scrollContent, tvNickname, tvPhone);
    }
    // id still holds the value from the failed step, and getResourceName turns it into a readable
    // name ending in the id, such as id/row_nickname.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
