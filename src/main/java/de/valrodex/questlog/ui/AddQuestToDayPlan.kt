/*
 * Saves a quest, reloads the quest list, appends the quest to the day plan, persists that plan and
 * then shows the Today screen.
 */
package de.valrodex.questlog.ui

import androidx.compose.runtime.MutableState
import de.valrodex.questlog.data.QuestRepository
import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanQuest
import de.valrodex.questlog.data.model.Quest
import java.time.LocalDate

internal suspend fun addQuestToDayPlan(
    repository: QuestRepository,
    quest: Quest,
    quests: MutableState<List<Quest>>,
    dayPlan: MutableState<DayPlan?>,
    screen: MutableState<Screen>,
) {
    repository.save(quest)
    quests.value = repository.loadQuests()
    // With no plan loaded, a new one dated today starts empty, so the quest becomes its only
    // entry.
    val plan = (dayPlan.value ?: DayPlan(LocalDate.now(), emptyList()))
    val newPlan = plan.copy(quests = plan.quests + DayPlanQuest(id = quest.id, title = quest.title))
    repository.saveDayPlan(newPlan)
    dayPlan.value = newPlan
    screen.value = Screen.Today
}
