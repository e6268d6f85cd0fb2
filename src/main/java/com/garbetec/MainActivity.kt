/*
 * Wires the app together at launch. It installs the splash screen, starts analytics, opens the
 * Room file iptv.db, and builds the repository and view model. It then hands the view model to the
 * Compose dashboard, and the splash stays up until the view model's isAppReady turns true.
 */
package com.garbetec

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.garbetec.data.AppDatabase
import com.garbetec.data.IptvRepository
import com.garbetec.ui.IptvDashboard
import com.garbetec.ui.IptvViewModel
import com.garbetec.ui.IptvViewModelFactory

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must be called before super.onCreate, which is why it comes first.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        AnalyticsHelper.init(this)

        // The tests open this same file name to seed or inspect what the app stores.
        val database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "iptv.db").build()
        val factory = IptvViewModelFactory(IptvRepository(database.iptvDao()))
        // ViewModelProvider keeps one IptvViewModel across configuration changes, so the factory
        // only builds one when none exists yet.
        val viewModel = ViewModelProvider(this, factory)[IptvViewModel::class.java]
        // The condition is checked before frames are drawn, so reading the current value is enough
        // and no collection is needed.
        splashScreen.setKeepOnScreenCondition { !viewModel.isAppReady.value }

        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = Color(0xFF3F8CFF), onPrimary = Color.White)) {
                IptvDashboard(viewModel)
            }
        }
    }
}
