/*
 * Collects the app's design constants as plain values: brand and accent colors, surface and ink
 * tones, status colors, corner radii, and text sizes with their weights.
 */
package cn.rw.familylab.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设计常量。 */
object FamTheme {
    val brand = Color(0xFF217350)
    val brandDeep = Color(0xFF124A33)
    val accent = Color(0xFFEB7D24)
    val accentSoft = Color(0xFFFADBB3)

    val bg = Color(0xFFF7F5ED)
    val paper = Color.White
    /** 卡片底色，即 paper。 */
    val card = paper
    val paperWarm = Color(0xFFFCF8ED)
    val line = Color(0xFFDDDAD2)

    val ink = Color(0xFF1C211F)
    val inkSoft = Color(0xFF616B63)
    val inkFaint = Color(0xFF949C94)

    /** 家长收藏（实心 ♥）用的玫红。 */
    val parent = Color(0xFFD6456A)

    /**
     * Feasibility binds safe, caution and danger to its three levels, so changing these recolors
     * those tags.
     */
    val safe = Color(0xFF29996B)
    val caution = Color(0xFFE69E1A)
    val danger = Color(0xFFCC3833)

    /**
     * Keep the corner radii ascending from sm to xl.
     */
    object Radius {
        val sm = 10.dp
        val md = 16.dp
        val lg = 22.dp
        val xl = 30.dp
    }

    /**
     * Sizes are in sp so they scale with the user's font setting; the weights pair with hero,
     * title and emphasized body text.
     */
    object Type {
        val hero = 30.sp
        val title = 22.sp
        val cardTitle = 18.sp
        val body = 17.sp
        val caption = 14.sp
        val tag = 13.sp
        val micro = 11.sp
        val heroWeight = FontWeight.Bold
        val titleWeight = FontWeight.SemiBold
        val bodyStrong = FontWeight.SemiBold
    }
}
