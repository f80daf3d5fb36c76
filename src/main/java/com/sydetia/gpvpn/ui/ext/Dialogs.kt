/*
 * Compose dialogs described by LocalDialogData: a confirm dialog with an optional dropdown, a
 * country filter, single-line input, multiline input, a share-settings form, an item list and a
 * timed toast. A screen asks for one by passing LocalDialogData to the function held in
 * localDialogTrigger. All but the toast use DialogFrame, which puts the buttons in one row and the
 * body in a scrolling column. None of them hides itself: each button only calls its callback, and
 * the caller that shows the dialog decides when it goes away. Values the user edits live in
 * remembered state until a positive button passes them out.
 */
package com.sydetia.gpvpn.ui.ext

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Popup
import com.sydetia.gpvpn.ui.theme.negativeColor as themeNegativeColor
import com.sydetia.gpvpn.ui.theme.positiveColor as themePositiveColor
import kotlinx.coroutines.delay

/**
 * One kind per dialog composable below; ScreenCustom, for instance, asks for MULTI to get the
 * multiline input.
 */
enum class LocalDialogType { CONFIRM, FILTER, INPUT, MULTI, SHARE, SELECT, TOAST }

/**
 * One row of DialogSelect; the whole item is handed back when it is tapped.
 */
data class DialogSelectData(val text: String)

/**
 * What one dialog shows and what its buttons do. A button whose text is empty is not shown.
 */
data class LocalDialogData(
    val type: LocalDialogType = LocalDialogType.CONFIRM,
    val title: String = "",
    val titleIcon: ImageVector? = null,
    val message: String = "",
    val isForceDialog: Boolean = false,
    val isForceMessageMaxLines: Int = Int.MAX_VALUE,
    val isShowBannerAds: Boolean = false,
    val isShowNativeAds: Boolean = false,
    val positiveText: String = "",
    val positiveColor: Color = themePositiveColor,
    val negativeText: String = "",
    val negativeColor: Color = themeNegativeColor,
    val neutralText: String = "",
    val neutralColor: Color = Color.Gray,
    val onPositiveClick: ((String) -> Unit)? = null,
    val onNegativeClick: (() -> Unit)? = null,
    val onNeutralClick: (() -> Unit)? = null,
    val dropdownItems: List<String> = emptyList(),
    val dropdownSelected: String = "",
    val dropdownSelectedAction: (String) -> Unit = {},
    val options: List<DialogFilterByCcData> = emptyList(),
    val selected: Set<String> = emptySet(),
    val onPositiveFilterClick: ((Set<String>) -> Unit)? = null,
    val input: String = "",
    val inputMax: Int = Int.MAX_VALUE,
    val isForceNumber: Boolean = false,
    val isForceNumberMax: Int = Int.MAX_VALUE,
    val shareProtocol: String = "",
    val sharePort: String = "",
    val shareUser: String = "",
    val sharePass: String = "",
    val shareMethod: String = "",
    val sharePrivateKey: String = "",
    val sharePublicKey: String = "",
    val shareUUID: String = "",
    val shareShortIds: String = "",
    val shareSni: String = "",
    val onPositiveShareClick: ((String, String, String, String, String, String, String, String, String) -> Unit)? = null,
    val items: List<DialogSelectData> = emptyList(),
    val onItemClick: ((DialogSelectData) -> Unit)? = null,
    val duration: Long = 2000,
    val onDismiss: (() -> Unit)? = null
)

// Lets a screen ask the activity for a dialog
val localDialogTrigger = staticCompositionLocalOf<(LocalDialogData) -> Unit> { {} }

/**
 * Empty text draws nothing, so a dialog shows only the buttons given a label, in the order its
 * caller lists them.
 */
@Composable
private fun DialogButton(text: String, color: Color, onClick: () -> Unit) {
    if (text.isNotEmpty()) {
        TextButton(onClick = onClick) { Text(text, color = color) }
    }
}

// A forced dialog stays open on back and outside taps; otherwise these count as the negative button
@Composable
private fun DialogFrame(
    isForceDialog: Boolean,
    title: String,
    onNegativeAction: () -> Unit,
    buttons: @Composable RowScope.() -> Unit,
    titleIcon: ImageVector? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // The whole button row goes in the confirm slot, and the icon slot stays empty when no
    // titleIcon is given.
    AlertDialog(
        onDismissRequest = { if (!isForceDialog) onNegativeAction() },
        confirmButton = { Row(content = buttons) },
        icon = titleIcon?.let { { Icon(it, contentDescription = null) } },
        title = { Text(title) },
        text = { Column(Modifier.verticalScroll(rememberScrollState()), content = content) },
        properties = DialogProperties(dismissOnBackPress = !isForceDialog, dismissOnClickOutside = !isForceDialog)
    )
}

