/*
 * Shows one of three settings pages, picked by page, in a scrolling scaffold. Each control turns
 * the current UserSettings into a new one through nested copy calls and sends it straight to
 * onSettingsChange, with no draft kept apart; the only local state is the reset confirmation.
 * Toggle, Choice, Slide and ImageOptions each bind one current value to a change lambda. The
 * Appearance page first shows values stored per theme for the selected theme, then a block for
 * that theme alone. Back leaves the screen or returns to the index, depending on page and
 * deepLinked.
 */
package de.valrodex.questlog.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.clickable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.data.config.AppearanceSettings
import de.valrodex.questlog.data.config.BackgroundImageOptions
import de.valrodex.questlog.data.config.CheckboxStyle
import de.valrodex.questlog.data.config.DateFormatStyle
import de.valrodex.questlog.data.config.DefaultPage
import de.valrodex.questlog.data.config.HeaderOrnamentStyle
import de.valrodex.questlog.data.config.InteractionMode
import de.valrodex.questlog.data.config.NordicBackground
import de.valrodex.questlog.data.config.OnUntick
import de.valrodex.questlog.data.config.ParchmentImageVariant
import de.valrodex.questlog.data.config.ParchmentPalette
import de.valrodex.questlog.data.config.UserSettings
import de.valrodex.questlog.data.config.WastelandPalette
import de.valrodex.questlog.ui.components.LabeledBlock
import de.valrodex.questlog.ui.components.ThemeFilterChip
import de.valrodex.questlog.ui.components.ThemeOutlinedButton
import de.valrodex.questlog.ui.components.ThemeSectionHeader
import de.valrodex.questlog.ui.components.ThemeSlider
import de.valrodex.questlog.ui.components.ThemeSwitch
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.get
import de.valrodex.questlog.ui.theme.with

/**
 * Settings: the index, the General page (every [UserSettings] field the app reads) and the
 * Appearance page (the active theme's [AppearanceSettings]). Every change goes out at once through
 * [onSettingsChange]. A page opened straight from the drawer ([deepLinked]) goes back home; one
 * opened from the index goes back to it.
 */
@Composable
fun SettingsScreen(
    settings: UserSettings,
    page: SettingsPage,
    deepLinked: Boolean,
    onBack: () -> Unit,
    onNavigate: (SettingsPage) -> Unit,
    onSettingsChange: (UserSettings) -> Unit,
    onReload: () -> Unit,
    onEditCategories: () -> Unit,
) {
    // On the index, back calls onBack. General opened from the drawer (deepLinked true) also calls
    // onBack. General opened from the index goes back to the index. The system gesture and the
    // top-bar arrow share this lambda, so both behave the same way.
    val back = { if (page == SettingsPage.Index || deepLinked) onBack() else onNavigate(SettingsPage.Index) }
    BackHandler(onBack = back)
    var confirmingReset by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (page == SettingsPage.Index) "Settings" else page.name) },
                navigationIcon = { BackButtonContent(back) },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every SettingsPage case has a branch. The General and Appearance pages emit their
            // controls straight into this column, so they share its spacing and scrolling.
            when (page) {
                SettingsPage.Index -> {
                    IndexEntry("General", "Start page, planning, ticking and prompts") { onNavigate(SettingsPage.General) }
                    IndexEntry("Appearance", "Theme, background, checkboxes and text") { onNavigate(SettingsPage.Appearance) }
                    // Categories is not a page of this screen. It calls onEditCategories directly,
                    // so the caller moves to another screen.
                    IndexEntry("Categories", "Add, rename, sort and delete categories", onEditCategories)
                    // This entry only opens the confirmation; nothing is deleted until Reset is
                    // pressed.
                    IndexEntry("Factory reset", "Delete all quests and day plans and restore the default settings") {
                        confirmingReset = true
                    }
                }
                SettingsPage.General -> GeneralPage(settings, onSettingsChange)
                SettingsPage.Appearance -> AppearancePage(settings, onSettingsChange)
            }
        }
    }
    // Reset hides the dialog and then calls onReload, which performs what the dialog text
    // describes. The error colour marks the button as destructive. Cancel and dismissal only hide
    // the dialog.
    if (confirmingReset) {
        AlertDialog(
            onDismissRequest = { confirmingReset = false },
            title = { Text("Factory reset?") },
            text = { Text("All quests, day plans and the overview order are deleted and the default settings are written. This cannot be undone.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmingReset = false
                        onReload()
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("Reset") }
            },
            dismissButton = { TextButton(onClick = { confirmingReset = false }) { Text("Cancel") } },
        )
    }
}

