package com.evmetor.renx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.evmetor.renx.R;

/**
 * Binding for the activity_login layout: phone and code inputs, agreement checkbox and text, send-
 * code and login buttons.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnSendCode;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextInputLayout tilCode;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextView tvAgreement;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView btnBack,
      @NonNull Button btnLogin, @NonNull Button btnSendCode, @NonNull CheckBox cbAgreement,
      @NonNull TextInputEditText etCode, @NonNull TextInputEditText etPhone,
      @NonNull TextInputLayout tilCode, @NonNull TextInputLayout tilPhone,
      @NonNull TextView tvAgreement) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLogin = btnLogin;
    this.btnSendCode = btnSendCode;
    this.cbAgreement = cbAgreement;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.tilCode = tilCode;
    this.tilPhone = tilPhone;
    this.tvAgreement = tvAgreement;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      Button btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.et_code;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.til_code;
      TextInputLayout tilCode = ViewBindings.findChildViewById(rootView, id);
      if (tilCode == null) {
        break missingId;
      }

      id = R.id.til_phone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ScrollView) rootView, btnBack, btnLogin, btnSendCode,
          cbAgreement, etCode, etPhone, tilCode, tilPhone, tvAgreement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
