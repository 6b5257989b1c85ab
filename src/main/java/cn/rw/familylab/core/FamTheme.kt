package cn.rw.familylab.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设计常量。 */
object FamTheme {
    val Brand = Color(0xFF217350)
    val BrandDeep = Color(0xFF124A33)
    val Accent = Color(0xFFEB7D24)
    val AccentSoft = Color(0xFFFADBB3)

    /**
     * Keep this light: MainActivity sets dark status and navigation bar icons to suit it.
     */
    val Bg = Color(0xFFF7F5ED)
    val Paper = Color.White
    val PaperWarm = Color(0xFFFCF8ED)
    val Line = Color(0xFFDDDAD2)

    val Ink = Color(0xFF1C211F)
    val InkSoft = Color(0xFF616B63)
    val InkFaint = Color(0xFF949C94)

    /**
     * These three tint the Feasibility levels, so changing them recolours those labels.
     */
    val Safe = Color(0xFF29996B)
    val Caution = Color(0xFFE69E1A)
    val Danger = Color(0xFFCC3833)

    /**
     * Keep the corner radii ascending from Sm to Xl.
     */
    object Radius {
        val Sm = 10.dp
        val Md = 16.dp
        val Lg = 22.dp
        val Xl = 30.dp
    }

    object Type {
        val Hero = 30.sp
        val Title = 22.sp
        val CardTitle = 18.sp
        val Body = 17.sp
        val Caption = 14.sp
        val Tag = 13.sp
        val HeroWeight = FontWeight.Bold
        val TitleWeight = FontWeight.SemiBold
        val BodyStrong = FontWeight.SemiBold
    }
}