@Composable
private fun IndexEntry(title: String, summary: String, onClick: () -> Unit) {
    // The transparent container lets the theme's background behind the column show through, and
    // the whole item is clickable.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(summary) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * Each control copies s, the settings given to this composition, changing one field. Nested groups
 * are copied level by level; for example, a new recurring-tick mode rebuilds rec inside dv inside
 * s.
 */
@Composable
private fun GeneralPage(s: UserSettings, change: (UserSettings) -> Unit) {
    ThemeSectionHeader("Start and planning")
    // There is one chip per DefaultPage entry, labelled with toString, because no name function is
    // passed.
    Choice("Start page", DefaultPage.entries, s.defaultPage) { change(s.copy(defaultPage = it)) }
    Toggle("Show what's new after an update", s.showWhatsNewAfterUpdate) { change(s.copy(showWhatsNewAfterUpdate = it)) }
    Toggle("Pre-select unfinished quests of the last day", s.preSelectUnfinishedFromLastDay) {
        change(s.copy(preSelectUnfinishedFromLastDay = it))
    }
    Toggle("Pre-select recurring quests due today", s.preSelectRecurring) { change(s.copy(preSelectRecurring = it)) }
    Toggle("Pre-select quests due today", s.preSelectDueToday) { change(s.copy(preSelectDueToday = it)) }
    Toggle("Carry overdue quests over", s.carryOverdue) { change(s.copy(carryOverdue = it)) }
    Toggle("Recurrence catch-up: a missed day stays due until it's done", s.recurrenceCatchUp) {
        change(s.copy(recurrenceCatchUp = it))
    }
    Toggle("Group done objectives", s.groupDoneObjectives) { change(s.copy(groupDoneObjectives = it)) }

    ThemeSectionHeader("Status change")
    val sc = s.statusChange
    Choice("Mode", InteractionMode.entries, sc.mode) { change(s.copy(statusChange = sc.copy(mode = it))) }
    // This value becomes historyEntryCheckboxDefault when a status chip opens the progress prompt
    // on the quest screen.
    Toggle("Prompt: add a history entry", sc.prompt.historyDefault) {
        change(s.copy(statusChange = sc.copy(prompt = sc.prompt.copy(historyDefault = it))))
    }

    ThemeSectionHeader("Objective tick")
    val ot = s.objectiveTick
    // The objective tick keeps separate prompt and auto values, so completing on the last
    // objective can be set on its own for each mode.
    Choice("Mode", InteractionMode.entries, ot.mode) { change(s.copy(objectiveTick = ot.copy(mode = it))) }
    Toggle("Prompt: add a history entry", ot.prompt.historyDefault) {
        change(s.copy(objectiveTick = ot.copy(prompt = ot.prompt.copy(historyDefault = it))))
    }
    Toggle("Prompt: complete the quest with its last objective", ot.prompt.completeLastDefault) {
        change(s.copy(objectiveTick = ot.copy(prompt = ot.prompt.copy(completeLastDefault = it))))
    }
    Toggle("Auto: complete the quest with its last objective", ot.auto.completeLast) {
        change(s.copy(objectiveTick = ot.copy(auto = ot.auto.copy(completeLast = it))))
    }

    ThemeSectionHeader("Today: recurring quests")
    // Today's ticks are split into recurring and one-time groups. Both have a mode, a history
    // default and an untick rule; only the one-time group has completion options.
    val dv = s.dayViewTick
    val rec = dv.recurring
    Choice("Mode", InteractionMode.entries, rec.mode) { change(s.copy(dayViewTick = dv.copy(recurring = rec.copy(mode = it)))) }
    Toggle("Prompt: add a history entry", rec.prompt.historyDefault) {
        change(s.copy(dayViewTick = dv.copy(recurring = rec.copy(prompt = rec.prompt.copy(historyDefault = it)))))
    }
    Choice("On untick", OnUntick.entries, rec.auto.onUntick) {
        change(s.copy(dayViewTick = dv.copy(recurring = rec.copy(auto = rec.auto.copy(onUntick = it)))))
    }

    ThemeSectionHeader("Today: one-time quests")
    val non = dv.nonRecurring
    Choice("Mode", InteractionMode.entries, non.mode) { change(s.copy(dayViewTick = dv.copy(nonRecurring = non.copy(mode = it)))) }
    Toggle("Prompt: add a history entry", non.prompt.historyDefault) {
        change(s.copy(dayViewTick = dv.copy(nonRecurring = non.copy(prompt = non.prompt.copy(historyDefault = it)))))
    }
    Toggle("Prompt: complete the quest", non.prompt.completeDefault) {
        change(s.copy(dayViewTick = dv.copy(nonRecurring = non.copy(prompt = non.prompt.copy(completeDefault = it)))))
    }
    Toggle("Auto: complete the quest", non.auto.complete) {
        change(s.copy(dayViewTick = dv.copy(nonRecurring = non.copy(auto = non.auto.copy(complete = it)))))
    }
    Choice("On untick", OnUntick.entries, non.auto.onUntick) {
        change(s.copy(dayViewTick = dv.copy(nonRecurring = non.copy(auto = non.auto.copy(onUntick = it)))))
    }

    // Applies s.withGeneralDefaults() at once, without the confirmation that the factory reset
    // asks for.
    ThemeOutlinedButton(onClick = { change(s.withGeneralDefaults()) }) { Text("Reset to defaults") }
}

@Composable
private fun AppearancePage(s: UserSettings, change: (UserSettings) -> Unit) {
    val a = s.appearance
    // Wraps each new AppearanceSettings back into s, so the controls below only build appearance
    // values.
    val set: (AppearanceSettings) -> Unit = { change(s.copy(appearance = it)) }
    // The stored theme is a key. fromKey turns it into a Theme for display, and choosing a chip
    // stores that theme's key again.
    val theme = Theme.fromKey(a.theme)
    Choice("Theme", Theme.all, theme, { it.displayName }) { set(a.copy(theme = it.key)) }

    ThemeSectionHeader(theme.displayName)
    // Checkbox styles, date format, text size and dividers are read through get and written back
    // through with for the selected theme, so the values shown are the ones stored for that theme.
    val boxes = a.checkboxStyles[theme]
    Choice("Objective checkbox", CheckboxStyle.entries, boxes.objective) {
        set(a.copy(checkboxStyles = a.checkboxStyles.with(theme, boxes.copy(objective = it))))
    }
    Choice("Dialog checkbox", CheckboxStyle.entries, boxes.dialog) {
        set(a.copy(checkboxStyles = a.checkboxStyles.with(theme, boxes.copy(dialog = it))))
    }
    Choice("Today checkbox", CheckboxStyle.entries, boxes.dayViewTick) {
        set(a.copy(checkboxStyles = a.checkboxStyles.with(theme, boxes.copy(dayViewTick = it))))
    }
    Choice("Date format", DateFormatStyle.entries, a.dateFormat[theme]) { set(a.copy(dateFormat = a.dateFormat.with(theme, it))) }
    // Text size runs from 0.7 to 1.6, with no steps.
    Slide("Text size", a.fontScale[theme], 0.7f..1.6f) { set(a.copy(fontScale = a.fontScale.with(theme, it))) }
    Toggle("Dividers on Today", a.dayViewDividers[theme]) { set(a.copy(dayViewDividers = a.dayViewDividers.with(theme, it))) }

    // Each Theme subtype gets its own block; Minimal has no extra settings.
    when (theme) {
        is Theme.Nordic -> {
            Choice("Background", NordicBackground.entries, a.nordicBackground) { set(a.copy(nordicBackground = it)) }
            // Positions are stored per background. A background with no entry shows 0, the middle
            // of -1 to 1. Moving the slider adds or replaces only the entry for the current
            // background through map plus.
            Slide("Background position", a.nordicBackgroundPositions[a.nordicBackground] ?: 0f, -1f..1f) {
                set(a.copy(nordicBackgroundPositions = a.nordicBackgroundPositions + (a.nordicBackground to it)))
            }
            ImageOptions(a.nordicBackgroundImage) { set(a.copy(nordicBackgroundImage = it)) }
            // With no range given, Slide uses 0 to 1, so both opacities are fractions.
            Slide("Selected chip opacity", a.nordicSelectedChipAlpha) { set(a.copy(nordicSelectedChipAlpha = it)) }
            Slide("Add button opacity", a.nordicFabAlpha) { set(a.copy(nordicFabAlpha = it)) }
            Toggle("Inverted accent", a.nordicAccentInverted) { set(a.copy(nordicAccentInverted = it)) }
        }
        is Theme.Parchment -> {
            Choice("Palette", ParchmentPalette.entries, a.parchmentPalette) { set(a.copy(parchmentPalette = it)) }
            Choice("Paper", ParchmentImageVariant.entries, a.parchmentImageVariant) { set(a.copy(parchmentImageVariant = it)) }
            // Ink bleed runs from 0 to 3.
            Slide("Ink bleed", a.parchmentInkBleed, 0f..3f) { set(a.copy(parchmentInkBleed = it)) }
            Choice("Header ornament", HeaderOrnamentStyle.entries, a.parchmentHeaderOrnament) { set(a.copy(parchmentHeaderOrnament = it)) }
            // Parchment passes false, so the menu and list opacity sliders are left out for it.
            ImageOptions(a.parchmentBackgroundImage, includeSidebarDropdown = false) { set(a.copy(parchmentBackgroundImage = it)) }
        }
        is Theme.Wasteland -> {
            Choice("Palette", WastelandPalette.entries, a.wastelandPalette) { set(a.copy(wastelandPalette = it)) }
            ImageOptions(a.wastelandBackgroundImage) { set(a.copy(wastelandBackgroundImage = it)) }
            val ph = a.wastelandPhosphor
            // The phosphor values share one nested object; each slider copies it with one field
            // changed.
            Slide("Phosphor tint", ph.tint) { set(a.copy(wastelandPhosphor = ph.copy(tint = it))) }
            Slide("Row underlay", ph.rowUnderlay) { set(a.copy(wastelandPhosphor = ph.copy(rowUnderlay = it))) }
            Slide("Glow", ph.glow, 0f..2f) { set(a.copy(wastelandPhosphor = ph.copy(glow = it))) }
            // The CRT settings nest three groups, scanlines, grain and static, and each change
            // copies the group and then the CRT object.
            val crt = a.wastelandCrt
            val sl = crt.scanlines
            Toggle("Scanlines", sl.enabled) { set(a.copy(wastelandCrt = crt.copy(scanlines = sl.copy(enabled = it)))) }
            Slide("Scanline intensity", sl.intensity) { set(a.copy(wastelandCrt = crt.copy(scanlines = sl.copy(intensity = it)))) }
            // The range 1 to 4 with 2 steps gives the stops 1, 2, 3 and 4. toInt truncates the
            // float that comes back before storing it.
            Slide("Dark line thickness", sl.darkThickness.toFloat(), 1f..4f, 2) {
                set(a.copy(wastelandCrt = crt.copy(scanlines = sl.copy(darkThickness = it.toInt()))))
            }
            Slide("Bright line thickness", sl.brightThickness.toFloat(), 1f..4f, 2) {
                set(a.copy(wastelandCrt = crt.copy(scanlines = sl.copy(brightThickness = it.toInt()))))
            }
            val no = crt.noise
            Toggle("Grain", no.enabled) { set(a.copy(wastelandCrt = crt.copy(noise = no.copy(enabled = it)))) }
            Slide("Grain intensity", no.intensity) { set(a.copy(wastelandCrt = crt.copy(noise = no.copy(intensity = it)))) }
            Slide("Grain density", no.density) { set(a.copy(wastelandCrt = crt.copy(noise = no.copy(density = it)))) }
            // 18 steps between 1 and 20 give 20 stops, one for each whole rate from 1 to 20.
            Slide("Grain refresh (per second)", no.refreshHz.toFloat(), 1f..20f, 18) {
                set(a.copy(wastelandCrt = crt.copy(noise = no.copy(refreshHz = it.toInt()))))
            }
            val st = crt.staticTexture
            Toggle("Static", st.enabled) { set(a.copy(wastelandCrt = crt.copy(staticTexture = st.copy(enabled = it)))) }
            Slide("Static intensity", st.intensity) { set(a.copy(wastelandCrt = crt.copy(staticTexture = st.copy(intensity = it)))) }
        }
        is Theme.Minimal -> {}
    }
    // Resets only the selected theme by passing its key to withThemeDefaults; other themes keep
    // their values.
    ThemeOutlinedButton(onClick = { set(a.withThemeDefaults(theme.key)) }) { Text("Reset ${theme.displayName} to defaults") }
}

@Composable
private fun ImageOptions(o: BackgroundImageOptions, includeSidebarDropdown: Boolean = true, set: (BackgroundImageOptions) -> Unit) {
    Toggle("Background image", o.enabled) { set(o.copy(enabled = it)) }
    Slide("Overlay opacity", o.overlayAlpha) { set(o.copy(overlayAlpha = it)) }
    // Parchment's drawer and lists are always opaque, so its settings carry neither value.
    if (includeSidebarDropdown) {
        Slide("Menu opacity", o.sidebarAlpha) { set(o.copy(sidebarAlpha = it)) }
        Slide("List opacity", o.dropdownAlpha) { set(o.copy(dropdownAlpha = it)) }
    }
    Slide("Top bar opacity", o.appHeaderAlpha) { set(o.copy(appHeaderAlpha = it)) }
    Slide("Row opacity", o.logItemAlpha) { set(o.copy(logItemAlpha = it)) }
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        ThemeSwitch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun <T> Choice(label: String, options: List<T>, selected: T, name: (T) -> String = { it.toString() }, onChange: (T) -> Unit) {
    LabeledBlock(label) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { option ->
                ThemeFilterChip(selected = option == selected, onClick = { onChange(option) }, label = { Text(name(option)) })
            }
        }
    }
}

@Composable
private fun Slide(label: String, value: Float, range: ClosedFloatingPointRange<Float> = 0f..1f, steps: Int = 0, onChange: (Float) -> Unit) {
    LabeledBlock(label) { ThemeSlider(value = value, onValueChange = onChange, valueRange = range, steps = steps) }
}
