package com.evmetor.renx;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int color_background = 0x7f05002f;

    public static int color_error = 0x7f050030;

    public static int color_on_background = 0x7f050031;

    public static int color_on_error = 0x7f050032;

    public static int color_on_primary = 0x7f050033;

    public static int color_on_secondary = 0x7f050034;

    public static int color_on_surface = 0x7f050035;

    public static int color_primary = 0x7f050036;

    public static int color_primary_variant = 0x7f050037;

    public static int color_secondary = 0x7f050038;

    public static int color_secondary_dark = 0x7f050039;

    public static int color_secondary_variant = 0x7f05003a;

    public static int color_surface = 0x7f05003b;

    public static int input_stroke = 0x7f05006c;

    public static int palette_bg_gray = 0x7f0503a8;

    public static int palette_btn_dark = 0x7f0503ad;

    public static int palette_btn_dark_pressed = 0x7f0503ae;

    public static int palette_danger_text = 0x7f0503b0;

    public static int palette_divider = 0x7f0503b1;

    public static int palette_purple_100 = 0x7f0503b5;

    public static int palette_purple_500 = 0x7f0503b6;

    public static int palette_purple_700 = 0x7f0503b7;

    public static int palette_red = 0x7f0503b8;

    public static int palette_success = 0x7f0503bc;

    public static int palette_surface_white = 0x7f0503bd;

    public static int palette_tab_inactive_bg = 0x7f0503c0;

    public static int palette_text_hint = 0x7f0503c2;

    public static int palette_text_primary = 0x7f0503c4;

    public static int palette_text_secondary = 0x7f0503c5;

    public static int palette_toolbar_bg = 0x7f0503c6;

    public static int palette_warning = 0x7f0503c7;

    public static int palette_white = 0x7f0503c8;
  }

  public static final class dimen {
    private dimen() {}

    public static int height_tab = 0x7f06009b;

    public static int height_toolbar = 0x7f06009c;

    public static int login_code_input_end_padding = 0x7f0600a7;

    public static int radius_medium = 0x7f060409;

    public static int screen_padding_h = 0x7f06040c;

    public static int spacing_lg = 0x7f06040e;

    public static int spacing_md = 0x7f06040f;

    public static int spacing_sm = 0x7f060410;

    public static int spacing_xl = 0x7f060411;

    public static int spacing_xs = 0x7f060412;

    public static int spacing_xxl = 0x7f060413;

    public static int spacing_xxs = 0x7f060414;

    public static int text_caption = 0x7f060418;

    public static int touch_target_min = 0x7f060427;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_action_outline = 0x7f07007a;

    public static int bg_action_primary = 0x7f07007b;

    public static int bg_avatar_circle = 0x7f07007c;

    public static int bg_bottom_sheet_panel = 0x7f07007d;

    public static int bg_bubble_ai = 0x7f07007e;

    public static int bg_bubble_user = 0x7f07007f;

    public static int bg_chat_input_box = 0x7f070080;

    public static int bg_chat_input_box_active = 0x7f070081;

    public static int bg_chat_input_box_cancel = 0x7f070082;

    public static int bg_glass_card = 0x7f070083;

    public static int bg_history_item = 0x7f070086;

    public static int bg_intro_card = 0x7f070087;

    public static int bg_loading_bar_primary = 0x7f070088;

    public static int bg_loading_bar_secondary = 0x7f070089;

    public static int bg_loading_bar_tertiary = 0x7f07008a;

    public static int bg_loading_ring = 0x7f07008b;

    public static int bg_logo_chip = 0x7f07008c;

    public static int bg_main_input_panel = 0x7f07008d;

    public static int bg_profile_avatar_ring = 0x7f07008e;

    public static int bg_profile_header_avatar = 0x7f07008f;

    public static int bg_profile_home_indicator = 0x7f070090;

    public static int bg_profile_logout = 0x7f070091;

    public static int bg_profile_status_chip = 0x7f070092;

    public static int bg_summary_card = 0x7f070093;

    public static int bg_tool_card = 0x7f070094;

    public static int bg_tool_icon_circle = 0x7f070095;

    public static int bg_toolbar_chip = 0x7f070096;

    public static int bg_voice_bubble = 0x7f070097;

    public static int bg_voice_summary_card = 0x7f070098;

    public static int ic_add_circle = 0x7f0700a6;

    public static int ic_add_plus = 0x7f0700a7;

    public static int ic_app_icon = 0x7f0700a8;

    public static int ic_arrow_back = 0x7f0700a9;

    public static int ic_arrow_forward_small = 0x7f0700ab;

    public static int ic_calendar = 0x7f0700ac;

    public static int ic_content_cut = 0x7f0700b5;

    public static int ic_default_avatar = 0x7f0700b6;

    public static int ic_forward_10 = 0x7f0700b9;

    public static int ic_gift = 0x7f0700ba;

    public static int ic_keyboard = 0x7f0700bb;

    public static int ic_launcher_background = 0x7f0700bd;

    public static int ic_launcher_foreground = 0x7f0700be;

    public static int ic_menu = 0x7f0700c2;

    public static int ic_mic = 0x7f0700c3;

    public static int ic_more_horiz = 0x7f0700c4;

    public static int ic_notification = 0x7f0700ca;

    public static int ic_pause_circle = 0x7f0700cb;

    public static int ic_phone = 0x7f0700cc;

    public static int ic_play_arrow = 0x7f0700cd;

    public static int ic_play_circle = 0x7f0700ce;

    public static int ic_record_btn_bg = 0x7f0700cf;

    public static int ic_record_pause = 0x7f0700d0;

    public static int ic_record_start = 0x7f0700d1;

    public static int ic_replay_10 = 0x7f0700d2;

    public static int ic_send = 0x7f0700d4;

    public static int ic_timer = 0x7f0700d5;
  }

  public static final class id {
    private id() {}

    public static int btn_action = 0x7f080066;

    public static int btn_agents_more = 0x7f080067;

    public static int btn_back = 0x7f080068;

    public static int btn_camera = 0x7f080069;

    public static int btn_cancel = 0x7f08006a;

    public static int btn_forward = 0x7f08006b;

    public static int btn_gallery = 0x7f08006c;

    public static int btn_intro_record = 0x7f08006d;

    public static int btn_intro_upload_audio = 0x7f08006e;

    public static int btn_login = 0x7f08006f;

    public static int btn_logout = 0x7f080070;

    public static int btn_menu = 0x7f080071;

    public static int btn_notification = 0x7f080072;

    public static int btn_play = 0x7f080073;

    public static int btn_play_pause = 0x7f080074;

    public static int btn_record = 0x7f080075;

    public static int btn_record_entry = 0x7f080076;

    public static int btn_rewind = 0x7f080077;

    public static int btn_save = 0x7f080078;

    public static int btn_send_code = 0x7f080079;

    public static int btn_settings = 0x7f08007a;

    public static int btn_speed = 0x7f08007b;

    public static int btn_task_center = 0x7f08007c;

    public static int btn_trim = 0x7f08007d;

    public static int btn_upload_audio = 0x7f08007e;

    public static int btn_view_more = 0x7f08007f;

    public static int cb_agreement = 0x7f080084;

    public static int drawer_container = 0x7f0800c2;

    public static int drawer_layout = 0x7f0800c3;

    public static int et_code = 0x7f0800d4;

    public static int et_input = 0x7f0800d5;

    public static int et_nickname = 0x7f0800d6;

    public static int et_phone = 0x7f0800d7;

    public static int ivLogo = 0x7f08010b;

    public static int iv_avatar = 0x7f08010c;

    public static int iv_phone_icon = 0x7f08010d;

    public static int layout_agreement = 0x7f080112;

    public static int layout_center = 0x7f080113;

    public static int layout_controls = 0x7f080114;

    public static int layout_duration = 0x7f080115;

    public static int layout_footer = 0x7f080116;

    public static int layout_form_card = 0x7f080117;

    public static int layout_header = 0x7f080118;

    public static int layout_input = 0x7f080119;

    public static int layout_loading = 0x7f08011a;

    public static int layout_profile = 0x7f08011b;

    public static int layout_summary_card = 0x7f08011c;

    public static int layout_toolbar = 0x7f08011d;

    public static int layout_top_bar = 0x7f08011e;

    public static int progress_bar = 0x7f08019c;

    public static int row_avatar = 0x7f0801aa;

    public static int row_check_update = 0x7f0801ab;

    public static int row_nickname = 0x7f0801ad;

    public static int row_privacy_policy = 0x7f0801ae;

    public static int row_user_agreement = 0x7f0801af;

    public static int rv_chat = 0x7f0801b0;

    public static int rv_chat_history = 0x7f0801b1;

    public static int scroll_content = 0x7f0801bb;

    public static int til_code = 0x7f080213;

    public static int til_phone = 0x7f080214;

    public static int tvAppName = 0x7f080229;

    public static int tvLoading = 0x7f08022a;

    public static int tvSlogan = 0x7f08022b;

    public static int tv_agreement = 0x7f08022c;

    public static int tv_agreement_hint = 0x7f08022d;

    public static int tv_chat_history_empty = 0x7f08022e;

    public static int tv_content = 0x7f08022f;

    public static int tv_current_time = 0x7f080230;

    public static int tv_duration = 0x7f080231;

    public static int tv_duration_cs = 0x7f080232;

    public static int tv_nickname = 0x7f080233;

    public static int tv_phone = 0x7f080234;

    public static int tv_record_date = 0x7f080235;

    public static int tv_record_duration = 0x7f080236;

    public static int tv_summary = 0x7f080237;

    public static int tv_time = 0x7f080238;

    public static int tv_title = 0x7f080239;

    public static int tv_version_value = 0x7f08023a;

    public static int waveform_view = 0x7f08024a;

    public static int web_view = 0x7f08024b;
  }

  public static final class layout {
    private layout() {}

    public static int activity_audio_player = 0x7f0b001c;

    public static int activity_login = 0x7f0b001d;

    public static int activity_main = 0x7f0b001e;

    public static int activity_profile = 0x7f0b001f;

    public static int activity_record = 0x7f0b0020;

    public static int activity_settings = 0x7f0b0021;

    public static int activity_splash = 0x7f0b0022;

    public static int activity_web_view_preview = 0x7f0b0023;

    public static int dialog_avatar_picker = 0x7f0b0034;

    public static int dialog_edit_nickname = 0x7f0b0035;

    public static int dialog_more = 0x7f0b0036;

    public static int item_chat_ai = 0x7f0b0039;

    public static int item_chat_user = 0x7f0b003a;

    public static int item_chat_user_voice = 0x7f0b003b;

    public static int item_drawer_history = 0x7f0b003c;

    public static int item_home_intro = 0x7f0b003d;

    public static int layout_drawer = 0x7f0b003e;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001c;

    public static int drawer_agent_renx = 0x7f0f002e;

    public static int drawer_agents = 0x7f0f002f;

    public static int drawer_agents_more = 0x7f0f0030;

    public static int drawer_chat_history = 0x7f0f0031;

    public static int drawer_chat_history_empty = 0x7f0f0032;

    public static int drawer_chat_history_untitled = 0x7f0f0033;

    public static int drawer_loading = 0x7f0f0034;

    public static int drawer_membership = 0x7f0f0035;

    public static int drawer_message = 0x7f0f0036;

    public static int drawer_no_more = 0x7f0f0037;

    public static int drawer_recent_7_days = 0x7f0f0038;

    public static int drawer_settings = 0x7f0f0039;

    public static int drawer_task_center = 0x7f0f003a;

    public static int drawer_view_more = 0x7f0f003b;

    public static int drawer_voice_agent = 0x7f0f003c;

    public static int home_ai_error = 0x7f0f0043;

    public static int home_ai_network_error = 0x7f0f0044;

    public static int home_ai_thinking = 0x7f0f0045;

    public static int home_header_title = 0x7f0f0046;

    public static int home_hero_body = 0x7f0f0047;

    public static int home_hero_subtitle = 0x7f0f0048;

    public static int home_hero_title = 0x7f0f0049;

    public static int home_input_hint = 0x7f0f004a;

    public static int home_keyboard_toggle = 0x7f0f004b;

    public static int home_menu = 0x7f0f004c;

    public static int home_more = 0x7f0f004d;

    public static int home_recording_placeholder = 0x7f0f004e;

    public static int home_send = 0x7f0f004f;

    public static int home_transcribing_placeholder = 0x7f0f0050;

    public static int home_uploading_audio_preparing = 0x7f0f0051;

    public static int login_agreement_and = 0x7f0f0054;

    public static int login_agreement_dialog_message = 0x7f0f0055;

    public static int login_agreement_dialog_negative = 0x7f0f0056;

    public static int login_agreement_dialog_positive = 0x7f0f0057;

    public static int login_agreement_dialog_title = 0x7f0f0058;

    public static int login_agreement_hint = 0x7f0f0059;

    public static int login_agreement_prefix = 0x7f0f005a;

    public static int login_back = 0x7f0f005b;

    public static int login_brand = 0x7f0f005c;

    public static int login_btn = 0x7f0f005d;

    public static int login_code_hint = 0x7f0f005e;

    public static int login_code_sent = 0x7f0f005f;

    public static int login_phone_hint = 0x7f0f0060;

    public static int login_privacy_policy = 0x7f0f0061;

    public static int login_send_code = 0x7f0f0062;

    public static int login_send_code_countdown = 0x7f0f0063;

    public static int login_subtitle = 0x7f0f0064;

    public static int login_title = 0x7f0f0065;

    public static int login_token_missing = 0x7f0f0066;

    public static int login_user_agreement = 0x7f0f0067;

    public static int more_record = 0x7f0f008f;

    public static int more_title = 0x7f0f0090;

    public static int more_upload_audio = 0x7f0f0091;

    public static int notification_channel_recording = 0x7f0f00d6;

    public static int notification_recording_text = 0x7f0f00d7;

    public static int notification_recording_title = 0x7f0f00d8;

    public static int player_forward = 0x7f0f00de;

    public static int player_more = 0x7f0f00df;

    public static int player_rewind = 0x7f0f00e0;

    public static int player_speed = 0x7f0f00e1;

    public static int player_trim = 0x7f0f00e2;

    public static int profile_avatar = 0x7f0f00e3;

    public static int profile_avatar_from_gallery = 0x7f0f00e4;

    public static int profile_avatar_take_photo = 0x7f0f00e5;

    public static int profile_cancel = 0x7f0f00e6;

    public static int profile_confirm = 0x7f0f00e7;

    public static int profile_edit_nickname_hint = 0x7f0f00e8;

    public static int profile_edit_nickname_title = 0x7f0f00e9;

    public static int profile_logout = 0x7f0f00ea;

    public static int profile_logout_confirm = 0x7f0f00eb;

    public static int profile_nickname = 0x7f0f00ec;

    public static int profile_phone = 0x7f0f00ed;

    public static int profile_title = 0x7f0f00ee;

    public static int record_back = 0x7f0f00ef;

    public static int record_discard_confirm = 0x7f0f00f0;

    public static int record_discard_continue = 0x7f0f00f1;

    public static int record_discard_message = 0x7f0f00f2;

    public static int record_discard_title = 0x7f0f00f3;

    public static int record_pause = 0x7f0f00f4;

    public static int record_processing = 0x7f0f00f5;

    public static int record_resume = 0x7f0f00f6;

    public static int record_save = 0x7f0f00f7;

    public static int record_saving = 0x7f0f00f8;

    public static int record_start = 0x7f0f00f9;

    public static int record_summarizing = 0x7f0f00fa;

    public static int record_title = 0x7f0f00fb;

    public static int record_transcribing = 0x7f0f00fc;

    public static int record_uploading = 0x7f0f00fd;

    public static int settings_check_update = 0x7f0f0102;

    public static int settings_current_version = 0x7f0f0103;

    public static int settings_latest_version = 0x7f0f0104;

    public static int settings_no_update = 0x7f0f0105;

    public static int settings_privacy_policy = 0x7f0f0106;

    public static int settings_section_about = 0x7f0f0107;

    public static int settings_section_general = 0x7f0f0108;

    public static int settings_title = 0x7f0f0109;

    public static int settings_update_checking = 0x7f0f010a;

    public static int settings_update_content_empty = 0x7f0f010b;

    public static int settings_update_dialog_force = 0x7f0f010c;

    public static int settings_update_dialog_negative = 0x7f0f010d;

    public static int settings_update_dialog_positive = 0x7f0f010e;

    public static int settings_update_dialog_title = 0x7f0f010f;

    public static int settings_update_no_url = 0x7f0f0110;

    public static int settings_user_agreement = 0x7f0f0111;

    public static int settings_version_value = 0x7f0f0112;

    public static int splash_loading = 0x7f0f0115;

    public static int splash_slogan = 0x7f0f0116;

    public static int voice_play = 0x7f0f0118;

    public static int web_page_back = 0x7f0f0119;

    public static int web_preview_load_error = 0x7f0f011a;

    public static int web_preview_title_default = 0x7f0f011b;
  }

  public static final class style {
    private style() {}

    public static int ShapeAppearance_Renx_Large = 0x7f1001a7;

    public static int ShapeAppearance_Renx_Medium = 0x7f1001a8;

    public static int ShapeAppearance_Renx_Small = 0x7f1001aa;

    public static int TextAppearance_Renx_Body = 0x7f100251;

    public static int TextAppearance_Renx_BodyLarge = 0x7f100252;

    public static int TextAppearance_Renx_Caption = 0x7f100254;

    public static int TextAppearance_Renx_Display = 0x7f100256;

    public static int TextAppearance_Renx_DisplaySub = 0x7f100257;

    public static int TextAppearance_Renx_Section = 0x7f100259;

    public static int TextAppearance_Renx_Title = 0x7f10025b;

    public static int ThemeOverlay_Renx_AlertDialog = 0x7f100341;

    public static int Theme_Renx = 0x7f1002c8;

    public static int Widget_Renx = 0x7f1004de;

    public static int Widget_Renx_BottomSheet = 0x7f1004df;

    public static int Widget_Renx_Button_Primary = 0x7f1004e2;

    public static int Widget_Renx_Button_RecordingControl = 0x7f1004e3;

    public static int Widget_Renx_Button_TextLink = 0x7f1004e6;

    public static int Widget_Renx_Card = 0x7f1004e7;

    public static int Widget_Renx_Divider = 0x7f1004ed;

    public static int Widget_Renx_TextInput = 0x7f1004f2;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;

    public static int file_paths = 0x7f120002;
  }
}
