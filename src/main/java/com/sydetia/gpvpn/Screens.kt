/*
 * Compose screens of the app's navigation graph, each taking the NavController and a viewMain. The
 * loading screen shows an indicator and, after a short delay, replaces itself with the dashboard.
 * The dashboard draws its background and a column of buttons, each navigating to a route string.
 * The other screens share one titled frame with a back button. The custom-server screen asks for
 * addresses through the dialog trigger supplied by the composition.
 */
package com.sydetia.gpvpn

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sydetia.gpvpn.ui.ext.HSpacer
import com.sydetia.gpvpn.ui.ext.LocalDialogData
import com.sydetia.gpvpn.ui.ext.LocalDialogType
import com.sydetia.gpvpn.ui.ext.VSpacer
import com.sydetia.gpvpn.ui.ext.localDialogTrigger
import kotlinx.coroutines.delay

@Composable
fun ScreenLoading(navController: NavController, view: viewMain) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        AnimatedVisibility(visible = true) { DashboardLoadingIndicator() }
    }
    // The loading screen leaves the back stack, so back from the dashboard does not return to it
    LaunchedEffect(Unit) {
        // 1500 ms; LaunchedEffect(Unit) runs this once, and leaving the screen earlier cancels the
        // wait, so no navigation happens.
        delay(1500)
        navController.navigate("dashboard") { popUpTo("loading") { inclusive = true } }
    }
}

@Composable
fun ScreenDashboard(navController: NavController, view: viewMain) {
    val background = remember {
        // A default ColorMatrix is the identity, so the image is drawn unchanged at scale 1;
        // remember keeps the same data across recompositions.
        BackgroundData(LayerData(R.drawable.dashboard_background, ColorMatrix().values, 1f, 1f))
    }
    Box(Modifier.fillMaxSize()) {
        DashboardBackground(background)
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each pair is a route and its button label; the route string must match a
            // destination's name in the graph.
            listOf("servers" to "Servers", "history" to "History", "custom" to "Custom server",
                "appfilter" to "App filter", "about" to "About").forEach { (route, label) ->
                Button(onClick = { navController.navigate(route) }) { Text(label) }
                VSpacer(8.dp)
            }
        }
    }
}

@Composable
private fun ScreenFrame(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Everything inside takes the theme's onBackground colour as its default content colour.
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.headlineSmall)
            VSpacer()
            content()
        }
    }
}

@Composable
private fun BackButton(navController: NavController) {
    // Pops this screen and returns to the previous destination.
    TextButton(onClick = { navController.popBackStack() }) { Text("Back") }
}

@Composable
fun ScreenServers(navController: NavController, view: viewMain) {
    ScreenFrame("Servers") { BackButton(navController) }
}

@Composable
fun ScreenHistory(navController: NavController, view: viewMain) {
    ScreenFrame("History") { BackButton(navController) }
}

@Composable
fun ScreenAppFilter(navController: NavController, view: viewMain) {
    ScreenFrame("App filter") { BackButton(navController) }
}

@Composable
fun ScreenAbout(navController: NavController, view: viewMain) {
    ScreenFrame("About") {
        Text(stringResource(R.string.app_name))
        Text("Version " + stringResource(R.string.version))
        VSpacer()
        BackButton(navController)
    }
}

// Add server takes a server through the multiline dialog and lists it here
@Composable
fun ScreenCustom(navController: NavController, view: viewMain) {
    // Read during composition; the local's default does nothing, so without a provider the Add
    // button opens no dialog.
    val triggerDialog = localDialogTrigger.current
    ScreenFrame("Custom server") {
        view.customServers.forEach { Text(it) }
        VSpacer()
        Row {
            // Cancel leaves the screen the same way the back button does.
            TextButton(onClick = { navController.popBackStack() }, content = cancelLabel)
            HSpacer()
            // Add opens a MULTI dialog; its positive action receives the typed text and appends it
            // to view.customServers as it is, an empty string included.
            TextButton(onClick = {
                triggerDialog(
                    LocalDialogData(
                        type = LocalDialogType.MULTI,
                        title = "Add server",
                        message = "Server address",
                        positiveText = "Add",
                        negativeText = "Cancel",
                        onPositiveClick = { view.customServers.add(it) }
                    )
                )
            }, content = addServerLabel)
        }
    }
}
