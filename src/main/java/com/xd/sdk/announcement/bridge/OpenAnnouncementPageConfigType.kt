/*
 * Gson TypeToken for Map<String, Any>, used to parse openAnnouncementPage's extra string.
 */
package com.xd.sdk.announcement.bridge

import com.google.gson.reflect.TypeToken

internal class OpenAnnouncementPageConfigType : TypeToken<Map<String, Any>>()
