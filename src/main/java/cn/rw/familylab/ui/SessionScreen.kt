/*
 * Collects a note and up to four photos for one finished experiment. The screen holds the start
 * time, the note text and decoded bitmaps in remembered state. The photo picker's URIs are decoded
 * through the content resolver and appended to that list. Only the 完成 button writes anything: it
 * records a journal entry with the elapsed minutes, marks the experiment completed and then
 * navigates back. The back arrow calls onBack alone, so leaving that way stores nothing.
 */
package cn.rw.familylab.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.Experiment
import cn.rw.familylab.data.LabJournalStore

/**
 * 一次实验的收尾页：记一笔、从系统照片选择器加照片（最多 4 张），点「完成」写进实验记录并标记做过。
 * 用返回键离开则什么都不记。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionScreen(
    experiment: Experiment,
    content: ContentRepository,
    journal: LabJournalStore,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // elapsedRealtime is monotonic and ignores wall-clock changes. It is remembered so the value
    // from the first composition survives recomposition.
    val startedAt = remember { SystemClock.elapsedRealtime() }
    var note by remember { mutableStateOf("") }
    // Bitmaps stay in memory until 完成 hands them to the journal.
    var photos by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    // The contract caps a single pick at four items. A cancelled pick delivers an empty list,
    // which leaves photos unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_PHOTOS)) { uris ->
        val picked = uris.mapNotNull { uri ->
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        // Earlier photos take priority. With 3 already held and 2 new picks, 5 are combined and
        // take keeps the 3 old ones plus the first new one.
        photos = (photos + picked).take(MAX_PHOTOS)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(experiment.title, fontWeight = FontWeight.SemiBold) },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // An empty wrap-up line hides the whole tinted box instead of showing an empty one.
            if (experiment.coach.wrapUp.isNotEmpty()) {
                Text(
                    experiment.coach.wrapUp,
                    color = FamTheme.ink,
                    fontSize = FamTheme.Type.body,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(FamTheme.accentSoft.copy(alpha = 0.55f), RoundedCornerShape(FamTheme.Radius.md))
                        .padding(16.dp),
                )
            }
            // The note is kept exactly as typed. The journal store trims it, as the session test
            // expects.
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                label = { Text("记一笔") },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3,
            )
            // The label shows the running count, e.g. "(2/4)". The button stays enabled at 4, and
            // any further picks are dropped by take.
            FamButton(text = "加照片（${photos.size}/$MAX_PHOTOS）", outlined = true) {
                // ImageOnly keeps videos out of the picker.
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (bmp in photos) {
                    // Crop fills each 72dp square. Four thumbnails plus three 8dp gaps need 312dp
                    // of width.
                    Image(bmp.asImageBitmap(), null, contentScale = ContentScale.Crop, modifier = Modifier.size(72.dp))
                }
            }
            // Minutes use integer division, so 12.5 minutes records 12 and anything under a minute
            // records 0. The entry is recorded first, then the experiment is marked completed,
            // then the screen navigates back.
            Button(
                onClick = {
                    val minutes = ((SystemClock.elapsedRealtime() - startedAt) / 60_000).toInt()
                    journal.record(experiment, minutes, note, photos)
                    content.markCompleted(experiment.id)
                    onBack()
                },
                colors = ButtonDefaults.buttonColors(containerColor = experiment.palette.deep),
                shape = RoundedCornerShape(FamTheme.Radius.md),
                modifier = Modifier.fillMaxWidth(),
            ) { Text("完成", fontWeight = FontWeight.SemiBold) }
        }
    }
}

/** LabJournalStore.record 只保留前 4 张。 */
private const val MAX_PHOTOS = 4
