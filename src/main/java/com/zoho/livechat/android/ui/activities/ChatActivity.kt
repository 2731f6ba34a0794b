package com.zoho.livechat.android.ui.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toolbar
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.velrolin.app.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.modules.messages.ui.fragments.addChatOptions
import com.zoho.livechat.android.modules.messages.ui.fragments.onChatOptionSelected
import com.zoho.livechat.android.modules.messages.ui.fragments.handleActivityResult
import com.zoho.livechat.android.modules.messages.ui.fragments.onBackPressedCleanup
import com.zoho.livechat.android.modules.messages.ui.fragments.onFilePicked
import kotlinx.coroutines.launch

/**
 * The chat window: its toolbar is the action bar (in the brand's colour when there is one), and it
 * hosts ChatFragment, which gets the extras that started it (question, department_id and
 * department_name, acknowledgement_key, chid, is_from_start_chat, should_reopen_chat, mode) as its
 * arguments.
 */
class ChatActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
        private set

    private val chatFragment: ChatFragment?
        get() = supportFragmentManager.findFragmentById(R.id.siq_chat_fragment_container) as? ChatFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.siq_activity_chat)
        toolbar = requireViewById<Toolbar>(R.id.siq_chat_toolbar)
        // Without a brand colour the toolbar keeps its layout's colour.
        DeviceConfig.getInstance().themeColor?.let { toolbar.setBackgroundColor(it) }
        // This is the framework action bar (setActionBar), not AppCompat's, so actionBar below is
        // this toolbar's.
        setActionBar(toolbar)
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.livechat_chat_title)
            DeviceConfig.getInstance().themeColor?.let { setBackgroundDrawable(ColorDrawable(it)) }
        }
        // Up goes through onBackPressed, so it gets the same cleanup as back.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        showChat(intent)
    }

    /** A window opened again (it is single-task) shows the chat that the new intent names. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showChat(intent)
    }

    private fun showChat(intent: Intent) {
        val fragment = ChatFragment()
        // Extras may be null, but the fragment always gets a bundle.
        fragment.arguments = intent.extras ?: Bundle()
        // replace drops any chat fragment already shown, so each intent starts a fresh one.
        supportFragmentManager.beginTransaction().replace(R.id.siq_chat_fragment_container, fragment).commit()
    }

    /** The chat's options (ending it, mailing its transcript), as its state allows. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        chatFragment?.addChatOptions(menu)
        // Returns true even with no fragment, which leaves the menu empty.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        chatFragment?.onChatOptionSelected(item.itemId) == true || super.onOptionsItemSelected(item)

    @Deprecated("The framework's back handling, which the stand-in activity has")
    override fun onBackPressed() {
        val fragment = chatFragment
        if (fragment != null) {
            // finish waits for the suspending cleanup. If the scope is cancelled first, finish is
            // not called here.
            lifecycleScope.launch {
                fragment.onBackPressedCleanup()
                finish()
            }
        } else {
            finish()
        }
    }

    /** Back from the app's settings (where the camera may have been allowed) or a picker. */
    @Deprecated("The framework's result handling, which the stand-in activity has")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_PICKER_REQUEST_CODE) {
            // The picker that handleActivityResult opened from this activity (request code 0).
            chatFragment?.onFilePicked(ActivityResult(resultCode, data))
            return
        }
        // Every other request code goes to the fragment, which decides what it means.
        chatFragment?.handleActivityResult(requestCode)
    }

    private companion object {
        /**
         * Must match the request code the fragment's picker is started with. Changing one alone
         * sends picker results to the wrong handler.
         */
        const val FILE_PICKER_REQUEST_CODE = 0
    }
}
