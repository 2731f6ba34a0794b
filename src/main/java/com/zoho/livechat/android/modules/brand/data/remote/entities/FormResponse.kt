package com.zoho.livechat.android.modules.brand.data.remote.entities

/**
 * The server's pre-chat form answer; nothing reads its fields yet.
 */
class FormResponse