@Composable
fun DialogConfirm(
    dropdownItems: List<String>,
    dropdownSelected: String,
    dropdownSelectedAction: (String) -> Unit,
    isForceDialog: Boolean,
    isForceMessageMaxLines: Int,
    isShowBannerAds: Boolean,
    isShowNativeAds: Boolean,
    message: String,
    negativeColor: Color,
    negativeText: String,
    neutralColor: Color,
    neutralText: String,
    onNegativeAction: () -> Unit,
    onNeutralAction: () -> Unit,
    onPositiveAction: (String) -> Unit,
    positiveColor: Color,
    positiveText: String,
    title: String,
    titleIcon: ImageVector?
) {
    // Starts from dropdownSelected; the positive button passes whatever is chosen at that moment.
    var chosen by remember { mutableStateOf(dropdownSelected) }
    var expanded by remember { mutableStateOf(false) }
    DialogFrame(isForceDialog, title, onNegativeAction, {
        DialogButton(neutralText, neutralColor, onNeutralAction)
        DialogButton(negativeText, negativeColor, onNegativeAction)
        // The neutral and negative buttons come first, and the positive one sits at the end of the
        // row.
        DialogButton(positiveText, positiveColor) { onPositiveAction(chosen) }
    }, titleIcon) {
        // Int.MAX_VALUE, the default, leaves the message's line count unlimited.
        Text(message, maxLines = isForceMessageMaxLines)
        if (dropdownItems.isNotEmpty()) {
            // The button reads "Choose" until an item is picked.
            TextButton(onClick = { expanded = true }) { Text(chosen.ifEmpty { "Choose" }) }
            // Dismissing the menu by tapping outside keeps the previous choice.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Picking an item updates the choice, closes the menu and reports it at once,
                // before any button is pressed.
                dropdownItems.forEach { item ->
                    DropdownMenuItem(text = { Text(item) }, onClick = {
                        chosen = item
                        expanded = false
                        dropdownSelectedAction(item)
                    })
                }
            }
        }
    }
}

@Composable
fun DialogFilterByCc(
    isForceDialog: Boolean,
    negativeColor: Color,
    negativeText: String,
    onNegativeAction: () -> Unit,
    onPositiveAction: (Set<String>) -> Unit,
    options: List<DialogFilterByCcData>,
    positiveColor: Color,
    positiveText: String,
    selected: Set<String>,
    title: String
) {
    // Each toggle builds a new set and assigns it, which is what changes the state and redraws the
    // boxes.
    var chosen by remember { mutableStateOf(selected) }
    DialogFrame(isForceDialog, title, onNegativeAction, {
        DialogButton(negativeText, negativeColor, onNegativeAction)
        // The positive button passes the set as edited; the negative one passes nothing, so
        // unconfirmed ticks go no further.
        DialogButton(positiveText, positiveColor) { onPositiveAction(chosen) }
    }) {
        options.forEach { option ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A box is ticked when its code is in the current set, not in the original
                // selected set.
                Checkbox(checked = option.cc in chosen, onCheckedChange = {
                    chosen = if (it) chosen + option.cc else chosen - option.cc
                })
                // flag is an optional drawable id, and the country code doubles as its
                // description.
                option.flag?.let { Image(painterResource(it), contentDescription = option.cc) }
                HSpacer(8.dp)
                Text(option.text)
            }
        }
    }
}

