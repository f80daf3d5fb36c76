/*
 * Hosts the main activity's Compose tree and its single dialog slot. ActivityMainContent gets the
 * view model, reapplies the system bar icon style on every resume, and gives descendants a dialog
 * trigger through localDialogTrigger that forwards to main.triggerDialog. Navigation renders
 * inside a Surface padded above the navigation bar. While main.showDialog is true, the type of
 * main.localDialogData picks one dialog. Every button handler built here calls main.dismissDialog
 * first and then the matching optional callback from that data, so a dialog is dismissed before
 * any caller code runs.
 */
package com.sydetia.gpvpn

import android.app.Activity
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.gpvpn.ui.ext.DialogConfirm
import com.sydetia.gpvpn.ui.ext.DialogFilterByCc
import com.sydetia.gpvpn.ui.ext.DialogInput
import com.sydetia.gpvpn.ui.ext.DialogInputMultiline
import com.sydetia.gpvpn.ui.ext.DialogInputShare
import com.sydetia.gpvpn.ui.ext.DialogSelect
import com.sydetia.gpvpn.ui.ext.DialogSelectData
import com.sydetia.gpvpn.ui.ext.DialogToast
import com.sydetia.gpvpn.ui.ext.LocalDialogType
import com.sydetia.gpvpn.ui.ext.localDialogTrigger
import com.sydetia.gpvpn.ui.theme.AppTheme
import com.sydetia.gpvpn.ui.theme.backgroundColor1

/**
 * Entry composable; AppTheme wraps all of ActivityMainContent, so the dialogs drawn there share
 * the theme of the screens.
 */
@Composable
fun ActivityMainApp() {
    AppTheme {
        ActivityMainContent()
    }
}

/**
 * The view model comes from the nearest LocalViewModelStoreOwner. checkNotNull throws
 * IllegalStateException with its message when none is provided, rather than letting viewModel
 * fail. viewModel returns the same instance for the same owner, so main outlives recompositions.
 */
