package com.velrolin

import android.app.Application

/**
 * The app's Application class, declared in the manifest; the host creates it and [inst] returns it.
 */
class MLinkApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set as the process starts, so inst() may be called from anywhere afterwards.
        instance = this
    }

    companion object {
        private lateinit var instance: MLinkApplication

        /**
         * Throws if called before onCreate has run, as the lateinit field is then unset.
         */
        fun inst(): MLinkApplication = instance
    }
}
