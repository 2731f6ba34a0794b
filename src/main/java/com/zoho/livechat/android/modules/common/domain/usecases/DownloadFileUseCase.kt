/*
 * Holds a CommonRepository as a public property and declares no methods of its own.
 */
package com.zoho.livechat.android.modules.common.domain.usecases

import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository

class DownloadFileUseCase(val commonRepository: CommonRepository)
