/*
 * Shows a new release's name and notes in an alert. The confirm button opens the download link
 * through AppUpdateManager and then calls onConfirm. The 以后再说 button is left out entirely for
 * forced updates.
 */
package cn.rw.familylab.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.data.AppUpdateManager
import cn.rw.familylab.data.AppVersionInfo

/** 新版本提示：「去更新」打开下载链接；强制更新时不提供「以后再说」。 */
@Composable
fun UpdateDialog(
    info: AppVersionInfo,
    manager: AppUpdateManager,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val context = LocalContext.current
    // onDismissRequest stays wired even for forced updates, so a back press or an outside tap
    // still reaches onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("发现新版本 ${info.versionName}", color = FamTheme.ink) },
        text = { Text(info.notes, color = FamTheme.inkSoft) },
        confirmButton = {
            TextButton(onClick = {
                manager.openUrl(context, info.downloadUrl)
                onConfirm()
            }) { Text("去更新") }
        },
        dismissButton = if (info.forceUpdate) null else {
            { TextButton(onClick = onDismiss) { Text("以后再说") } }
        },
    )
}
