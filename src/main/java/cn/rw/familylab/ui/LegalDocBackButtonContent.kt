/*
 * Returns, without drawing it, a composable lambda showing a back-arrow icon button that calls
 * onBack when tapped.
 */
package cn.rw.familylab.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** 法律文档子页返回键。 */
internal fun legalDocBackButtonContent(
    onBack: () -> Unit,
): @Composable () -> Unit = {
    IconButton(
        onClick = onBack,
    ) {
        // The auto-mirrored arrow flips in right-to-left layouts; the null content description
        // gives the icon no spoken label.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
        )
    }
}
