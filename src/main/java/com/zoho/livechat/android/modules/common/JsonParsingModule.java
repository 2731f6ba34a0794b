/*
 * One shared Gson: field names kept as written, maps with complex keys written as arrays of
 * key-value pairs, and HTML characters left unescaped.
 */
package com.zoho.livechat.android.modules.common;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonParsingModule {

    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .enableComplexMapKeySerialization()
            .disableHtmlEscaping()
            .create();
}
