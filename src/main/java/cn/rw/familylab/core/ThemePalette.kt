/*
 * Maps a content theme name to a deep, mid and light color triple, giving each theme its own
 * shades.
 */
package cn.rw.familylab.core

import androidx.compose.ui.graphics.Color

/** 主题三色：深 / 中 / 浅。 */
data class ThemePalette(val deep: Color, val mid: Color, val light: Color) {
    companion object {
        /**
         * Matching is exact string equality on six names; any other name, including an empty one,
         * gets the brand palette with the soft accent as its light tone.
         */
        fun of(theme: String): ThemePalette = when (theme) {
            "生命健康" -> ThemePalette(Color(0xFFB8384D), Color(0xFFE36670), Color(0xFFFDE3E3))
            "地球奥秘" -> ThemePalette(Color(0xFF33598C), Color(0xFF6694BF), Color(0xFFE0EBF7))
            "新兴产业" -> ThemePalette(Color(0xFFAD700F), Color(0xFFE5A329), Color(0xFFFCF0D6))
            "人工智能" -> ThemePalette(Color(0xFF6B409E), Color(0xFF9E73D6), Color(0xFFF0E6FC))
            "生态环境" -> ThemePalette(Color(0xFF287846), Color(0xFF59AB6B), Color(0xFFE3F5DE))
            "航空航天" -> ThemePalette(Color(0xFF2B479E), Color(0xFF6B85DB), Color(0xFFE3E8FC))
            else -> ThemePalette(FamTheme.brandDeep, FamTheme.brand, FamTheme.accentSoft)
        }
    }
}
