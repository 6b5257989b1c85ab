/*
 * Holds the app's shared icon set and two small Compose building blocks. FamButton builds one
 * label, an optional FamIcon followed by the text, and puts it in either an outlined or a filled
 * Material button with the same rounded shape. Colours come from FamTheme.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.rw.familylab.core.FamTheme

/** 应用内用到的 Material 图标。 */
object AppIcon {
    /**
     * Icons.Default is the Filled style.
     */
    val ChevronRight = Icons.Default.ChevronRight
    val Refresh = Icons.Default.Refresh
    val Info = Icons.Default.Info
    val Check = Icons.Default.Check
}

/** 一个矢量图标：带无障碍描述与着色。 */
@Composable
fun FamIcon(
    icon: ImageVector,
    contentDescription: String? = null,
    tint: Color = FamTheme.ink,
    modifier: Modifier = Modifier.size(22.dp),
) {
    // A null contentDescription marks the icon as decorative, so accessibility services skip it.
    Icon(icon, contentDescription, modifier = modifier, tint = tint)
}

/** 圆角按钮：实心用品牌色，outlined 为描边样式；图标在文字前。 */
@Composable
fun FamButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    outlined: Boolean = false,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(FamTheme.Radius.md)
    // Built once and passed to whichever button is chosen, so both styles lay out the icon and
    // text the same way.
    val label: @Composable () -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon tint follows the button's content colour: brand on the outlined style,
            // white on the filled brand container. At 18dp it is smaller than FamIcon's 22dp
            // default.
            if (icon != null) FamIcon(icon, tint = if (outlined) FamTheme.brand else Color.White, modifier = Modifier.size(18.dp))
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
    if (outlined) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = FamTheme.brand),
        ) { label() }
    } else {
        Button(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = ButtonDefaults.buttonColors(containerColor = FamTheme.brand),
        ) { label() }
    }
}
