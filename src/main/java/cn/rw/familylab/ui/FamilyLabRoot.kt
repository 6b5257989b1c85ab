/*
 * Builds the app's root screen: a Scaffold whose bottom bar appears only on the two top-level
 * routes, wrapping a NavHost that maps string routes to screens. The detail, session,
 * journal-entry and legal routes read an id argument and look up their data in ContentRepository,
 * LabJournalStore or LegalContent. On first composition a single update check runs, and its result
 * is held in pendingUpdate; while that is non-null an UpdateDialog is drawn after the Scaffold.
 * selectedTab is written both by bar clicks and by the library and mylab destinations, so the
 * highlighted tab follows back navigation as well as taps.
 */
package cn.rw.familylab.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.core.safeArea
import cn.rw.familylab.data.AppUpdateManager
import cn.rw.familylab.data.AppVersionInfo
import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.LabJournalStore
import cn.rw.familylab.data.LegalContent

@Composable
fun FamilyLabRoot(content: ContentRepository, journal: LabJournalStore) {
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    val route = backStack?.destination?.route
    // The bar is hidden on detail, session, journal, about and legal routes, and also while route
    // is still null before the graph has a current entry.
    val showBottomBar = route == "library" || route == "mylab"
    // 0 means library and 1 means mylab; the two top-level destinations reassign it whenever they
    // compose.
    var selectedTab by remember { mutableIntStateOf(0) }

    // 启动检测更新
    val context = LocalContext.current
    // Remembered so the startup check, the about screen and the dialog all share one manager
    // instance across recompositions.
    val updateManager = remember { AppUpdateManager(context) }
    var pendingUpdate by remember { mutableStateOf<AppVersionInfo?>(null) }
    // The Unit key makes this run once when the composable enters composition, not on every
    // recomposition. A null result, or one that shouldShow rejects, leaves pendingUpdate null, so
    // no dialog appears.
    LaunchedEffect(Unit) {
        val info = updateManager.checkForUpdate()
        if (info != null && updateManager.shouldShow(info)) {
            pendingUpdate = info
        }
    }
    Scaffold(
        modifier = Modifier.safeArea(),
        containerColor = FamTheme.bg,
        bottomBar = {
            if (showBottomBar) {
                NavigationBar(containerColor = FamTheme.paper) {
                    NavigationBarItem(
                        selected = selectedTab == 0,
                        onClick = {
                            selectedTab = 0
                            nav.navigate("library") {
                                // launchSingleTop stops a second library copy being pushed when
                                // library is already on top. popUpTo without inclusive clears
                                // everything above library and keeps library itself.
                                launchSingleTop = true
                                popUpTo("library")
                            }
                        },
                        icon = { Icon(Icons.Outlined.MenuBook, null) },
                        label = { Text("实验库") },
                    )
                    NavigationBarItem(
                        selected = selectedTab == 1,
                        onClick = {
                            selectedTab = 1
                            nav.navigate("mylab") {
                                // Popping up to library keeps library at the bottom. From library,
                                // tapping this tab gives the stack [library, mylab], and system
                                // back then returns to library.
                                launchSingleTop = true
                                popUpTo("library")
                            }
                        },
                        icon = { Icon(Icons.Outlined.Person, null) },
                        label = { Text("我的") },
                    )
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            NavHost(navController = nav, startDestination = "library") {
                composable("library") {
                    // This runs on each composition of the destination. After back from mylab to
                    // library, the highlight therefore resets to 0 even though no tab was tapped.
                    selectedTab = 0
                    LibraryScreen(content) { id -> nav.navigate(Routes.detail(id)) }
                }
                composable("mylab") {
                    selectedTab = 1
                    MyLabScreen(
                        content, journal,
                        { id -> nav.navigate(Routes.detail(id)) },
                        { nav.navigate("journal") },
                        { nav.navigate("about") },
                    )
                }
                composable(
                    "detail/{id}",
                    arguments = listOf(navArgument("id") { type = NavType.StringType }),
                ) { entry ->
                    val id = entry.arguments?.getString("id") ?: return@composable
                    // A missing argument or an unknown experiment id returns early. The
                    // destination then shows nothing and the back stack is left as it is.
                    val exp = content.experiment(id) ?: return@composable
                    DetailScreen(
                        experiment = exp,
                        content = content,
                        onBack = { nav.popBackStack() },
                        onStartSession = { nav.navigate(Routes.session(id)) },
                    )
                }
                composable(
                    "session/{id}",
                    arguments = listOf(navArgument("id") { type = NavType.StringType }),
                ) { entry ->
                    val id = entry.arguments?.getString("id") ?: return@composable
                    val exp = content.experiment(id) ?: return@composable
                    SessionScreen(exp, content, journal, { nav.popBackStack() })
                }
                // 实验日记本
                composable("journal") {
                    JournalListScreen(journal, { nav.popBackStack() }, { id -> nav.navigate(Routes.journalEntry(id)) })
                }
                composable(
                    "journal/{entryId}",
                    arguments = listOf(navArgument("entryId") { type = NavType.StringType }),
                ) { entry ->
                    val entryId = entry.arguments?.getString("entryId") ?: return@composable
                    // Collecting the entries flow as state lets this screen recompose when the
                    // journal changes. If the entry is removed, firstOrNull returns null and the
                    // destination shows nothing.
                    val entries by journal.entries.collectAsState()
                    val je = entries.firstOrNull { it.id == entryId } ?: return@composable
                    JournalEntryScreen(je, journal) { nav.popBackStack() }
                }
                // 关于 + 法律文档
                composable("about") {
                    // It receives the same updateManager as the startup check, so a manual check
                    // there works on the same manager instance.
                    AboutLegalScreen(
                        updateManager = updateManager,
                        onBack = { nav.popBackStack() },
                        onOpenDoc = { docId -> nav.navigate(Routes.legal(docId)) },
                    )
                }
                composable(
                    "legal/{docId}",
                    arguments = listOf(navArgument("docId") { type = NavType.StringType }),
                ) { entry ->
                    val docId = entry.arguments?.getString("docId") ?: return@composable
                    // Looks up the document by a linear scan of LegalContent.all on id. An
                    // unmatched docId shows nothing.
                    val doc = LegalContent.all.firstOrNull { it.id == docId } ?: return@composable
                    LegalDocScreen(doc) { nav.popBackStack() }
                }
            }
        }
    }

    // 启动更新弹窗
    pendingUpdate?.let { info ->
        UpdateDialog(
            info = info,
            manager = updateManager,
            onDismiss = {
                if (!info.forceUpdate) {
                    // Dismissal only acts when the update is not forced. For a forced update
                    // onDismiss does nothing and the dialog stays. Otherwise the versionCode is
                    // handed to dismissVersion before the dialog is cleared.
                    updateManager.dismissVersion(info.versionCode)
                    pendingUpdate = null
                }
            },
            onConfirm = { pendingUpdate = null },
        )
    }
}
