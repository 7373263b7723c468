package ir.welsatra.panel;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131099648;
        public static int login_busy = 2131099650;
        public static int login_failed = 2131099651;
        public static int login_go = 2131099652;
        public static int login_nonet = 2131099653;
        public static int login_pass = 2131099654;
        public static int login_server = 2131099655;
        public static int login_sub = 2131099656;
        public static int login_title = 2131099657;
        public static int login_user = 2131099658;
        public static int menu_about = 2131099659;
        public static int menu_clear = 2131099660;
        public static int menu_logout = 2131099661;
        public static int menu_native = 2131099662;
        public static int menu_reload = 2131099663;
        public static int menu_theme = 2131099664;
        public static int menu_title = 2131099665;
        public static int menu_update = 2131099666;
        public static int nav_bots = 2131099667;
        public static int nav_home = 2131099668;
        public static int nav_more = 2131099669;
        public static int nav_queue = 2131099670;
        public static int nav_users = 2131099671;
        public static int offline_retry = 2131099672;
        public static int offline_title = 2131099673;
        public static int saved = 2131099674;
        public static int search_hint = 2131099675;
        public static int setup_sub = 2131099676;
        public static int setup_title = 2131099677;
        public static int update_available = 2131099678;
        public static int update_downloading = 2131099679;
        public static int update_failed = 2131099680;
        public static int update_none = 2131099681;
        public static int error_title = 2131099649;

    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2130837527;
        public static int ic_launcher_app = 2130837528;
        public static int bg_card = 2130837507;
        public static int bg_row = 2130837510;
        public static int bg_input = 2130837508;
        public static int bg_badge = 2130837506;
        public static int bg_pill = 2130837509;
        public static int ic_home = 2130837526;
        public static int ic_queue = 2130837536;
        public static int ic_users = 2130837544;
        public static int ic_bot = 2130837515;
        public static int ic_more = 2130837534;
        public static int ic_search = 2130837539;
        public static int ic_wallet = 2130837545;
        public static int ic_activity = 2130837511;
        public static int ic_back = 2130837513;
        public static int ic_bell = 2130837514;
        public static int ic_chart = 2130837516;
        public static int ic_clock = 2130837518;
        public static int ic_cpu = 2130837520;
        public static int ic_download = 2130837522;
        public static int ic_external = 2130837523;
        public static int ic_gear = 2130837525;
        public static int ic_layers = 2130837529;
        public static int ic_lock = 2130837530;
        public static int ic_moon = 2130837533;
        public static int ic_plus = 2130837535;
        public static int ic_receipt = 2130837537;
        public static int ic_refresh = 2130837538;
        public static int ic_server = 2130837540;
        public static int ic_sun = 2130837542;
        public static int ic_check = 2130837517;
        public static int ic_close = 2130837519;
        public static int ic_megaphone = 2130837531;
        public static int ic_menu = 2130837532;
        public static int ic_alert = 2130837512;
        public static int ic_door = 2130837521;
        public static int ic_flow = 2130837524;
        public static int ic_shield = 2130837541;
        public static int ic_target = 2130837543;

    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2130968576;

    }

    public static final class color {
        private color() {}

        public static int launcher_bg = 2130771968;
        public static int panel_bg = 2130771969;
        public static int panel_surface = 2130771970;

    }

    public static final class font {
        private font() {}

        public static int vazirmatn_regular = 2130903042;
        public static int vazirmatn_medium = 2130903041;
        public static int vazirmatn_semibold = 2130903043;
        public static int vazirmatn_bold = 2130903040;

    }

    public static final class style {
        private style() {}

        public static int PanelTheme = 2131165186;
        public static int PanelInput = 2131165184;
        public static int PanelText = 2131165185;

    }

    public static final class raw {
        private raw() {}

        public static int caddy_root = 2131034112;

    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131230720;

    }
}
