/*
 * Groups the payment module's fixed codes by topic in nested classes. They cover payment and order
 * types, order and repayment statuses, SDK result codes, channel types and names, sub-channel
 * codes, platforms, a base URL, the bridge object name and a Retrofit instance name. Several
 * classes reuse the same small numbers with different meanings, so a value only makes sense next
 * to the field it is compared with.
 */
package com.xd.intl.payment.constant;

public class Constants {

    public static class PaymentType {
        public static final int TYPE_APP = 0;
        public static final int TYPE_WEB = 1;
    }

    public static class RepaymentStatus {
        public static final int REFUND = 1; // 退款
        public static final int SUPPLYING = 5; // 补发中
    }

    public static class SkuType {
        public static final String TYPE_INAPP = "inapp";
        public static final String TYPE_SUBS = "subs";
    }

    public static class OrderType {
        /**
         * The order-type values overlap with the sub-type values below. For example, 1 means a
         * refund order as TYPE_REFUND but a lost order as SUB_TYPE_LOST.
         */
        public static final int TYPE_NORMAL = 0;//普通充值订单
        //子订单类型（0：正常充值，1：掉单）
        public static final int SUB_TYPE_NORMAL = 0;
        public static final int SUB_TYPE_LOST = 1;
        public static final int TYPE_REFUND = 1;//退款订单
        public static final int TYPE_REPLENISHMENT_ORDER = 3;//补发订单
    }

    /**
     * 支付SDK返回码
     */
    public static class PaymentResponseCode {
        /**
         * Every negative code is a failure. The non-negative codes mean success, cancellation,
         * in-progress or already-owned.
         */
        public static final int OK = 0;// 购买成功
        public static final int ERROR = -1;// 购买失败
        public static final int USER_CANCEL = 1;// 用户主动取消
        public static final int PURCHASE_PROCESSING = 2;// 正在购买中，询问订单状态
        public static final int PURCHASE_LOST = 3;// 用户已拥有此商品，该商品尚未消耗
        public static final int NETWORK_ERROR = -2;// 网络错误
        public static final int ORDER_ERROR = -3;// 创建订单失败
        public static final int PURCHASE_FATAL_ERROR = -4;// 购买状态无效
    }

    // 订单状态
    public static class OrderStatus {
        public static final int STATUS_CREATED = 1;//待付款(创建订单)
        public static final int STATUS_WAITING_PAYMENT = 2;//已付款(待确认)
        public static final int STATUS_FAILED = 3;//充值失败
        public static final int STATUS_CANCELED = 4;//已撤销

        /**
         * Success is 0 here while the other order statuses start at 1, so these numbers do not
         * follow the order of the lifecycle.
         */
        public static final int STATUS_SUCCESS = 0;//充值成功

        /**
         * 充值状态: 0-处理中 2-充值完成
         */
        public static int PROCESSING = 0;// 处理中
        /**
         * PROCESSING and SUCCESS form a separate recharge-status scale from the STATUS_ values.
         * For example, 2 means completed here but waiting for payment under
         * STATUS_WAITING_PAYMENT.
         */
        public static int SUCCESS = 2;// 充值完成

        /**
         * A single value covers both successful and failed endings, so it cannot tell the caller
         * which outcome happened.
         */
        public static int FINISH = 1;// 结束 （包含充值成功，以及充值失败）
    }

    /**
     * 渠道类型（1苹果，2谷歌，3微信,4 支付宝）
     */
    public static class PayChannelType {
        public static final int CHANNEL_TYPE_ALIPAY = 4;// 支付宝支付类型
        /**
         * This value falls outside the 1 to 4 numbering listed in the comment above.
         */
        public static final int CHANNEL_TYPE_PING_PLUS = 13;   // 主动扫码
        public static final int CHANNEL_TYPE_WECHAT = 3;// 微信支付类型
        public static final int CHANNEL_TYPE_GOOGLE_PAY = 2;// 谷歌支付类型
    }

    /**
     * 支付渠道
     */
    public static class PayChannel {
        public static final String CHANNEL_OFFICIAL = "Official";// 官方支付
        public static final String CHANNEL_GOOGLE_PLAY = "Google Play";// Google Play
    }

    public static class PurchasePrepareStage {
        public static int END = 1;// 充值结束
        public static int START = 0;// 充值开始
    }

    // 子渠道
    public static class SubChannelCode {
        public static final String SUB_CHANNEL_CODE_WECHAT = "wx_pub_qr";

        public static final String SUB_CHANNEL_CODE_ALIPAY = "alipay_qr";
    }

    public static class PLATFORM {
        public static final int IOS = 1;
        public static final int ANDROID = 2;
        public static final int WEB = 3;
    }

    public static class API {
        /**
         * The URL ends with a slash, which Retrofit requires of a base URL.
         */
        public static final String OSS_WEB_SCHEME_BASE_URL = "https://website.xdcdn.net/";// 支付方式地址
    }

    public static class Bridge {
        public static final String BRIDGE_NAME = "XDWebInterface";// 桥接对象名
    }

    public static final String RETROFIT_NAME_OF_OSS = "xdg_oss_retrofit";

}
