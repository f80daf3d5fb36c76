/*
 * Plain holders for the dashboard background: BackgroundData carries its bottom LayerData, and
 * GlassShardData pairs a Compose Path with its centre offset.
 */
package com.sydetia.gpvpn

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

// One image layer of the dashboard background: its drawable, colour matrix and scale
class LayerData(val imageId: Int, val matrix: FloatArray, val scaleX: Float, val scaleY: Float)

class GlassShardData(val center: Offset, val path: Path)

class BackgroundData(val layerBot: LayerData)
