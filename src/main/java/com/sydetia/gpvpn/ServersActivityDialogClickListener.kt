package com.sydetia.gpvpn

import android.content.DialogInterface
import android.content.SharedPreferences
import kotlin.jvm.internal.Ref

class ServersActivityDialogClickListener(
    private val gateC: Ref.ObjectRef<String>,
    private val editor: SharedPreferences.Editor,
    private val gateB: Ref.ObjectRef<String>,
    private val prefs: SharedPreferences,
    private val gateA: Ref.ObjectRef<String>,
    private val serverList: Ref.ObjectRef<String>,
    private val activity: ServersActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ServersActivity.handleVpnDialogClick(
            gateC, editor, gateB,
            prefs,
            gateA, serverList, activity,
            dialog, which
        )
    }
}
