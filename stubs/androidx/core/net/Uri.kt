// Stands in for androidx.core's core-ktx Uri.kt: String.toUri().
package androidx.core.net

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)
