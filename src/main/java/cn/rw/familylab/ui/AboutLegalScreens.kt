/*
 * Renders the About page and the legal-document reader as Compose screens. AboutLegalScreen keeps
 * two remembered values: an error line for a failed update check, and a pending update whose
 * presence shows UpdateDialog over the scaffold. Tapping the update button starts a coroutine that
 * calls fetchLatest and asks isUpgrade whether to keep the result for the dialog or show a toast
 * instead. The contact rows open links through the same AppUpdateManager. LegalDocScreen draws one
 * LegalDoc as a title, an effective date and a scrolling list of sections.
 */
package cn.rw.familylab.ui

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.rw.familylab.BuildConfig
import cn.rw.familylab.R
import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.data.AppUpdateManager
import cn.rw.familylab.data.AppVersionInfo
import cn.rw.familylab.data.LegalDoc
import cn.rw.familylab.data.LegalContent
import kotlinx.coroutines.launch

/**
 * The About page shows the app version, an update check, links to the legal documents and contact
 * links. onOpenDoc gets a document id from LegalContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutLegalScreen(
    updateManager: AppUpdateManager,
    onBack: () -> Unit,
    onOpenDoc: (String) -> Unit,
) {
    // Read once during composition so the click lambdas can use it later for the Toast and
    // openUrl; composition locals cannot be read from inside those callbacks.
    val context = LocalContext.current
    // The scope is tied to this composable, so leaving the screen cancels a fetch that is still
    // running.
    val coroutineScope = rememberCoroutineScope()
    // Null hides the error line; a failed fetch sets it and the next successful fetch clears it.
    var statusMessage by remember { mutableStateOf<String?>(null) }
    // Non-null means an update is waiting, and the block after the Scaffold shows the dialog.
    var pendingUpdate by remember { mutableStateOf<AppVersionInfo?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(R.string.legal_about_title), color = FamTheme.ink, fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        FamIcon(AppIcon.ChevronRight, stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Card(
                colors = CardDefaults.cardColors(containerColor = FamTheme.card),
                border = BorderStroke(1.dp, FamTheme.line),
                shape = RoundedCornerShape(32.dp),
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(stringResource(R.string.legal_app_name), color = FamTheme.ink, fontWeight = FontWeight.Bold)
                    // The version is inserted with Kotlin's String.format, not with stringResource
                    // arguments, so the resource's placeholder must follow java.util.Formatter
                    // syntax and the default locale applies.
                    Text(stringResource(R.string.legal_version_fmt).format(BuildConfig.VERSION_NAME), color = FamTheme.inkFaint)
                    Text(stringResource(R.string.legal_about_desc), color = FamTheme.inkSoft, fontSize = 24.sp)
                }
            }
            FamButton(
                text = stringResource(R.string.legal_check_update),
                modifier = Modifier.fillMaxWidth(),
                icon = AppIcon.Refresh,
            ) {
                // Each tap launches its own coroutine, so quick repeated taps can run fetches side
                // by side; whichever finishes last sets the final state.
                coroutineScope.launch {
                    // runCatching turns any exception thrown by fetchLatest into the onFailure
                    // branch, so a network error cannot crash the coroutine.
                    runCatching { updateManager.fetchLatest() }
                        .onSuccess { info ->
                            statusMessage = null
                            // A version that isUpgrade rejects shows the "latest version" toast
                            // and opens no dialog.
                            if (updateManager.isUpgrade(info)) {
                                // Storing the info is what shows the dialog, because pendingUpdate
                                // is read after the Scaffold.
                                pendingUpdate = info
                            } else {
                                Toast
                                    .makeText(context, R.string.legal_update_latest, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }.onFailure {
                            // A failure with no message still stores a non-null value, so the
                            // error line is still composed, just with no text.
                            statusMessage = it.message ?: ""
                        }
                }
            }
            // Sits right under the update button, so the error appears beside the action that
            // caused it.
            statusMessage?.let { Text(it, color = FamTheme.inkFaint) }
            FamButton(
                text = stringResource(R.string.legal_privacy_policy),
                modifier = Modifier.fillMaxWidth(),
                outlined = true,
                icon = AppIcon.Info,
            ) { onOpenDoc(LegalContent.privacy.id) }
            FamButton(
                text = stringResource(R.string.legal_terms_of_use),
                modifier = Modifier.fillMaxWidth(),
                outlined = true,
                icon = AppIcon.Info,
            ) { onOpenDoc(LegalContent.terms.id) }
            Card(
                colors = CardDefaults.cardColors(containerColor = FamTheme.card),
                border = BorderStroke(1.dp, FamTheme.line),
                shape = RoundedCornerShape(28.dp),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(stringResource(R.string.legal_contact), color = FamTheme.ink, fontWeight = FontWeight.Bold)
                    // The group number is passed as a format argument to the string resource, and
                    // the click opens LegalContent.qqGroupURL, not the displayed value.
                    ContactRow(
                        label = stringResource(R.string.legal_qq_group),
                        value = stringResource(R.string.legal_qq_group_value, LegalContent.qqGroupNumber),
                        onClick = { updateManager.openUrl(context, LegalContent.qqGroupURL) },
                    )
                    // The displayed handle is a literal in this file, separate from
                    // LegalContent.weiboURL, which the click opens, so changing one does not
                    // update the other.
                    ContactRow(
                        label = stringResource(R.string.legal_weibo),
                        value = "@famlab_demo",
                        onClick = { updateManager.openUrl(context, LegalContent.weiboURL) },
                    )
                    // Here the displayed value and the opened link are the same
                    // LegalContent.githubURL.
                    ContactRow(
                        label = stringResource(R.string.legal_github),
                        value = LegalContent.githubURL,
                        onClick = { updateManager.openUrl(context, LegalContent.githubURL) },
                    )
                    FamButton(
                        text = stringResource(R.string.legal_close_contact),
                        modifier = Modifier.fillMaxWidth(),
                        outlined = true,
                        icon = AppIcon.Check,
                    ) {}
                }
            }
        }
    }

    // Copied into a local val so the null check smart-casts; a delegated var like pendingUpdate
    // cannot be smart-cast.
    val info = pendingUpdate
    if (info != null) {
        // Both trailing callbacks set pendingUpdate back to null, which removes the dialog on the
        // next recomposition.
        UpdateDialog(
            info,
            updateManager,
            { pendingUpdate = null },
            { pendingUpdate = null },
        )
    }
}

/** A label/value line; clickable when [onClick] is given. */
@Composable
private fun ContactRow(
    label: String,
    value: String,
    onClick: (() -> Unit)?,
) {
    // With a callback, the row becomes a TextButton and the value uses the brand color to signal
    // it is tappable. Without one, it is a plain row with the value in ink.
    if (onClick != null) {
        TextButton(onClick = onClick) {
            // SpaceBetween with fillMaxWidth pushes the label to the left edge and the value to
            // the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(label, color = FamTheme.inkFaint)
                Text(value, color = FamTheme.brand)
            }
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(label, color = FamTheme.inkFaint)
            Text(value, color = FamTheme.ink)
        }
    }
}

/**
 * Shows one LegalDoc read-only. onBack is its only way out, and the caller decides which document
 * is passed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalDocScreen(
    doc: LegalDoc,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(doc.title, color = FamTheme.ink, fontSize = 27.sp, fontWeight = FontWeight.Bold)
                        // The document's effectiveDate is passed as a format argument to the
                        // string resource, so the text around the date comes from resources.
                        Text(stringResource(R.string.legal_effective_date, doc.effectiveDate), color = FamTheme.inkFaint, fontSize = 21.sp)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        FamIcon(AppIcon.ChevronRight, stringResource(R.string.back))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each section adds two Text children to the column, so spacedBy(16.dp) also puts a
            // gap between a heading and its body. An empty section list leaves the body area
            // blank.
            for (section in doc.sections) {
                Text(section.heading, color = FamTheme.ink, fontWeight = FontWeight.SemiBold)
                Text(section.body, color = FamTheme.inkSoft, lineHeight = 24.sp)
            }
        }
    }
}
