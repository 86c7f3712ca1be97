package com.dranovio.driver;

public final class R {

    public static final class color {
        public static int colorPrimary = 2131099698;
        public static int iconBackground = 2131099765;
        public static int splashscreen_background = 2131100613;

        private color() {
        }
    }

    public static final class drawable {
        public static int _node_modules_maplibre_maplibrereactnative_lib_module_assets_heading = 2131230760;
        public static int _shared_ui_map_assets_placeairport = 2131230761;
        public static int _shared_ui_map_assets_placebank = 2131230762;
        public static int _shared_ui_map_assets_placebar = 2131230763;
        public static int _shared_ui_map_assets_placebeauty = 2131230764;
        public static int _shared_ui_map_assets_placebuilding = 2131230765;
        public static int _shared_ui_map_assets_placecafe = 2131230766;
        public static int _shared_ui_map_assets_placeeducation = 2131230767;
        public static int _shared_ui_map_assets_placeentertainment = 2131230768;
        public static int _shared_ui_map_assets_placefuel = 2131230769;
        public static int _shared_ui_map_assets_placegeneric = 2131230770;
        public static int _shared_ui_map_assets_placegovernment = 2131230771;
        public static int _shared_ui_map_assets_placehealth = 2131230772;
        public static int _shared_ui_map_assets_placehotel = 2131230773;
        public static int _shared_ui_map_assets_placemall = 2131230774;
        public static int _shared_ui_map_assets_placemosque = 2131230775;
        public static int _shared_ui_map_assets_placeoffice = 2131230776;
        public static int _shared_ui_map_assets_placepark = 2131230777;
        public static int _shared_ui_map_assets_placepharmacy = 2131230778;
        public static int _shared_ui_map_assets_placepolice = 2131230779;
        public static int _shared_ui_map_assets_placerestaurant = 2131230780;
        public static int _shared_ui_map_assets_placeshop = 2131230781;
        public static int _shared_ui_map_assets_placetransit = 2131230782;
        public static int _shared_ui_map_assets_placeworship = 2131230783;
        public static int ic_launcher_background = 2131231000;
        public static int rn_edit_text_material = 2131231185;
        public static int splashscreen_logo = 2131231186;

        private drawable() {
        }
    }

    public static final class font {
        public static int noto_sans_ethiopic_400regular = 2131296256;
        public static int noto_sans_ethiopic_500medium = 2131296257;
        public static int noto_sans_ethiopic_600semi_bold = 2131296258;
        public static int noto_sans_ethiopic_700bold = 2131296259;
        public static int xml_noto_sans_ethiopic = 2131296261;

        private font() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427401;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int _node_modules_expogooglefonts_geist_100thin_geist_100thin = 2131820544;
        public static int _node_modules_expogooglefonts_geist_100thin_italic_geist_100thin_italic = 2131820545;
        public static int _node_modules_expogooglefonts_geist_200extralight_geist_200extralight = 2131820546;
        public static int _node_modules_expogooglefonts_geist_200extralight_italic_geist_200extralight_italic = 2131820547;
        public static int _node_modules_expogooglefonts_geist_300light_geist_300light = 2131820548;
        public static int _node_modules_expogooglefonts_geist_300light_italic_geist_300light_italic = 2131820549;
        public static int _node_modules_expogooglefonts_geist_400regular_geist_400regular = 2131820550;
        public static int _node_modules_expogooglefonts_geist_400regular_italic_geist_400regular_italic = 2131820551;
        public static int _node_modules_expogooglefonts_geist_500medium_geist_500medium = 2131820552;
        public static int _node_modules_expogooglefonts_geist_500medium_italic_geist_500medium_italic = 2131820553;
        public static int _node_modules_expogooglefonts_geist_600semibold_geist_600semibold = 2131820554;
        public static int _node_modules_expogooglefonts_geist_600semibold_italic_geist_600semibold_italic = 2131820555;
        public static int _node_modules_expogooglefonts_geist_700bold_geist_700bold = 2131820556;
        public static int _node_modules_expogooglefonts_geist_700bold_italic_geist_700bold_italic = 2131820557;
        public static int _node_modules_expogooglefonts_geist_800extrabold_geist_800extrabold = 2131820558;
        public static int _node_modules_expogooglefonts_geist_800extrabold_italic_geist_800extrabold_italic = 2131820559;
        public static int _node_modules_expogooglefonts_geist_900black_geist_900black = 2131820560;
        public static int _node_modules_expogooglefonts_geist_900black_italic_geist_900black_italic = 2131820561;
        public static int _node_modules_expogooglefonts_notosansethiopic_100thin_notosansethiopic_100thin = 2131820562;
        public static int _node_modules_expogooglefonts_notosansethiopic_200extralight_notosansethiopic_200extralight = 2131820563;
        public static int _node_modules_expogooglefonts_notosansethiopic_300light_notosansethiopic_300light = 2131820564;
        public static int _node_modules_expogooglefonts_notosansethiopic_400regular_notosansethiopic_400regular = 2131820565;
        public static int _node_modules_expogooglefonts_notosansethiopic_500medium_notosansethiopic_500medium = 2131820566;
        public static int _node_modules_expogooglefonts_notosansethiopic_600semibold_notosansethiopic_600semibold = 2131820567;
        public static int _node_modules_expogooglefonts_notosansethiopic_700bold_notosansethiopic_700bold = 2131820568;
        public static int _node_modules_expogooglefonts_notosansethiopic_800extrabold_notosansethiopic_800extrabold = 2131820569;
        public static int _node_modules_expogooglefonts_notosansethiopic_900black_notosansethiopic_900black = 2131820570;
        public static int assets_sounds_offer = 2131820571;
        public static int keep = 2131820572;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886111;
        public static int expo_runtime_version = 2131886259;
        public static int expo_splash_screen_resize_mode = 2131886260;
        public static int react_native_dev_server_ip = 2131886411;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951629;
        public static int Theme_App_SplashScreen = 2131952262;

        private style() {
        }
    }

    private R() {
    }
}
