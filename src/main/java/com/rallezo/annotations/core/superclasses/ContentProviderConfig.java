package com.rallezo.annotations.core.superclasses;

import android.net.Uri;

public interface ContentProviderConfig {
    String AUTHORITY_CONTENT = "com.meltenor";
    Uri BASE_CONTENT_URI = Uri.parse("content://" + ContentProviderConfig.AUTHORITY_CONTENT);
    /**
     * Every "com" in the authority becomes "vnd", so "com.meltenor" gives
     * "vnd.android.cursor.dir/vnd.meltenor." before a type suffix.
     */
    String CURSOR_DIR = "vnd.android.cursor.dir/" + ContentProviderConfig.AUTHORITY_CONTENT.replace("com", "vnd") + ".";
    String CURSOR_ITEM = "vnd.android.cursor.item/" + ContentProviderConfig.AUTHORITY_CONTENT.replace("com", "vnd") + ".";
}
