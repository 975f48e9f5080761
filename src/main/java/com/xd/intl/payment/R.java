package com.xd.intl.payment;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int btn_pay_confirm = 0x7f080058;
        public static final int containerWebView = 0x7f08007e;
        public static final int iv_close = 0x7f0800b5;
        public static final int iv_ios_refund_warning_tips = 0x7f0800bd;
        public static final int iv_pay_channel_logo = 0x7f0800c1;
        public static final int iv_pay_qr_code = 0x7f0800c2;
        public static final int ll_content_container = 0x7f0800d5;
        public static final int ll_order_expired_tips = 0x7f0800df;
        public static final int ll_pay_channel_container = 0x7f0800e0;
        public static final int ll_title_container = 0x7f0800eb;
        public static final int ll_web_error = 0x7f0800ef;
        public static final int netErrorTextView = 0x7f0800f9;
        public static final int netErrorView = 0x7f0800fa;
        public static final int orderIdTextView = 0x7f080106;
        public static final int priceTextView = 0x7f08010a;
        public static final int repayTextView = 0x7f080117;
        public static final int tv_cancel_button = 0x7f080178;
        public static final int tv_confirm_button = 0x7f08017b;
        public static final int tv_content = 0x7f08017c;
        public static final int tv_error_tips = 0x7f080186;
        public static final int tv_open_scan_pay_title = 0x7f08018f;
        public static final int tv_pay_channel_name = 0x7f080191;
        public static final int tv_price = 0x7f080196;
        public static final int tv_product_name_title = 0x7f080198;
        public static final int tv_title = 0x7f0801a5;
        public static final int web_container = 0x7f0801e1;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dialog_cn_native_choose_pay = 0x7f0b002e;
        public static final int dialog_cn_scan_qr_code_pay = 0x7f0b002f;
        public static final int dialog_inline_web_pay = 0x7f0b0030;
        public static final int dialog_payment_result_confirm = 0x7f0b0032;
        public static final int xdg_dialog_web_pay_cn = 0x7f0b007c;
        public static final int xdg_pay_item_cn_native_pay_channel = 0x7f0b007e;
        public static final int xdg_pay_itemview_ios_refund_remind = 0x7f0b007f;
        public static final int xdg_pay_itemview_refund_product = 0x7f0b0080;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int icon_alipay = 0x7f070096;
        public static final int icon_alipay_scan = 0x7f070097;
        public static final int icon_order_expired_tips = 0x7f07009f;
        public static final int icon_refund_warning_tips = 0x7f0700a5;
        public static final int icon_wechat_scan = 0x7f0700aa;
        public static final int icon_wxpay = 0x7f0700ab;
        public static final int logo_tap_payment = 0x7f0700ac;
        public static final int selector_pay_channel_button_bg = 0x7f0700c3;
        public static final int shape_solid_fafafa_corner_top_6dp = 0x7f0700c6;
        public static final int xdg_repay_button_bg = 0x7f0701a8;
        public static final int xdg_shape_cn_pay_scan_qrcode_outline_1dp = 0x7f0701ab;
    }
}
