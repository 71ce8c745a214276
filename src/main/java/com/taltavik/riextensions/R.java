package com.taltavik.riextensions;

public final class R {
    public static final class anim {
    }
    public static final class bool {
        public static int boolFirst=2130968582;
    }
    public static final class dimen {
    }
    public static final class drawable {
        public static int drawableFirst=2131165399;
        public static int drawableSecond=2131165575;
        public static int age_consent_picker=2131165184;
        public static int notification_large_icon=2131165185;
        public static int notification_small_icon=2131165186;
        public static int picker_focus=2131165187;
    }
    public static final class font {
    }
    public static final class id {
        public static int idFirst=2131296349;
        public static int idSecond=2131296364;
        public static int idThird=2131296390;
        public static int idFourth=2131296398;
        public static int idFifth=2131296424;
        public static int idSixth=2131296629;
        public static int idSeventh=2131296648;
        public static int idEighth=2131296662;
        public static int idNinth=2131296663;
        public static int idTenth=2131296678;
        public static int idEleventh=2131296700;
        public static int idTwelfth=2131296749;
        public static int idThirteenth=2131296769;
        public static int age_consent_button=2131296256;
        public static int age_consent_container=2131296257;
        public static int age_consent_picker=2131296258;
        public static int age_consent_title=2131296259;
        public static int notification_background=2131296260;
        public static int notification_banner=2131296261;
        public static int notification_icon=2131296262;
        public static int notification_message=2131296263;
        public static int notification_root=2131296264;
        public static int notification_title=2131296265;
        public static int serverAdWebview=2131296266;
        public static int server_ad_call_to_action=2131296267;
        public static int server_ad_icon=2131296268;
        public static int server_ad_image=2131296269;
        public static int server_ad_text=2131296270;
        public static int server_ad_title=2131296271;
        public static int serverside_ad_container=2131296272;
        public static int web_view=2131296273;
        public static int webview=2131296274;
    }
    public static final class layout {
        public static int layoutFirst=2131492904;
        public static int layoutSecond=2131492913;
        public static int layoutThird=2131492984;
        public static int layoutFourth=2131492985;
        public static int layoutFifth=2131492986;
        public static int layoutSixth=2131492987;
        public static int layoutSeventh=2131492990;
        public static int layoutEighth=2131493023;
        public static int layoutNinth=2131493026;
        public static int adview_serverside=2131492864;
        public static int age_consent=2131492865;
        public static int banner_notification_collapsed=2131492866;
        public static int banner_notification_expanded=2131492867;
        public static int banner_notification_heads_up=2131492868;
        public static int custom_notification=2131492869;
        public static int custom_notification_with_icon=2131492870;
        public static int layout_button=2131492871;
        public static int permission_dialog=2131492872;
        public static int server_ad_webview=2131492873;
        public static int serverside_adview_final=2131492874;
        public static int web_view_activity=2131492875;
    }
    public static final class raw {
    }
    public static final class string {
        public static int stringFirst=2131689503;
        public static int stringSecond=2131689516;
        public static int stringThird=2131689593;
        public static int stringFourth=2131689594;
        public static int stringFifth=2131689604;
    }
    public static final class style {
    }
    public static final class xml {
        public static int xmlFirst=2131886087;
    }
}
