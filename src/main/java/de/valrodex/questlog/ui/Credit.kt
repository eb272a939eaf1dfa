/*
 * One attribution record: work name, author, license label and license link.
 */
package de.valrodex.questlog.ui

data class Credit(
    val name: String,
    val author: String,
    val license: String,
    val licenseUrl: String,
)
