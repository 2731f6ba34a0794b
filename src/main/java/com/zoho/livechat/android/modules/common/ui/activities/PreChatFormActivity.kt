package com.zoho.livechat.android.modules.common.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velrolin.app.R
import com.zoho.livechat.android.modules.conversations.ui.fragments.PrechatFormFragment

/**
 * The pre-chat form of the traditional type, which the home's new-chat (or call) button opens:
 * it hosts PrechatFormFragment, which gets the extras that started it (chid,
 * requested_for_call_type_chat, can_finish_activity_on_call, acknowledgement_key) as its arguments.
 */
class PreChatFormActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.siq_activity_prechat_form)
        setActionBar(requireViewById(R.id.siq_prechat_toolbar))
        actionBar?.setTitle(R.string.livechat_prechat_title)
        val fragment = PrechatFormFragment()
        fragment.arguments = intent.extras ?: Bundle()
        supportFragmentManager.beginTransaction().replace(R.id.siq_prechat_fragment_container, fragment).commit()
    }
}
