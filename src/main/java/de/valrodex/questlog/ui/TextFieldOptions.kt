/*
 * Shares keyboard options that capitalize the first letter of each typed sentence.
 */
package de.valrodex.questlog.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardCapitalization

val SentenceCapitalization = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
