/*
 * Hosts the whole Compose UI in one activity. It draws edge to edge with dark system-bar icons for
 * the light background, then fills the screen with a surface in the app background color. It
 * passes the repositories owned by the application down to the root composable.
 */
package cn.rw.familylab

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.view.WindowInsetsControllerCompat

import cn.rw.familylab.core.FamTheme
import cn.rw.familylab.ui.FamilyLabRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // 浅底用深色状态栏与导航栏图标
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        // This cast only succeeds when the running Application object is a FamilyLabApplication;
        // otherwise it throws ClassCastException.
        val app = application as FamilyLabApplication
        setContent {
            Surface(modifier = Modifier.fillMaxSize(), color = FamTheme.bg) {
                FamilyLabRoot(content = app.content, journal = app.journal)
            }
        }
    }
}
