/*
 * Provides inset padding modifiers and a keyboard check for the edge-to-edge layout. safeArea
 * stacks top and side safe-drawing padding with bottom padding taken from whichever is taller, the
 * keyboard or the navigation bar. safeTop and safeBottom split those two halves, so a screen can
 * pad its top bar and bottom bar separately.
 */
package cn.rw.familylab.core

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity

/**
 * 安全区工具：
 * - [Modifier.safeArea]：顶部与左右用安全区，底部用键盘/导航栏
 * - [Modifier.safeBottom]：键盘/导航栏只作用底部，不影响顶栏
 */
@Composable
fun Modifier.safeArea(): Modifier = this
    .windowInsetsPadding(
        WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
    )
    .windowInsetsPadding(
        WindowInsets.ime.union(WindowInsets.navigationBars).only(WindowInsetsSides.Bottom),
    )

/** 只处理顶部与左右安全区 */
@Composable
fun Modifier.safeTop(): Modifier = this.windowInsetsPadding(
    WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
)

/** 只处理底部安全区，键盘/导航栏仅作用此处 */
@Composable
fun Modifier.safeBottom(): Modifier = this.windowInsetsPadding(
    WindowInsets.ime.union(WindowInsets.navigationBars).only(WindowInsetsSides.Bottom),
)

/** 键盘是否可见 */
@Composable
fun imeVisible(): Boolean {
    val ime = WindowInsets.ime
    val density = LocalDensity.current
    // Reads the keyboard's bottom inset in pixels, where zero means hidden; because insets are
    // observable state, callers recompose when the keyboard opens or closes.
    return ime.getBottom(density) > 0
}
