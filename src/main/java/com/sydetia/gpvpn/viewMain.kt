/*
 * Holds the state of one shared dialog and the custom server list as Compose state, so screens
 * that read showDialog or localDialogData redraw when triggerDialog or dismissDialog changes them.
 */
package com.sydetia.gpvpn

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.sydetia.gpvpn.ui.ext.LocalDialogData

class viewMain : ViewModel() {
    var showDialog by mutableStateOf(false)
        private set
    var localDialogData by mutableStateOf(LocalDialogData())
        private set

    // Servers added on the custom screen
    val customServers = mutableStateListOf<String>()

    fun triggerDialog(data: LocalDialogData) {
        // The data is set before the flag, so the dialog's first draw after it appears already
        // reads the new content.
        localDialogData = data
        showDialog = true
    }

    fun dismissDialog() {
        showDialog = false
    }
}