@Composable
fun ActivityMainContent() {
    
    // Shared view model of the main activity
    val main: viewMain = viewModel(
        viewModelStoreOwner = checkNotNull(
            LocalViewModelStoreOwner.current
        ) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    )
    
    val context = LocalContext.current
    // Safe cast: when the context is not an Activity, activity is null and the whole bar
    // appearance block is skipped.
    val activity = context as? Activity
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // Keep light status bar and navigation bar icons whenever the screen is resumed
    if (activity != null) {
        // Keyed on the lifecycle object, so the effect restarts only if a different lifecycle is
        // supplied. repeatOnLifecycle runs the block each time the lifecycle reaches RESUMED and
        // cancels it when it falls below, so the icon style is set again after every pause and
        // resume.
        LaunchedEffect(lifecycleOwner.lifecycle) {
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                val window = activity.window
                val insetsController = WindowCompat.getInsetsController(
                    window,
                    window.decorView
                )
                insetsController.setAppearanceLightStatusBars(false)
                insetsController.setAppearanceLightNavigationBars(false)
            }
        }
    }
    
    // Only AppNavigation and its children receive this trigger. The dialog branch further down
    // sits outside the provider, so a composable inside a dialog that reads localDialogTrigger
    // gets the local's default instead.
    CompositionLocalProvider(
        localDialogTrigger provides { main.triggerDialog(it) }
    ) {
        // windowInsetsPadding comes before fillMaxSize, so the surface and its background colour
        // fill only the space above the navigation bar.
        Surface(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.navigationBars)
                .fillMaxSize(),
            color = backgroundColor1
        ) {
            AppNavigation(main)
        }
    }
    
    // Dialogs are composed after the Surface and only while showDialog is true; the branch depends
    // solely on the type of the localDialogData read here.
    if (main.showDialog) {
        val dialogData = main.localDialogData
        when (dialogData.type) {
            LocalDialogType.CONFIRM -> {
                // Each handler is remembered with main and dialogData as keys. It keeps one
                // instance across recompositions and is rebuilt when a different dialogData
                // arrives, so it never calls the callbacks of an earlier dialog. A null callback
                // still dismisses.
                val onNegativeAction: () -> Unit = remember(main, dialogData) {
                    {
                        main.dismissDialog()
                        dialogData.onNegativeClick?.invoke()
                    }
                }
                val onNeutralAction: () -> Unit = remember(main, dialogData) {
                    {
                        main.dismissDialog()
                        dialogData.onNeutralClick?.invoke()
                    }
                }
                val onPositiveAction: (String) -> Unit = remember(main, dialogData) {
                    { input: String ->
                        main.dismissDialog()
                        dialogData.onPositiveClick?.invoke(input)
                    }
                }
                
                // Arguments are positional and many share a type, so the order must match
                // DialogConfirm's parameter list exactly; swapping two strings or colours would
                // still compile.
                DialogConfirm(
                    dialogData.dropdownItems,
                    dialogData.dropdownSelected,
                    dialogData.dropdownSelectedAction,
                    dialogData.isForceDialog,
                    dialogData.isForceMessageMaxLines,
                    dialogData.isShowBannerAds,
                    dialogData.isShowNativeAds,
                    dialogData.message,
                    dialogData.negativeColor,
                    dialogData.negativeText,
                    dialogData.neutralColor,
                    dialogData.neutralText,
                    onNegativeAction,
                    onNeutralAction,
                    onPositiveAction,
                    dialogData.positiveColor,
                    dialogData.positiveText,
                    dialogData.title,
                    dialogData.titleIcon
                )
            }
            
            // The filter dialog has no neutral button. Its positive handler forwards the selected
            // set to onPositiveFilterClick, not onPositiveClick.
            LocalDialogType.FILTER -> {
                val onNegativeAction: () -> Unit = remember(main, dialogData) {
                    {
                        main.dismissDialog()
                        dialogData.onNegativeClick?.invoke()
                    }
                }

                val onPositiveAction: (Set<String>) -> Unit = remember(main, dialogData) {
                    { selected: Set<String> ->
                        main.dismissDialog()
                        dialogData.onPositiveFilterClick?.invoke(selected)
                    }
                }
                
                DialogFilterByCc(
                    dialogData.isForceDialog,
                    dialogData.negativeColor,
                    dialogData.negativeText,
                    onNegativeAction,
                    onPositiveAction,
                    dialogData.options,
                    dialogData.positiveColor,
                    dialogData.positiveText,
                    dialogData.selected,
                    dialogData.title
                )
            }
            
            LocalDialogType.INPUT -> {
                // key ties this dialog's composition to its title. If an input dialog titled
                // "Port" replaces one titled "Name" while showDialog stays true, everything
                // remembered inside DialogInput is discarded and starts fresh.
                key(dialogData.title) {
                    val onNegativeAction: () -> Unit = remember(main, dialogData) {
                        {
                            main.dismissDialog()
                            dialogData.onNegativeClick?.invoke()
                        }
                    }
                    val onNeutralAction: () -> Unit = remember(main, dialogData) {
                        {
                            main.dismissDialog()
                            dialogData.onNeutralClick?.invoke()
                        }
                    }
                    val onPositiveAction: (String) -> Unit = remember(main, dialogData) {
                        { input: String ->
                            main.dismissDialog()
                            dialogData.onPositiveClick?.invoke(input)
                        }
                    }
                    
                    DialogInput(
                        dialogData.input,
                        dialogData.isForceDialog,
                        dialogData.isForceNumber,
                        dialogData.isForceNumberMax,
                        dialogData.message,
                        dialogData.negativeColor,
                        dialogData.negativeText,
                        dialogData.neutralColor,
                        dialogData.neutralText,
                        onNegativeAction,
                        onNeutralAction,
                        onPositiveAction,
                        dialogData.positiveColor,
                        dialogData.positiveText,
                        dialogData.title
                    )
                }
            }
            
            LocalDialogType.MULTI -> {
                // Same title key as the input dialog, so state remembered by DialogInputMultiline
                // resets when the title changes.
                key(dialogData.title) {
                    val onNegativeAction: () -> Unit = remember(main, dialogData) {
                        {
                            main.dismissDialog()
                            dialogData.onNegativeClick?.invoke()
                        }
                    }
                    val onPositiveAction: (String) -> Unit = remember(main, dialogData) {
                        { input: String ->
                            main.dismissDialog()
                            dialogData.onPositiveClick?.invoke(input)
                        }
                    }
                    
                    DialogInputMultiline(
                        dialogData.input, dialogData.inputMax,
                        dialogData.isForceDialog,
                        dialogData.message,
                        dialogData.negativeColor,
                        dialogData.negativeText,
                        onNegativeAction,
                        onPositiveAction,
                        dialogData.positiveColor,
                        dialogData.positiveText,
                        dialogData.title,
                    )
                    
                }
            }
            
            LocalDialogType.SHARE -> {
                val onNegativeAction: () -> Unit = remember(main, dialogData) {
                    {
                        main.dismissDialog()
                        dialogData.onNegativeClick?.invoke()
                    }
                }
                // The nine values reach onPositiveShareClick in the order port, user, pass,
                // method, privateKey, publicKey, uuid, shortIds, sni. All are String, so the
                // compiler cannot catch a reordering here or in DialogInputShare.
                val onShareAction: (String, String, String, String, String, String, String, String, String) -> Unit =
                    remember(main, dialogData) {
                        { port: String,
                          user: String,
                          pass: String,
                          method: String,
                          privateKey: String,
                          publicKey: String,
                          uuid: String,
                          shortIds: String,
                          sni: String ->
                            main.dismissDialog()
                            dialogData.onPositiveShareClick?.invoke(
                                port, user, pass, method, privateKey, publicKey, uuid, shortIds, sni
                            )
                        }
                    }
                
                // The arguments are listed alphabetically, an order unlike the handler's
                // parameters above; shareProtocol is passed in but is not among the values
                // returned.
                DialogInputShare(
                    dialogData.isForceDialog,
                    dialogData.negativeColor,
                    dialogData.negativeText,
                    onNegativeAction,
                    onShareAction,
                    dialogData.positiveColor,
                    dialogData.positiveText,
                    dialogData.shareMethod,
                    dialogData.sharePass,
                    dialogData.sharePort,
                    dialogData.sharePrivateKey,
                    dialogData.shareProtocol,
                    dialogData.sharePublicKey,
                    dialogData.shareShortIds,
                    dialogData.shareSni,
                    dialogData.shareUUID,
                    dialogData.shareUser,
                    dialogData.title
                )
            }
            
            LocalDialogType.SELECT -> {
                // Choosing an item dismisses the dialog and hands the chosen DialogSelectData to
                // onItemClick.
                val onItemAction: (DialogSelectData) -> Unit = remember(main, dialogData) {
                    { item: DialogSelectData ->
                        main.dismissDialog()
                        dialogData.onItemClick?.invoke(item)
                    }
                }
                val onNegativeAction: () -> Unit = remember(main, dialogData) {
                    {
                        main.dismissDialog()
                        dialogData.onNegativeClick?.invoke()
                    }
                }
                
                DialogSelect(
                    dialogData.isForceDialog,
                    dialogData.items,
                    dialogData.negativeColor,
                    dialogData.negativeText,
                    onItemAction,
                    onNegativeAction,
                    dialogData.title
                )
            }
            
            LocalDialogType.TOAST -> {
                // The toast gets one handler, which dismisses and then calls onDismiss; duration
                // and message pass straight through.
                val onToastAction: () -> Unit = remember(main, dialogData) {
                    {
                        main.dismissDialog()
                        dialogData.onDismiss?.invoke()
                    }
                }
                
                DialogToast(
                    dialogData.duration,
                    dialogData.message,
                    onToastAction
                )
            }
        }
    }
}
