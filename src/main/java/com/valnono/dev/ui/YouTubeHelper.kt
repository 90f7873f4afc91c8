/*
 * Opens the studio's YouTube channel, the address that the links card on the RULES tab names, in
 * whatever app handles it.
 */
package com.valnono.dev.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

object YouTubeHelper {

    private const val CHANNEL_URL = "https://www.youtube.com/@ExampleStudio"

    /**
     * NEW_TASK lets a non-activity context start the viewer.
     */
    fun openChannel(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
