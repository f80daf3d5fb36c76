/*
 * Starts a Compose UI from an activity, routes between seven named screens with one-second fades,
 * and renders a background layer whose image is cut into jittered triangles that each show a
 * displaced piece of the picture. ShuffledImageLayer works in two background stages. First it
 * decodes the bitmap on the IO dispatcher. Then it builds a random triangle mesh and a shuffled
 * index list on the Default dispatcher. Each result lands in remembered state, so the layer
 * recomposes when it arrives and draws nothing until both exist.
 */
package com.sydetia.gpvpn

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivityMain : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All window content comes from ActivityMainApp; the activity itself holds no UI state.
        setContent { ActivityMainApp() }
    }
}

@Composable
fun AppNavigation(view: viewMain) {
    // The remembered controller keeps its back stack across recompositions, and every screen gets
    // it along with the same view argument.
    val navController = rememberNavController()

    // Every launch enters through the loading route, and the route strings here must match exactly
    // the strings the screens navigate to.
    NavHost(
        navController = navController,
        startDestination = "loading",
        enterTransition = { fadeIn(animationSpec = tween(1000)) },
        exitTransition = { fadeOut(animationSpec = tween(1000)) },
        popEnterTransition = { fadeIn(animationSpec = tween(1000)) },
        popExitTransition = { fadeOut(animationSpec = tween(1000)) }
    ) {
        composable("loading") { ScreenLoading(navController, view) }
        composable("dashboard") { ScreenDashboard(navController, view) }
        composable("servers") { ScreenServers(navController, view) }
        composable("history") { ScreenHistory(navController, view) }
        composable("about") { ScreenAbout(navController, view) }
        composable("custom") { ScreenCustom(navController, view) }
        composable("appfilter") { ScreenAppFilter(navController, view) }
    }
}

/**
 * A composable that draws an image split into triangular glass shards,
 * each shard showing the image shifted by the offset to a randomly paired shard.
 */
