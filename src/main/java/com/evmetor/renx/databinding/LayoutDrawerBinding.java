/*
 * Binds the tree inflated from layout_drawer and exposes ten children as typed fields: a profile
 * container with avatar and nickname, three FrameLayout buttons, two TextView buttons, a
 * chat-history RecyclerView and a TextView with the chat_history_empty id. inflate creates the
 * tree and bind looks up every child in a fixed order before calling the private constructor, so a
 * returned instance never holds a null view.
 */
package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmetor.renx.R;

public final class LayoutDrawerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAgentsMore;

  @NonNull
  public final FrameLayout btnNotification;

  @NonNull
  public final FrameLayout btnSettings;

  @NonNull
  public final FrameLayout btnTaskCenter;

  @NonNull
  public final TextView btnViewMore;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout layoutProfile;

  /**
   * Only the RecyclerView itself is bound here; no adapter or layout manager is set, and it shows
   * no rows until the caller supplies both.
   */
  @NonNull
  public final RecyclerView rvChatHistory;

  @NonNull
  public final TextView tvChatHistoryEmpty;

  @NonNull
  public final TextView tvNickname;

  /**
   * Parameters follow the fields' alphabetical order, which is also the order of bind's lookups.
   * The arguments are positional, so swapping two views of the same type, such as the three
   * FrameLayouts, would still compile.
   */
  private LayoutDrawerBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAgentsMore,
      @NonNull FrameLayout btnNotification, @NonNull FrameLayout btnSettings,
      @NonNull FrameLayout btnTaskCenter, @NonNull TextView btnViewMore,
      @NonNull ImageView ivAvatar, @NonNull LinearLayout layoutProfile,
      @NonNull RecyclerView rvChatHistory, @NonNull TextView tvChatHistoryEmpty,
      @NonNull TextView tvNickname) {
    this.rootView = rootView;
    this.btnAgentsMore = btnAgentsMore;
    this.btnNotification = btnNotification;
    this.btnSettings = btnSettings;
    this.btnTaskCenter = btnTaskCenter;
    this.btnViewMore = btnViewMore;
    this.ivAvatar = ivAvatar;
    this.layoutProfile = layoutProfile;
    this.rvChatHistory = rvChatHistory;
    this.tvChatHistoryEmpty = tvChatHistoryEmpty;
    this.tvNickname = tvNickname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params come only from the XML and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attaching is done separately so bind gets the
    // drawer's own root, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDrawerBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    // The ten lookups run in field order and the first null one ends the block. Example: if
    // btn_settings is absent, btn_agents_more and btn_notification are found, id stays at
    // R.id.btn_settings, and the exception names btn_settings even if later views are missing too.
    missingId: {
      id = R.id.btn_agents_more;
      TextView btnAgentsMore = ViewBindings.findChildViewById(rootView, id);
      if (btnAgentsMore == null) {
        break missingId;
      }

      id = R.id.btn_notification;
      FrameLayout btnNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      FrameLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_task_center;
      FrameLayout btnTaskCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnTaskCenter == null) {
        break missingId;
      }

      id = R.id.btn_view_more;
      TextView btnViewMore = ViewBindings.findChildViewById(rootView, id);
      if (btnViewMore == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.layout_profile;
      LinearLayout layoutProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfile == null) {
        break missingId;
      }

      id = R.id.rv_chat_history;
      RecyclerView rvChatHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvChatHistory == null) {
        break missingId;
      }

      id = R.id.tv_chat_history_empty;
      TextView tvChatHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvChatHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new LayoutDrawerBinding((LinearLayout) rootView, btnAgentsMore, btnNotification,
          btnSettings, btnTaskCenter, btnViewMore, ivAvatar, layoutProfile, rvChatHistory,
          tvChatHistoryEmpty, tvNickname);
    }
    // getResourceName turns the numeric id into its full resource name for the message. If the id
    // had no resource entry, this call would itself throw before the NullPointerException is
    // built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
