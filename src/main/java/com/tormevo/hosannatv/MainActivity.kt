/*
 * Sets MainScreen as the Compose content of the activity, so the whole UI comes from that
 * composable.
 */
package com.tormevo.hosannatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MainScreen() 
        }
    }
}
