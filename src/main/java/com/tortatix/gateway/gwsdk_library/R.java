package com.tortatix.gateway.gwsdk_library;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int style_gateway_activity = 0x7f0e0206;
        public static final int style_gateway_load_dialog = 0x7f0e0207;

        private style() {
        }
    }

    public static final class string {
        public static final int gateway_purchase_again = 0x7f0d006b;

        private string() {
        }
    }

    public static final class layout {
        public static final int gateway_load_dialog = 0x7f0b0043;

        private layout() {
        }
    }

    public static final class id {
        public static final int gateway_progress_bar = 0x7f0800d4;

        private id() {
        }
    }

    public static final class drawable {
        public static final int gateway_bg_progressbar = 0x7f0700b5;
        public static final int gateway_dialog_bg = 0x7f0700b6;

        private drawable() {
        }
    }
}
