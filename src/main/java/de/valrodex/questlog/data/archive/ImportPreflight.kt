package de.valrodex.questlog.data.archive

/** Das Ergebnis der Vor-Prüfung — was im Paket steht und ob/was den Import blockiert. */
data class ImportPreflight(
    val questCount: Int,
    val dayPlanCount: Int,
    val hasConfig: Boolean,

    /** Anzahl der Dateien, die durch Schema-Migration erst auf das aktuelle Modell gehoben werden. */
    val upgradeCount: Int,

    /** Dateien, deren Schema NEUER ist als die App — Upgrade der App nötig, Import blockiert. */
    val tooNew: List<ImportProblem>,

    /** Dateien, die nicht auswertbar sind — werden übersprungen, blockieren NICHT. */
    val corrupt: List<ImportProblem>,

    /** Im Backup verwendete Kategorie-Schluessel ohne bekannte Definition. */
    val unknownCategoryKeys: List<String> = emptyList(),

    /** So viele Backup-Quests tragen einen davon. */
    val unknownCategoryQuestCount: Int = 0,
) {
    /** Das Paket enthält keine QuestLog-Daten. */
    val isEmpty: Boolean get() = questCount == 0 && dayPlanCount == 0 && !hasConfig

    /** Es gibt etwas zu importieren (auch wenn einzelne Dateien übersprungen werden). */
    val hasContent: Boolean get() = !isEmpty

    /** Der Import wird komplett abgelehnt. */
    val blocked: Boolean get() = tooNew.isNotEmpty()
}
