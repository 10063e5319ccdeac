package ru.lanrodex.app;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int app_name = 2131296257;

    public static int asset_statements = 2131296258;

    public static int call_channel = 2131296259;

    public static int channel_messages = 2131296270;

    public static int channel_update = 2131296271;

    public static int channel_calls = 2131296269;

    public static int call_ongoing = 2131296267;

    public static int call_tap = 2131296268;

    public static int download_started = 2131296272;

    public static int no_app_for_link = 2131296273;

    public static int offline_retry = 2131296274;

    public static int offline_server = 2131296275;

    public static int offline_text = 2131296276;

    public static int offline_title = 2131296277;

    public static int server_save = 2131296281;

    public static int server_cancel = 2131296278;

    public static int server_reset = 2131296280;

    public static int server_invalid = 2131296279;

    public static int server_title = 2131296282;

    public static int update_checking = 2131296284;

    public static int update_downloading = 2131296285;

    public static int update_exit = 2131296286;

    public static int update_failed = 2131296287;

    public static int update_install = 2131296288;

    public static int update_ready = 2131296289;

    public static int update_retry = 2131296292;

    public static int update_required_text = 2131296290;

    public static int update_required_title = 2131296291;

    public static int update_sources_text = 2131296294;

    public static int update_sources_open = 2131296293;

    public static int incoming_call = 2131296295;

    public static int channel_messages_locked = 2131296296;

    public static int channel_calls_locked = 2131296297;

    public static int channel_ring = 2131296298;

    public static int channel_ring_locked = 2131296299;

    public static int media_channel = 2131296300;

    public static int locked_call = 2131296301;

    public static int locked_message = 2131296302;

    public static int notification_me = 2131296303;

    public static int media_pause = 2131296304;

    public static int media_play = 2131296305;

    public static int media_next = 2131296306;

    public static int media_stop = 2131296307;

    public static int call_direct = 2131296308;

    public static int call_in_place = 2131296309;
  }

  public static final class style {
    private style() {}

    public static int Theme_Voices = 2131361797;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 2131492864;

    public static int network_security_config = 2131492865;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131165184;

    public static int activity_update = 2131165185;

    public static int dialog_server = 2131165187;

    public static int activity_incoming_call = 2131165186;
  }

  public static final class id {
    private id() {}

    public static int offline = 2131034169;

    public static int retry = 2131034172;

    public static int root = 2131034175;

    public static int serverSettings = 2131034176;

    public static int web = 2131034200;

    public static int action = 2131034145;

    public static int exit = 2131034156;

    public static int progress = 2131034170;

    public static int status = 2131034177;

    public static int url = 2131034195;

    public static int answer = 2131034201;

    public static int avatar = 2131034202;

    public static int decline = 2131034203;

    public static int initial = 2131034204;

    public static int name = 2131034205;

    public static int title = 2131034206;

    public static int pulse = 2131034207;

    public static int ring = 2131034208;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2130968584;

    public static int ic_notification = 2130968586;

    public static int ic_launcher_background = 2130968583;

    public static int ic_launcher_monochrome = 2130968585;
  }

  public static final class color {
    private color() {}

    public static int on_accent = 2130837513;

    public static int background = 2130837507;

    public static int muted = 2130837510;

    public static int text = 2130837515;

    public static int accent = 2130837504;

    public static int surface = 2130837514;
  }

  public static final class dimen {
    private dimen() {}

    public static int call_avatar_padding = 2131427328;
  }
}
