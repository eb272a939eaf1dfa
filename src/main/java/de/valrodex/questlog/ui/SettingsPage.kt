/*
 * Names the settings pages; Screen.Settings opens on Index unless given another.
 */
package de.valrodex.questlog.ui

enum class SettingsPage { Index, General, Appearance }
