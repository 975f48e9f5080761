/*
 * Opens a web payment page in a Custom Tab and then logs which app on the device would handle that
 * tab's intent. The constructor styles the inherited builder with a white toolbar, no share menu,
 * a slide-in start animation, a hideable URL bar and a visible page title. openCustomTab hands off
 * to the parent, and only when the parent leaves a built intent does it query the package manager
 * and report the first match to the payment logger.
 */
package com.xd.intl.payment.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.TDSLogger;

import java.util.List;

public class WebPayCustomTab extends XDCustomTab {
    public WebPayCustomTab(String mUrl, CustomTabsSession customTabsSession) {
        super(mUrl, customTabsSession);
        // CCT 配置
        customTabsIntentBuilder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        // 设置 Toolbar 颜色
                        .setToolbarColor(Color.WHITE)
                        .build())
                // 设置分享状态: 无菜单 SHARE_STATE_OFF
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                // 设置进入动画
                .setStartAnimations(LifeUtil.getApp(), R.anim.slide_in_right, 0)
                // 设置可以收起地址栏
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true);
    }

    @Override
    public boolean openCustomTab(Activity activity, String url) {
        // The parent's result is returned unchanged, so the lookup below only feeds logging and
        // cannot change whether the tab opened.
        boolean result = super.openCustomTab(activity, url);
        if (resultCCTIntent != null) {
            List<ResolveInfo> resolveList = resolveCCTIntent(resultCCTIntent.intent);
            // Several activities can match, but only the first entry of the list is reported.
            if (resolveList != null && resolveList.size() > 0) {
                PaymentLogger.getInstance().callCCTPageInfo(resolveList.get(0));
            }
        }

        return result;
    }

    /**
     * Returns null instead of throwing when the package manager query fails, so a lookup error
     * only adds a warning to the log.
     */
    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        try {
            PackageManager pm = LifeUtil.getApp().getPackageManager();
            return pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            TDSLogger.w("Web payment resolve cct intent error: " + e.getMessage());
            return null;
        }
    }
}
