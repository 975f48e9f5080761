/*
 * Gson TypeToken for Map<String, Any>, used to parse requestAnnouncementUnread's extra string.
 */
package com.xd.sdk.announcement.bridge

import com.google.gson.reflect.TypeToken

internal class RequestAnnouncementUnreadConfigType : TypeToken<Map<String, Any>>()
