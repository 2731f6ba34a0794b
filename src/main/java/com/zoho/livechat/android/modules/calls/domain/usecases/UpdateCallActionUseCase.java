/*
 * Empty final class; it declares no fields or methods and holds no state.
 */
package com.zoho.livechat.android.modules.calls.domain.usecases;

public final class UpdateCallActionUseCase {
}
