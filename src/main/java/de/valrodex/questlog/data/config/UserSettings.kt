/*
 * Holds the user's toggles and nested setting groups as one immutable value. Each field defaults
 * to a companion constant or a fresh group instance, so a no-argument instance equals DEFAULT and
 * copy() changes single options.
 */
package de.valrodex.questlog.data.config

data class UserSettings(
    val groupDoneObjectives: Boolean = DEFAULT_GROUP_DONE_OBJECTIVES,
    val preSelectUnfinishedFromLastDay: Boolean = DEFAULT_PRE_SELECT_UNFINISHED_FROM_LAST_DAY,
    val preSelectRecurring: Boolean = DEFAULT_PRE_SELECT_RECURRING,
    val preSelectDueToday: Boolean = DEFAULT_PRE_SELECT_DUE_TODAY,
    val defaultPage: DefaultPage = DefaultPage.Overview,
    val showWhatsNewAfterUpdate: Boolean = DEFAULT_SHOW_WHATS_NEW_AFTER_UPDATE,
    val recurrenceCatchUp: Boolean = DEFAULT_RECURRENCE_CATCH_UP,
    val carryOverdue: Boolean = DEFAULT_CARRY_OVERDUE,
    val statusChange: StatusChangeSettings = StatusChangeSettings(),
    val objectiveTick: ObjectiveTickSettings = ObjectiveTickSettings(),
    val dayViewTick: DayViewTickSettings = DayViewTickSettings(),
    val appearance: AppearanceSettings = AppearanceSettings(),
) {
    /** Returns the default settings with the current appearance kept. */
    fun withGeneralDefaults(): UserSettings =
        DEFAULT.copy(appearance = appearance)

    companion object {
        // These constants supply the constructor's defaults, so each default is written in one
        // place.
        const val DEFAULT_GROUP_DONE_OBJECTIVES = false
        const val DEFAULT_PRE_SELECT_UNFINISHED_FROM_LAST_DAY = true
        const val DEFAULT_PRE_SELECT_RECURRING = true
        const val DEFAULT_PRE_SELECT_DUE_TODAY = true
        const val DEFAULT_SHOW_WHATS_NEW_AFTER_UPDATE = true
        const val DEFAULT_RECURRENCE_CATCH_UP = false
        const val DEFAULT_CARRY_OVERDUE = true
        // Built from the constructor defaults, so editing any constant above changes it;
        // withGeneralDefaults copies it and keeps only the caller's appearance.
        val DEFAULT = UserSettings()
    }
}