@Composable
fun ShuffledImageLayer(layerData: LayerData, blendMode: BlendMode) {
    val context = LocalContext.current
    val imageRes = layerData.imageId

    // The image is loaded on demand and downsampled
    val imageBitmap = remember(imageRes) { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on the resource id, so a new imageId reloads the bitmap. Any exception turns into
    // null, which leaves the layer blank.
    LaunchedEffect(imageRes) {
        imageBitmap.value = withContext(Dispatchers.IO) {
            try {
                // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and
                // allocates no pixels.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeResource(context.resources, imageRes, options)

                val targetSize = 800
                var inSampleSize = 1
                // Example: a 3000x2000 image gives halves of 1500 and 1000. Both are at least 800,
                // so inSampleSize doubles to 2. Then 750 fails the test, so the image is decoded
                // at 1500x1000, never below the target on either side.
                if (options.outHeight > targetSize || options.outWidth > targetSize) {
                    val halfHeight = options.outHeight / 2
                    val halfWidth = options.outWidth / 2
                    while (halfHeight / inSampleSize >= targetSize &&
                        halfWidth / inSampleSize >= targetSize) {
                        inSampleSize *= 2
                    }
                }
                options.inSampleSize = inSampleSize
                options.inJustDecodeBounds = false
                BitmapFactory.decodeResource(context.resources, imageRes, options)?.asImageBitmap()
            } catch (e: Exception) { null }
        }
    }

    // An early return draws nothing; the state write from the effect triggers the next
    // recomposition.
    val bitmap = imageBitmap.value ?: return
    val colorFilter = remember(layerData.matrix) {
        ColorFilter.colorMatrix(ColorMatrix(layerData.matrix))
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        val w = constraints.maxWidth.toFloat()
        val h = constraints.maxHeight.toFloat()
        // A zero size would make the cell sizes and the cover scale below meaningless, so nothing
        // is drawn.
        if (w <= 0f || h <= 0f) return@BoxWithConstraints

        // The grid is calculated off the UI thread; a State holds the generated shards and the
        // shuffled indices
        val shardsState = remember { mutableStateOf<Pair<List<GlassShardData>, List<Int>>?>(null) }

        LaunchedEffect(layerData, w, h) {
            shardsState.value = withContext(Dispatchers.Default) {
                // A grid of 5 to 10 columns and rows gives 50 to 200 triangles, since each cell
                // yields two.
                val randomCols = (5..10).random()
                val randomRows = (5..10).random()
                val colWidth = w / randomCols
                val rowHeight = h / randomRows

                val gridPoints = Array(randomCols + 1) { x ->
                    Array(randomRows + 1) { y ->
                        val initialX = x * colWidth
                        val initialY = y * rowHeight
                        // Border points are never moved, so the mesh still covers the full
                        // rectangle. Interior points move by up to 0.6 of a cell. With colWidth
                        // 100, dx falls in [-60, 60).
                        val dx = if (x == 0 || x == randomCols) 0f else (Random.nextFloat() - 0.5f) * colWidth * 1.2f
                        val dy = if (y == 0 || y == randomRows) 0f else (Random.nextFloat() - 0.5f) * rowHeight * 1.2f
                        Offset(initialX + dx, initialY + dy)
                    }
                }

                val shards = mutableListOf<GlassShardData>()
                for (x in 0 until randomCols) {
                    for (y in 0 until randomRows) {
                        val p1 = gridPoints[x][y]
                        val p2 = gridPoints[x + 1][y]
                        val p3 = gridPoints[x + 1][y + 1]
                        val p4 = gridPoints[x][y + 1]

                        val path1 = Path().apply {
                            moveTo(p1.x, p1.y); lineTo(p2.x, p2.y); lineTo(p3.x, p3.y); close()
                        }
                        // Each cell is split along its p1-p3 diagonal. The stored center is the
                        // triangle's centroid, the mean of its three corners.
                        shards.add(GlassShardData(Offset((p1.x + p2.x + p3.x)/3f, (p1.y + p2.y + p3.y)/3f), path1))

                        val path2 = Path().apply {
                            moveTo(p1.x, p1.y); lineTo(p3.x, p3.y); lineTo(p4.x, p4.y); close()
                        }
                        shards.add(GlassShardData(Offset((p1.x + p3.x + p4.x)/3f, (p1.y + p3.y + p4.y)/3f), path2))
                    }
                }
                // Pair the shards with a shuffled order of their indices.
                Pair(shards, shards.indices.shuffled())
            }
        }

        // Both the shard list and the permutation come from one state value, so their sizes always
        // match.
        val (shards, shuffledIndices) = shardsState.value ?: return@BoxWithConstraints

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The scale applies to the whole canvas around the layer's default center
                    // pivot. The blend mode controls how this layer composites over what lies
                    // beneath it.
                    this.scaleX = layerData.scaleX
                    this.scaleY = layerData.scaleY
                    this.blendMode = blendMode
                }
        ) {
            val imgW = bitmap.width.toFloat()
            val imgH = bitmap.height.toFloat()

            // Taking the larger ratio makes the image cover the area and crop the overflow.
            // Example: a 1080x1920 area and a 1500x1000 image give ratios 0.72 and 1.92. Scale
            // 1.92 draws 2880x1920 with left at -900.
            val scale = max(w / imgW, h / imgH)

            val drawWidth = imgW * scale
            val drawHeight = imgH * scale
            val left = (w - drawWidth) / 2f
            val top = (h - drawHeight) / 2f

            // The underlying plate, drawn in one call
            drawImage(
                image = bitmap,
                dstOffset = IntOffset(left.toInt(), top.toInt()),
                dstSize = IntSize(drawWidth.toInt(), drawHeight.toInt()),
                alpha = 0.85f,
                colorFilter = colorFilter
            )

            // The shards
            for (i in shards.indices) {
                val baseShard = shards[i]
                // The indices form a permutation, so each shard is some shard's partner exactly
                // once. A shard may pair with itself and then shows no shift.
                val targetShard = shards[shuffledIndices[i]]

                // Offset between this shard and its shuffled partner
                val shiftX = baseShard.center.x - targetShard.center.x
                // Translating by base minus target places the image around the partner's centroid
                // under this shard's clip.
                val shiftY = baseShard.center.y - targetShard.center.y

                val canvas = drawContext.canvas
                val originalSize = drawContext.size

                // Clip and translate pile up on the canvas, so each shard must be undone before
                // the next one, or later shards would be clipped to earlier ones.
                canvas.save()
                try {
                    // Manipulate the canvas directly for clipping and translation
                    drawContext.transform.clipPath(baseShard.path)
                    drawContext.transform.translate(shiftX, shiftY)

                    drawImage(
                        image = bitmap,
                        dstOffset = IntOffset(left.toInt(), top.toInt()),
                        dstSize = IntSize(drawWidth.toInt(), drawHeight.toInt()),
                        colorFilter = colorFilter
                    )
                } finally {
                    canvas.restore()
                    // Puts back the draw size read before this shard's transforms, so the next
                    // iteration starts from the same size.
                    drawContext.size = originalSize
                }
            }
        }
    }
}
