/*
 * Runtime-retained marker annotation with no elements; CommonApiService.getFile carries it.
 */
package com.zoho.livechat.android.modules.common.data.remote.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreBaseUrlRedirection {
}
