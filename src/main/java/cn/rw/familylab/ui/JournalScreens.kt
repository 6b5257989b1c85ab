/*
 * Compose screens for browsing finished lab journal entries: a list ordered newest first and a
 * detail view for one entry. The list collects the store's entries flow, sorts a copy by
 * finishedAt and passes the tapped entry's id to onOpen. Both screens load photos by file name
 * through journal.bitmap and silently skip names that yield null. The detail screen keeps two
 * pieces of local state, a delete-confirmation flag and a save-result message. A confirmed delete
 * removes the entry from the store and then calls onBack.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.ThemePalette
import cn.rw.familylab.data.JournalEntry
import cn.rw.familylab.data.LabJournalStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 记录列表：最新完成的排在最前。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JournalListScreen(journal: LabJournalStore, onBack: () -> Unit, onOpen: (String) -> Unit) {
    // collectAsState recomposes this screen whenever the store emits a new entries list.
    val entries by journal.entries.collectAsState()
    // Keyed on entries, so the sort reruns only when the list changes; sortedByDescending returns
    // a new list and leaves the store's list as it is. For example, finishedAt values 100, 300,
    // 200 are shown as 300, 200, 100.
    val recent = remember(entries) { entries.sortedByDescending { it.finishedAt } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("实验记录") },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        }
    ) { padding ->
        if (recent.isEmpty()) {
            // The empty state sits inside the scaffold padding, with an extra 40dp inset, and is
            // centred both ways.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(40.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("还没有记录", color = FamTheme.ink, fontWeight = FontWeight.SemiBold)
                Text(
                    "打开一个实验，点「开始做」。收尾页记一笔、加张照片，点「完成」后就会留在这里。",
                    color = FamTheme.inkSoft
                )
            }
        } else {
            LazyColumn(
                Modifier
                    .padding(padding)
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The count header is the first lazy item, so it scrolls away with the cards
                // instead of staying pinned.
                item {
                    Text("共 ${recent.size} 条记录", color = FamTheme.inkFaint)
                }
                // Keying by id keeps each card's position and state stable when entries are added
                // or deleted. Ids must be unique, because LazyColumn rejects duplicate keys.
                items(recent, key = { it.id }) { entry ->
                    Box(Modifier.clickable { onOpen(entry.id) }) {
                        // The surrounding Box makes the whole card the click target.
                        JournalCard(entry, journal)
                    }
                }
            }
        }
    }
}

@Composable
private fun JournalCard(entry: JournalEntry, journal: LabJournalStore) {
    // remember keeps one formatter per card across recompositions; the pattern writes month and
    // day without leading zeros.
    val dateFmt = remember { SimpleDateFormat("yyyy年M月d日", Locale.CHINA) }
    Column(
        Modifier
            .fillMaxWidth()
            .background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
            .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
            .padding(15.dp)
    ) {
        Text(entry.experimentTitle, fontWeight = FontWeight.SemiBold, color = FamTheme.ink)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // finishedAt is read as epoch milliseconds, since it is passed straight to Date.
            Text(dateFmt.format(Date(entry.finishedAt)), color = FamTheme.inkFaint)
            // A duration of zero or less hides the minutes label.
            if (entry.minutes > 0) Text("${entry.minutes} 分钟", color = FamTheme.inkFaint)
            // This counts every stored file name, including photos whose bitmap later fails to
            // load.
            if (entry.photoFiles.isNotEmpty()) Text("${entry.photoFiles.size} 张", color = FamTheme.inkFaint)
        }
        if (entry.hasNote) Text(entry.note, color = FamTheme.inkSoft, maxLines = 3)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // At most four thumbnails are shown. A name whose bitmap is null is skipped, so the
            // row can hold fewer images than the count above.
            for (name in entry.photoFiles.take(4)) {
                // journal.bitmap is called again on every recomposition of the card, because
                // nothing here caches its result.
                journal.bitmap(name)?.let { bmp ->
                    Image(bmp.asImageBitmap(), null, contentScale = ContentScale.Crop, modifier = Modifier.size(58.dp))
                }
            }
        }
    }
}

/** 记录详情：日期、照片和笔记，可存到相册或删除。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JournalEntryScreen(entry: JournalEntry, journal: LabJournalStore, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // While this flag is true, the confirmation dialog at the end of the screen is shown.
    val confirmDelete = remember { mutableStateOf(false) }
    // The message stays null until the save button has been tapped at least once.
    val savedMsg = remember { mutableStateOf<String?>(null) }
    val dateFmt = remember { SimpleDateFormat("yyyy年M月d日", Locale.CHINA) }
    // This list is rebuilt on each recomposition and holds only photos that decoded, so its
    // indices need not match photoFiles.
    val bitmaps = entry.photoFiles.mapNotNull { journal.bitmap(it) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(entry.experimentTitle, fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        }
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // The date is tinted with the deep shade of the entry's own theme palette.
            Text(dateFmt.format(Date(entry.finishedAt)), color = ThemePalette.of(entry.theme).deep)

            for (bmp in bitmaps) {
                Image(bmp.asImageBitmap(), null, modifier = Modifier.fillMaxWidth())
            }

            // The save button appears only if at least one photo decoded, yet its loop below walks
            // every name in photoFiles.
            if (bitmaps.isNotEmpty()) {
                // Each file is saved under the title plus its index in photoFiles, and ok counts
                // the calls that returned true. For example, with three files and two successes
                // the message reports 2 saved; with zero successes it shows the permission hint.
                TextButton(onClick = {
                    var ok = 0
                    entry.photoFiles.forEachIndexed { i, name ->
                        if (GallerySave.saveJpeg(
                                ctx,
                                journal.photoFile(name),
                                "${entry.experimentTitle}-$i"
                            )
                        ) ok++
                    }
                    savedMsg.value = if (ok > 0) "已保存 $ok 张到相册" else "保存失败，请检查相册权限"
                }) { Text("保存到相册") }
                // The result message stays visible until another save replaces it or the screen
                // leaves composition.
                savedMsg.value?.let { Text(it, color = FamTheme.safe) }
            }

            // The note card appears only when hasNote is true.
            if (entry.hasNote) {
                Column(
                    Modifier.background(FamTheme.paper, RoundedCornerShape(FamTheme.Radius.md))
                        .border(1.dp, FamTheme.line, RoundedCornerShape(FamTheme.Radius.md))
                        .padding(16.dp)
                ) {
                    Text("记的那一笔", fontWeight = FontWeight.SemiBold)
                    Text(entry.note, color = FamTheme.inkSoft)
                }
            }

            // This button only raises the confirmation flag; nothing is deleted at this point.
            TextButton(onClick = { confirmDelete.value = true }) { Text("删除这条记录") }
        }
    }

    // The dialog is composed outside the Scaffold and shown as an overlay while the flag is set.
    if (confirmDelete.value) {
        // Confirm deletes the entry, clears the flag and then navigates back, in that order.
        // Dismissing the dialog or tapping cancel only clears the flag.
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text("删除这条记录？") },
            confirmButton = {
                TextButton(onClick = {
                    journal.delete(entry)
                    confirmDelete.value = false
                    onBack()
                }) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete.value = false }) { Text("取消") }
            },
        )
    }
}
