/*
 * Runtime-retained marker annotation with no elements, readable by reflection.
 */
package com.zoho.livechat.android.modules.common.data.remote.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreAccessTokenRenewal {
}
