/*
 * Picks a toggle rendering from the theme's chrome, or from an explicit shape override, and hands
 * the same checked, callback, enabled and modifier values to the matching composable. The diamond
 * variant is a fixed 40dp box that is clickable only with a callback while enabled, and draws a
 * diamond graphic inside it.
 */
package de.valrodex.questlog.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import de.valrodex.questlog.ui.theme.LocalActiveTheme
import de.valrodex.questlog.ui.theme.LocalThemeChrome
import de.valrodex.questlog.ui.theme.SwitchShape
import de.valrodex.questlog.ui.theme.Theme
import de.valrodex.questlog.ui.theme.ThemeChrome

/**
 * Themen-native Toggle. Welche Darstellung (klassischer M3-`Switch`,
 * Nordic-Lattice-Diamond, Rechteck mit X) kommt aus
 * [ThemeChrome.switchShape] – opt-out pro Konsument via optionalem
 * [shape]-Override.
 */
@Composable
fun ThemeSwitch(
    checked: Boolean,
    // Nullable und ohne Default-Wert wie Material3s `Switch`-API, damit jeder
    // Konsument den Callback bewusst angibt. `null` bedeutet zudem: keine
    // Klick-Semantik (read-only Anzeige).
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: SwitchShape? = null,
) {
    // An explicit shape wins; otherwise the composition-local chrome decides, so the same call
    // site looks different per theme.
    val resolved = shape ?: LocalThemeChrome.current.switchShape
    when (resolved) {
        // Arguments pass straight through to the Material3 switch, which handles a null callback
        // itself.
        SwitchShape.Default -> Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = modifier,
            enabled = enabled,
        )
        // lattice = true selects the lattice graphic in DiamondSwitch.
        SwitchShape.LatticeDiamond -> DiamondSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = modifier,
            enabled = enabled,
            lattice = true,
        )
        SwitchShape.RectangleX -> RectangleXToggle(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = modifier,
            enabled = enabled,
            // Dieselbe Rolle wie der [SwitchShape.LatticeDiamond]-Zweig.
            role = Role.Switch,
        )
    }
}

/**
 * Holds no state of its own: it draws checked as given and reports only the requested new value.
 */
@Composable
private fun DiamondSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    lattice: Boolean,
) {
    // Parchment nutzt primary als Akzent, alle anderen Themes onSurface.
    val onSurface = MaterialTheme.colorScheme.onSurface
    // accent is used only by the simple diamond graphic.
    val accent = if (LocalActiveTheme.current is Theme.Parchment) {
        MaterialTheme.colorScheme.primary
    } else {
        onSurface
    }

    Box(
        modifier
            .size(40.dp)
            .then(
                if (onCheckedChange != null && enabled) {
                    // A click reports the inverted value, e.g. checked = false calls
                    // onCheckedChange(true). The caller must feed it back into checked, or the
                    // graphic stays unchanged.
                    Modifier.clickable(role = Role.Switch, onClick = { onCheckedChange(!checked) })
                } else {
                    // Without a callback, or when disabled, no click or switch semantics are
                    // added, so the box is display only.
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (lattice) {
            // The lattice graphic gets onSurface only, with no separate selected color.
            NordicDiamondToggleGraphic(checked = checked, color = onSurface)
        } else {
            NordicSimpleDiamondToggleGraphic(
                checked = checked,
                color = onSurface,
                selectedColor = accent,
            )
        }
    }
}
