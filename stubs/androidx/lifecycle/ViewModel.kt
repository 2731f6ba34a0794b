// Stand-in for AndroidX Lifecycle's ViewModel and its viewModelScope (lifecycle-viewmodel), which
// are not served here. viewModelScope is made on first use with a SupervisorJob on
// Dispatchers.Main.immediate and is cancelled when the model is cleared; clearing also calls
// onCleared. There is no ViewModelStore or ViewModelProvider: nothing here clears a model yet.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class ViewModel {
    private val lock = Any()
    private var scope: CoroutineScope? = null

    @Volatile
    private var cleared = false

    protected open fun onCleared() {}

    /** What a ViewModelStore does when its owner goes away: cancels viewModelScope, then onCleared. */
    internal fun clear() {
        cleared = true
        synchronized(lock) { scope }?.cancel()
        onCleared()
    }

    internal fun scope(): CoroutineScope = synchronized(lock) {
        scope ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also {
            scope = it
            if (cleared) it.cancel()
        }
    }
}

val ViewModel.viewModelScope: CoroutineScope
    get() = scope()
