package net.eltetor.kalatuner.resources;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int kii_server_side_auth_dialog_button = 2131165280;
        public static final int kii_server_side_auth_dialog_webview = 2131165281;

        private id() {
        }
    }

    public static final class layout {
        public static final int kii_server_side_auth_dialog = 2131296291;

        private layout() {
        }
    }

    public static final class string {
        public static final int kii_push_app_ledColor = 2131427418;
        public static final int kii_push_app_notificationText = 2131427419;
        public static final int kii_push_app_notificationTitle = 2131427420;
        public static final int kii_push_app_showInNotificationArea = 2131427421;
        public static final int kii_push_app_useSound = 2131427422;
        public static final int kii_push_app_vibrationMilliseconds = 2131427423;
        public static final int kii_push_direct_ledColor = 2131427424;
        public static final int kii_push_direct_notificationText = 2131427425;
        public static final int kii_push_direct_notificationTitle = 2131427426;
        public static final int kii_push_direct_showInNotificationArea = 2131427427;
        public static final int kii_push_direct_useSound = 2131427428;
        public static final int kii_push_direct_vibrationMilliseconds = 2131427429;
        public static final int kii_push_user_ledColor = 2131427430;
        public static final int kii_push_user_notificationText = 2131427431;
        public static final int kii_push_user_notificationTitle = 2131427432;
        public static final int kii_push_user_showInNotificationArea = 2131427433;
        public static final int kii_push_user_useSound = 2131427434;
        public static final int kii_push_user_vibrationMilliseconds = 2131427435;

        private string() {
        }
    }
}
