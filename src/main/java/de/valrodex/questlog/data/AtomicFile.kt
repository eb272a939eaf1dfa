package de.valrodex.questlog.data

import java.io.File

/**
 * Writes [text] to this file atomically: the content first goes to a sibling
 * "<name>.tmp" file which is then rename(2)-ed over the target. A torn write
 * (crash, disk-full mid-write) therefore leaves the previous file intact.
 *
 * If rename() fails, fall back to a direct write — still fully written,
 * no longer atomic.
 */
internal fun File.atomicWriteText(text: String) {
    // The temp file sits in the same directory so the rename stays within one filesystem; a stale
    // temp is overwritten.
    val tmp = File(parentFile, "$name.tmp")
    tmp.writeText(text)
    if (!tmp.renameTo(this)) {
        writeText(text)
        tmp.delete()
    }
}