// With isForceNumber only digits are kept, up to the value isForceNumberMax
@Composable
fun DialogInput(
    input: String,
    isForceDialog: Boolean,
    isForceNumber: Boolean,
    isForceNumberMax: Int,
    message: String,
    negativeColor: Color,
    negativeText: String,
    neutralColor: Color,
    neutralText: String,
    onNegativeAction: () -> Unit,
    onNeutralAction: () -> Unit,
    onPositiveAction: (String) -> Unit,
    positiveColor: Color,
    positiveText: String,
    title: String
) {
    // Seeded from input on first composition only; later changes to input are ignored.
    var text by remember { mutableStateOf(input) }
    DialogFrame(isForceDialog, title, onNegativeAction, {
        DialogButton(neutralText, neutralColor, onNeutralAction)
        DialogButton(negativeText, negativeColor, onNegativeAction)
        DialogButton(positiveText, positiveColor) { onPositiveAction(text) }
    }) {
        Text(message)
        OutlinedTextField(
            value = text,
            onValueChange = { value ->
                val digits = value.filter { it.isDigit() }
                if (!isForceNumber) {
                    text = value
                } else if (digits.isEmpty() || (digits.toLongOrNull() ?: Long.MAX_VALUE) <= isForceNumberMax) {
                    // With isForceNumber and a maximum of 100, typing "12a" keeps "12", while
                    // "123" is refused and the text stays as it was. A digit run too long for a
                    // Long reads as Long.MAX_VALUE and is refused as well.
                    text = digits
                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = if (isForceNumber) KeyboardType.Number else KeyboardType.Text)
        )
    }
}

@Composable
fun DialogInputMultiline(
    input: String,
    inputMax: Int,
    isForceDialog: Boolean,
    message: String,
    negativeColor: Color,
    negativeText: String,
    onNegativeAction: () -> Unit,
    onPositiveAction: (String) -> Unit,
    positiveColor: Color,
    positiveText: String,
    title: String
) {
    var text by remember { mutableStateOf(input) }
    DialogFrame(isForceDialog, title, onNegativeAction, {
        DialogButton(negativeText, negativeColor, onNegativeAction)
        DialogButton(positiveText, positiveColor) { onPositiveAction(text) }
    }) {
        Text(message)
        // Each edit is cut to inputMax characters: with a limit of 5, pasting "abcdefg" keeps
        // "abcde". The starting input is not cut.
        OutlinedTextField(value = text, onValueChange = { text = it.take(inputMax) }, minLines = 3)
    }
}

@Composable
fun DialogInputShare(
    isForceDialog: Boolean,
    negativeColor: Color,
    negativeText: String,
    onNegativeAction: () -> Unit,
    onShareAction: (String, String, String, String, String, String, String, String, String) -> Unit,
    positiveColor: Color,
    positiveText: String,
    shareMethod: String,
    sharePass: String,
    sharePort: String,
    sharePrivateKey: String,
    shareProtocol: String,
    sharePublicKey: String,
    shareShortIds: String,
    shareSni: String,
    shareUUID: String,
    shareUser: String,
    title: String
) {
    // Labels and values share indexes, and values follow onShareAction's argument order, so adding
    // or moving a field means changing all three together.
    val labels = listOf("Port", "User", "Password", "Method", "Private key", "Public key", "UUID", "Short ids", "SNI")
    // A state list, so writing one entry redraws its field; it is remembered, so edits survive
    // recomposition.
    val values = remember {
        mutableStateListOf(sharePort, shareUser, sharePass, shareMethod, sharePrivateKey, sharePublicKey, shareUUID, shareShortIds, shareSni)
    }
    DialogFrame(isForceDialog, title, onNegativeAction, {
        DialogButton(negativeText, negativeColor, onNegativeAction)
        DialogButton(positiveText, positiveColor) {
            // Passes the edited values in label order; shareProtocol is shown only as a heading
            // and is not passed back.
            onShareAction(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8])
        }
    }) {
        Text(shareProtocol)
        labels.forEachIndexed { i, label ->
            OutlinedTextField(value = values[i], onValueChange = { values[i] = it }, label = { Text(label) }, singleLine = true)
        }
    }
}

@Composable
fun DialogSelect(
    isForceDialog: Boolean,
    items: List<DialogSelectData>,
    negativeColor: Color,
    negativeText: String,
    onItemAction: (DialogSelectData) -> Unit,
    onNegativeAction: () -> Unit,
    title: String
) {
    // There is only a negative button; picking an item is itself the choice and goes to
    // onItemAction.
    DialogFrame(isForceDialog, title, onNegativeAction, { DialogButton(negativeText, negativeColor, onNegativeAction) }) {
        items.forEach { item ->
            TextButton(onClick = { onItemAction(item) }) { Text(item.text) }
        }
    }
}

// Shows the message and closes itself after duration milliseconds
@Composable
fun DialogToast(duration: Long, message: String, onToastAction: () -> Unit) {
    // Keyed on Unit, so the timer starts once per showing; if the toast leaves composition first,
    // the wait is cancelled and onToastAction is not called.
    LaunchedEffect(Unit) {
        delay(duration)
        onToastAction()
    }
    // No dismiss request is given to the Popup, so closing it rests on the timer's callback.
    Popup(alignment = Alignment.BottomCenter) {
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.inverseSurface) {
            Text(message, Modifier.padding(16.dp))
        }
    }
}
