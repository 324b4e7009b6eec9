package com.jalvitix.basic;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class color {
    public static int palette_bg_gray = 2131035048;

    public static int palette_black = 2131035049;

    public static int palette_blue = 2131035050;

    public static int palette_blue_light = 2131035051;

    public static int palette_border_light = 2131035052;

    public static int palette_btn_dark = 2131035053;

    public static int palette_btn_dark_pressed = 2131035054;

    public static int palette_chip_bg = 2131035055;

    public static int palette_danger_text = 2131035056;

    public static int palette_divider = 2131035057;

    public static int palette_input_bg = 2131035058;

    public static int palette_input_stroke = 2131035059;

    public static int palette_input_stroke_focused = 2131035060;

    public static int palette_purple_100 = 2131035061;

    public static int palette_purple_500 = 2131035062;

    public static int palette_purple_700 = 2131035063;

    public static int palette_red = 2131035064;

    public static int palette_red_light = 2131035065;

    public static int palette_ripple_dark = 2131035066;

    public static int palette_ripple_light = 2131035067;

    public static int palette_surface_white = 2131035069;

    public static int palette_tab_active_bg = 2131035070;

    public static int palette_tab_active_text = 2131035071;

    public static int palette_tab_inactive_bg = 2131035072;

    public static int palette_tab_inactive_text = 2131035073;

    public static int palette_text_hint = 2131035074;

    public static int palette_text_link_blue = 2131035075;

    public static int palette_text_primary = 2131035076;

    public static int palette_text_secondary = 2131035077;

    public static int palette_toolbar_bg = 2131035078;

    public static int palette_white = 2131035080;

    public static int selector_input_stroke = 2131035095;

    public static int selector_tab_bg_tint = 2131035096;

    public static int selector_tab_text = 2131035097;

    private color() {}
  }

  public static final class dimen {
    public static int avatar_inner_padding = 2131099730;

    public static int bottom_safe_margin = 2131099731;

    public static int card_radius_xl = 2131099732;

    public static int divider_height = 2131099797;

    public static int height_button = 2131099801;

    public static int height_input = 2131099802;

    public static int height_tab = 2131099803;

    public static int height_toolbar = 2131099804;

    public static int radius_large = 2131100680;

    public static int radius_medium = 2131100681;

    public static int radius_pill = 2131100682;

    public static int radius_small = 2131100683;

    public static int screen_padding_h = 2131100684;

    public static int screen_padding_h_wide = 2131100685;

    public static int spacing_lg = 2131100686;

    public static int spacing_md = 2131100687;

    public static int spacing_sm = 2131100688;

    public static int spacing_xl = 2131100689;

    public static int spacing_xs = 2131100690;

    public static int spacing_xxl = 2131100691;

    public static int spacing_xxs = 2131100692;

    public static int text_body = 2131100693;

    public static int text_body_large = 2131100694;

    public static int text_button = 2131100695;

    public static int text_caption = 2131100696;

    public static int text_display = 2131100697;

    public static int text_display_sub = 2131100698;

    public static int text_icon_label = 2131100699;

    public static int text_section = 2131100700;

    public static int text_tab = 2131100701;

    public static int text_title = 2131100702;

    public static int touch_target_min = 2131100711;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_glow_blue = 2131165316;

    public static int bg_glow_purple = 2131165317;

    public static int selector_tab_bg = 2131165471;

    public static int shape_btn_danger_text = 2131165472;

    public static int shape_btn_primary = 2131165473;

    public static int shape_card_white = 2131165474;

    public static int shape_chip = 2131165475;

    public static int shape_divider = 2131165476;

    public static int shape_input_bg = 2131165477;

    public static int shape_recording_pause_btn = 2131165478;

    public static int shape_tab_active = 2131165479;

    public static int shape_tab_inactive = 2131165480;

    private drawable() {}
  }

  public static final class id {
    public static int single_click_tag_last_single_click_millis = 2131231185;

    public static int tag_view_binding = 2131231233;

    private id() {}
  }

  public static final class style {
    public static int ShapeAppearance_Renx_Input = 2131755430;

    public static int ShapeAppearance_Renx_Large = 2131755431;

    public static int ShapeAppearance_Renx_Medium = 2131755432;

    public static int ShapeAppearance_Renx_Pill = 2131755433;

    public static int ShapeAppearance_Renx_Small = 2131755434;

    public static int TextAppearance_Renx_Body = 2131755601;

    public static int TextAppearance_Renx_BodyLarge = 2131755602;

    public static int TextAppearance_Renx_Button = 2131755603;

    public static int TextAppearance_Renx_Caption = 2131755604;

    public static int TextAppearance_Renx_Caption_Danger = 2131755605;

    public static int TextAppearance_Renx_Display = 2131755606;

    public static int TextAppearance_Renx_DisplaySub = 2131755607;

    public static int TextAppearance_Renx_Link = 2131755608;

    public static int TextAppearance_Renx_Section = 2131755609;

    public static int TextAppearance_Renx_Tab = 2131755610;

    public static int TextAppearance_Renx_Title = 2131755611;

    public static int ThemeOverlay_Renx_AlertDialog = 2131755841;

    public static int Widget_Renx_BottomSheet = 2131756255;

    public static int Widget_Renx_Button_Danger = 2131756256;

    public static int Widget_Renx_Button_Icon = 2131756257;

    public static int Widget_Renx_Button_Primary = 2131756258;

    public static int Widget_Renx_Button_RecordingControl = 2131756259;

    public static int Widget_Renx_Button_Secondary = 2131756260;

    public static int Widget_Renx_Button_Text = 2131756261;

    public static int Widget_Renx_Button_TextLink = 2131756262;

    public static int Widget_Renx_Card = 2131756263;

    public static int Widget_Renx_Card_AI = 2131756264;

    public static int Widget_Renx_Card_Clickable = 2131756265;

    public static int Widget_Renx_Card_Large = 2131756266;

    public static int Widget_Renx_Chip = 2131756267;

    public static int Widget_Renx_Chip_Outlined = 2131756268;

    public static int Widget_Renx_Divider = 2131756269;

    public static int Widget_Renx_ListGroup = 2131756270;

    public static int Widget_Renx_ListItem = 2131756271;

    public static int Widget_Renx_Tab = 2131756272;

    public static int Widget_Renx_TabGroup = 2131756273;

    public static int Widget_Renx_TextInput = 2131756274;

    public static int Widget_Renx_TextInput_EditText = 2131756275;

    public static int Widget_Renx_Toolbar = 2131756276;

    public static int Widget_Renx_Toolbar_Transparent = 2131756277;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2131886082;

    private xml() {}
  }
}
