package com.allalin.pdflibrary;

public final class R {
  private R() {}

  public static final class color {
    public static int background = 0x7f06001d;

    public static int black = 0x7f060022;

    public static int dark_gray = 0x7f06003f;

    public static int focusColor = 0x7f060077;

    public static int gray = 0x7f06007a;

    public static int highlightColor = 0x7f06007b;

    public static int light_gray = 0x7f060083;

    public static int textToolbar = 0x7f0603e2;

    public static int toolbarColor = 0x7f0603e3;

    public static int white = 0x7f060416;

    private color() {}
  }

  public static final class dimen {
    public static int max_width_toc_item = 0x7f070353;

    public static int text_margin = 0x7f07043d;

    private dimen() {}
  }

  public static final class drawable {
    public static int bubble_animation = 0x7f080127;

    public static int ic_arrow_back = 0x7f0801ef;

    public static int ic_close = 0x7f0801fe;

    public static int ic_menu_share = 0x7f080211;

    public static int ic_overview = 0x7f080217;

    public static int ic_pause = 0x7f080218;

    public static int ic_play = 0x7f08021a;

    public static int ic_search = 0x7f08021c;

    public static int ic_toc_2 = 0x7f080223;

    public static int roundedcornertoc = 0x7f08038a;

    private drawable() {}
  }

  public static final class id {
    public static int action_cancel = 0x7f0a003c;

    public static int action_overview = 0x7f0a0046;

    public static int action_search = 0x7f0a0047;

    public static int action_share = 0x7f0a0048;

    public static int action_toc = 0x7f0a004a;

    public static int container = 0x7f0a00be;

    public static int fragment_manager = 0x7f0a015f;

    public static int imageView = 0x7f0a0184;

    public static int img_container = 0x7f0a0188;

    public static int img_page = 0x7f0a018b;

    public static int list = 0x7f0a01ad;

    public static int nothing_found_text = 0x7f0a0299;

    public static int page_number = 0x7f0a02b8;

    public static int page_numbering = 0x7f0a02b9;

    public static int page_text = 0x7f0a02ba;

    public static int pdfviewer = 0x7f0a0318;

    public static int progressBar = 0x7f0a0323;

    public static int tocView = 0x7f0a04be;

    public static int toolbar = 0x7f0a04c0;

    public static int txt_page = 0x7f0a04e4;

    public static int txt_title = 0x7f0a04e5;

    private id() {}
  }

  public static final class layout {
    public static int fragment_page_item_center = 0x7f0d0048;

    public static int fragment_page_item_left = 0x7f0d0049;

    public static int fragment_page_item_right = 0x7f0d004a;

    public static int fragment_page_list = 0x7f0d004b;

    public static int fragment_pdf_reader = 0x7f0d004c;

    public static int fragment_pdf_search = 0x7f0d004d;

    public static int toc_item = 0x7f0d0102;

    private layout() {}
  }

  public static final class menu {
    public static int pdfview = 0x7f0f0001;

    private menu() {}
  }

  public static final class string {
    public static int action_downloads = 0x7f13001e;

    public static int action_library = 0x7f13001f;

    public static int action_overview_string = 0x7f130020;

    public static int action_play = 0x7f130021;

    public static int action_search = 0x7f130022;

    public static int action_share_string = 0x7f130023;

    public static int action_stoc_string = 0x7f130024;

    public static int close_button = 0x7f13005f;

    public static int default_app_icon = 0x7f13007f;

    public static int default_page_number = 0x7f130080;

    public static int image_selected = 0x7f130149;

    public static int info_button = 0x7f13014d;

    public static int language_speech_not_suported = 0x7f130150;

    public static int menu_more_item_cert = 0x7f13017e;

    public static int pdf_cancel = 0x7f1301f6;

    public static int pdf_error = 0x7f1301f8;

    public static int pdf_your_search_result_n_was_empty = 0x7f1301f9;

    public static int search_button = 0x7f1302b6;

    public static int the_sdcard_not_exist_toast = 0x7f1302dd;

    public static int the_user_refuse_the_permission_toast = 0x7f1302df;

    public static int txt_page = 0x7f1302e1;

    public static int viewer_thumbnail = 0x7f1302e8;

    private string() {}
  }

  public static final class style {
    public static int AppTheme_Button = 0x7f14000d;

    public static int AppTheme_Description = 0x7f14000e;

    public static int AppTheme_MainTitle = 0x7f14000f;

    public static int AppTheme_Title = 0x7f140015;

    private style() {}
  }
}
