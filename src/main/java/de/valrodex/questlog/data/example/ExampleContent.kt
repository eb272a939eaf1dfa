/*
 * Builds seeded example data for two packs, an everyday set and a fantasy set. Each pack has a
 * list of quests and a plan for one day that refers to some of those quests. The public quests and
 * dayPlan functions switch on ExamplePack and pass control to private builders for that pack.
 * Every quest id comes from a fixed numbered constant, so seeding twice yields the same ids. Every
 * timestamp is a whole-day offset from the passed-in now, so a fixed now gives identical output.
 * Each day plan repeats ids and titles from its pack's quest list by hand, because nothing here
 * derives one from the other.
 */
package de.valrodex.questlog.data.example

import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanQuest
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestEvent
import de.valrodex.questlog.data.model.QuestStatus
import de.valrodex.questlog.data.model.Schedule
import de.valrodex.questlog.data.model.ScheduleFreq
import de.valrodex.questlog.data.model.Weekday
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.Locale
import java.util.UUID

/**
 * Pure builders for the seeded example [Quest] lists. Deterministic given a reference [now].
 */
object ExampleContent {

    // Stable, deterministic ids.
    private val TAX = everydayId(1)
    /**
     * Each id constant is computed once, when the object is first initialised, and is then shared
     * by the quest list and the day plan. That shared UUID value is the only link between a
     * DayPlanQuest and its Quest.
     */
    private val TAP = everydayId(2)
    /**
     * GROCERY takes number 3 but sits sixteenth in everydayQuests. Ids follow these numbers, not
     * list position, so reordering the list entries leaves every stored id unchanged.
     */
    private val GROCERY = everydayId(3)
    private val PASSPORT = everydayId(4)
    /**
     * Changing the number passed here changes the UUID of an already seeded quest. Any stored data
     * that still holds the old id would then no longer match this entry.
     */
    private val DENTIST = everydayId(5)
    private val HALLWAY = everydayId(6)
    private val INSURANCE = everydayId(7)
    private val LIBRARY = everydayId(8)
    private val GRANT = everydayId(9)
    private val HIKING = everydayId(10)
    private val GUITAR = everydayId(11)
    private val HERBS = everydayId(12)
    /**
     * BOOK, like most entries in the everyday list, appears only in everydayQuests and not in the
     * day plan. Its id exists solely to give that quest a stable identity.
     */
    private val BOOK = everydayId(13)
    private val EXHIBIT = everydayId(14)
    private val PHOTOS = everydayId(15)
    private val JUGGLE = everydayId(16)
    private val STRETCH = everydayId(17)
    private val PLANTS = everydayId(18)
    /**
     * The everyday ids run 1 to 19, one for each of the nineteen entries in everydayQuests. A new
     * quest needs the next unused number, because reusing a number makes two constants the same
     * UUID.
     */
    private val SPANISH = everydayId(19)

    /**
     * The fantasy numbering restarts at 1 independently of the everyday one. FORGE and TAX both
     * use n = 1 and still differ, because the two id builders use different first groups.
     */
    private val FORGE = fantasyId(1)
    private val MAP = fantasyId(2)
    /**
     * The F_ prefix only exists because the name HERBS is already taken by the everyday constant
     * in the same object. The two quests are unrelated and have different ids.
     */
    private val F_HERBS = fantasyId(3)
    private val TAVERN = fantasyId(4)
    private val TRAINING = fantasyId(5)
    private val SPIDER = fantasyId(6)
    /**
     * DRAGON is number 7 but is the first entry in fantasyQuests and the third in the fantasy day
     * plan. This shows again that the numbers are fixed identities, not positions.
     */
    private val DRAGON = fantasyId(7)
    private val THRONE = fantasyId(8)
    private val RELIC = fantasyId(9)
    private val BANDITS = fantasyId(10)
    private val CURSE = fantasyId(11)
    private val LETTER = fantasyId(12)
    private val FISHING = fantasyId(13)
    private val LOSTCAT = fantasyId(14)
    private val DEBT = fantasyId(15)
    private val GARDEN = fantasyId(16)
    private val JOURNAL = fantasyId(17)
    /**
     * The fantasy ids run 1 to 18, matching the eighteen entries in fantasyQuests. Each constant
     * is used exactly once in that list.
     */
    private val PATROL = fantasyId(18)

    /**
     * Builds a fresh list on every call, with every date computed from now. With the default now
     * the timestamps shift with the clock, so repeatable seeds or tests should pass a fixed
     * Instant. The when has no else branch, so adding an ExamplePack value fails to compile until
     * a branch is added here and in dayPlan.
     */
    fun quests(pack: ExamplePack = ExamplePack.DEFAULT, now: Instant = Instant.now()): List<Quest> = when (pack) {
        // For example, with now fixed, TAX gets createdAt = now minus 9 days and dueAt = now plus
        // 11 days on every call.
        ExamplePack.EVERYDAY -> everydayQuests(now)
        ExamplePack.FANTASY -> fantasyQuests(now)
    }

    /**
     * Takes a LocalDate rather than an Instant and has no link to the now given to quests. The
     * default LocalDate.now() reads the system default time zone. Callers that fix now for quests
     * should pass the matching date here themselves.
     */
    fun dayPlan(pack: ExamplePack = ExamplePack.DEFAULT, today: LocalDate = LocalDate.now()): DayPlan = when (pack) {
        // The everyday plan holds the same seven entries for every date; only its date field
        // follows today.
        ExamplePack.EVERYDAY -> everydayDayPlan(today)
        // The fantasy plan likewise ignores the date except to store it.
        ExamplePack.FANTASY -> fantasyDayPlan(today)
    }

    // --- Everyday ---

    private fun everydayAgo(now: Instant, days: Long): Instant = now.minus(Duration.ofDays(days))
    /**
     * Duration.ofDays(1) is exactly 86,400 seconds, so these helpers step along the Instant
     * timeline in fixed 24-hour units with no time zone or daylight-saving adjustment. For
     * example, everydayAhead(now, 11) for TAX is now plus 950,400 seconds, and everydayAgo(now, 0)
     * would return now itself.
     */
    private fun everydayAhead(now: Instant, days: Long): Instant = now.plus(Duration.ofDays(days))

    /**
     * Every entry keeps its dates consistent with its status. createdAt is always in the past, and
     * any deadline is in the future. Events fall between createdAt and now. completedAt is set
     * only for COMPLETED, FAILED and ABANDONED, and it equals the time of that quest's last event.
     * Example: INSURANCE is created 11 days ago, has events at 9 and 4 days ago, and completes 4
     * days ago. Recurring entries have category = null, recurring = true and a Schedule. All others
     * carry "main" or "side". In each objectives list, the entries flagged true come before the
     * unflagged ones.
     */
    private fun everydayQuests(now: Instant): List<Quest> = listOf(
        // 1. Active main with deadline + description + objectives + events
        Quest(
            id = TAX,
            title = "Sort out the tax return",
            status = QuestStatus.ACTIVE,
            category = "main",
            createdAt = everydayAgo(now, 9),
            difficulty = "epic",
            reward = "A refund, hopefully, and one less thing on my mind",
            dueAt = everydayAhead(now, 11),
            tags = listOf("admin", "money"),
            objectives = listOf(
                Objective("Gather receipts and payslips", true),
                Objective("Fill in the income section", true),
                Objective("Add the deductible expenses"),
                Objective("Submit it online"),
            ),
            events = listOf(
                QuestEvent(everydayAgo(now, 4), "Dug out last year's return for reference."),
                QuestEvent(everydayAgo(now, 1), "Receipts finally all in one folder."),
            ),
            body = "The deadline is creeping up. Better an evening of it now than a panic later.",
        ),
        // 2. Active main, no deadline
        Quest(
            id = TAP,
            title = "Fix the leaking kitchen tap",
            status = QuestStatus.ACTIVE,
            category = "main",
            createdAt = everydayAgo(now, 3),
            difficulty = "rare",
            objectives = listOf(
                Objective("Turn off the water at the mains", true),
                Objective("Replace the worn washer"),
                Objective("Check for leaks"),
            ),
            body = "The steady drip is driving me up the wall, and the water bill won't thank me.",
        ),
        // 3. Available main
        Quest(
            id = PASSPORT,
            title = "Renew my passport",
            status = QuestStatus.AVAILABLE,
            category = "main",
            createdAt = everydayAgo(now, 2),
            difficulty = "rare",
            dueAt = everydayAhead(now, 40),
            tags = listOf("admin", "travel"),
            body = "It expires in a few months and the trip is booked. Don't leave it to the last week.",
        ),
        // 4. Available main, overdue-feel (deadline absent)
        Quest(
            id = DENTIST,
            title = "Book a dentist checkup",
            status = QuestStatus.AVAILABLE,
            category = "main",
            createdAt = everydayAgo(now, 2),
            body = "Overdue by a good while. A five-minute phone call, really.",
        ),
        // 5. Shelved main with a shelve event
        Quest(
            id = HALLWAY,
            title = "Repaint the hallway",
            status = QuestStatus.SHELVED,
            category = "main",
            createdAt = everydayAgo(now, 18),
            difficulty = "rare",
            events = listOf(QuestEvent(everydayAgo(now, 12), "Paint's bought, but not the right month for it. Shelved.")),
            body = "The scuffs by the door have bothered me for a year. A quieter week will come.",
        ),
        // 6. Completed main with outcome and completed event
        Quest(
            id = INSURANCE,
            title = "File the insurance claim",
            status = QuestStatus.COMPLETED,
            category = "main",
            createdAt = everydayAgo(now, 11),
            difficulty = "rare",
            reward = "The payout, finally",
            closedAt = everydayAgo(now, 4),
            events = listOf(
                QuestEvent(everydayAgo(now, 9), "Sent the form off with the photos attached."),
                QuestEvent(everydayAgo(now, 4), "Approved. Payout on the way."),
            ),
            body = "The bike that got clipped in the storm. Paperwork, but worth it.",
        ),
        // 7. Completed main with completion event
        Quest(
            id = LIBRARY,
            title = "Return the library books",
            status = QuestStatus.COMPLETED,
            category = "main",
            createdAt = everydayAgo(now, 6),
            closedAt = everydayAgo(now, 2),
            events = listOf(QuestEvent(everydayAgo(now, 2), "Dropped them in the return slot on the way to work.")),
        ),
        // 8. Failed main with a failure-note event
        Quest(
            id = GRANT,
            title = "Submit the community grant application",
            status = QuestStatus.FAILED,
            category = "main",
            createdAt = everydayAgo(now, 28),
            difficulty = "legendary",
            questGiver = "Residents' association",
            closedAt = everydayAgo(now, 9),
            tags = listOf("community"),
            events = listOf(
                QuestEvent(everydayAgo(now, 24), "Started the proposal for the courtyard garden."),
                QuestEvent(everydayAgo(now, 9), "Missed the submission window by a day. The next round opens in spring."),
            ),
            body = "Not every quest lands. The proposal's written, at least — ready for the next cycle.",
        ),
        // 9. Active side with objectives + events
        Quest(
            id = HIKING,
            title = "Plan the summer hiking trip",
            status = QuestStatus.ACTIVE,
            category = "side",
            createdAt = everydayAgo(now, 7),
            difficulty = "epic",
            reward = "A weekend in the mountains",
            tags = listOf("travel", "outdoors"),
            objectives = listOf(
                Objective("Pick the trail and the dates", true),
                Objective("Book the mountain hut", true),
                Objective("Sort out transport"),
                Objective("Check the gear list"),
                Objective("Break in the new boots"),
                Objective("Download the offline maps"),
            ),
            events = listOf(
                QuestEvent(everydayAgo(now, 6), "Settled on the Dolomites for a long weekend."),
                QuestEvent(everydayAgo(now, 2), "Hut booked for two nights."),
            ),
            body = "The one I actually look forward to. A proper break, earned.",
        ),
        // 10. Active side with partial objectives
        Quest(
            id = GUITAR,
            title = "Learn \"Blackbird\" on guitar",
            status = QuestStatus.ACTIVE,
            category = "side",
            createdAt = everydayAgo(now, 5),
            difficulty = "rare",
            objectives = listOf(
                Objective("Learn the intro fingerpicking", true),
                Objective("Get the verse chords clean"),
                Objective("Play it end to end"),
            ),
            body = "Ten minutes an evening. Slowly the fingers remember.",
        ),
        // 11. Active side just started
        Quest(
            id = HERBS,
            title = "Start a balcony herb garden",
            status = QuestStatus.ACTIVE,
            category = "side",
            createdAt = everydayAgo(now, 3),
            objectives = listOf(
                Objective("Buy pots and soil", true),
                Objective("Plant basil, thyme, and mint"),
                Objective("Set a watering routine"),
            ),
            body = "Fresh herbs a step from the kitchen. And the balcony could use the green.",
        ),
        // 12. Active side, no complications
        Quest(
            id = BOOK,
            title = "Finish \"The Name of the Wind\"",
            status = QuestStatus.ACTIVE,
            category = "side",
            createdAt = everydayAgo(now, 10),
            tags = listOf("reading"),
            body = "A chapter before bed. About two-thirds of the way in now.",
        ),
        // 13. Available side
        Quest(
            id = EXHIBIT,
            title = "See the exhibition at the art museum",
            status = QuestStatus.AVAILABLE,
            category = "side",
            createdAt = everydayAgo(now, 4),
            dueAt = everydayAhead(now, 12),
            tags = listOf("culture"),
            body = "It closes at the end of the month. A good excuse for a slow Sunday.",
        ),
        // 14. Shelved side
        Quest(
            id = PHOTOS,
            title = "Sort through the old photos",
            status = QuestStatus.SHELVED,
            category = "side",
            createdAt = everydayAgo(now, 14),
            events = listOf(QuestEvent(everydayAgo(now, 9), "A rainy-day project. Set aside for now.")),
            body = "Boxes of prints to scan and cull. Someday, with a pot of tea.",
        ),
        // 15. Abandoned side
        Quest(
            id = JUGGLE,
            title = "Learn to juggle",
            status = QuestStatus.ABANDONED,
            category = "side",
            createdAt = everydayAgo(now, 20),
            closedAt = everydayAgo(now, 13),
            events = listOf(QuestEvent(everydayAgo(now, 13), "Balls everywhere, patience gone. Happy to let this one go.")),
            body = "A fun idea that turned out not to be my thing. No harm done.",
        ),
        // 16. Recurring, weekly on Saturday
        Quest(
            id = GROCERY,
            title = "Weekly grocery run",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = everydayAgo(now, 1),
            recurring = true,
            schedule = Schedule(freq = ScheduleFreq.Weekly, weekdays = listOf(Weekday.Sa)),
            tags = listOf("errand"),
            body = "The usual shop, plus flour and coffee this time.",
        ),
        // 17. Recurring, daily
        Quest(
            id = STRETCH,
            title = "Morning stretch",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = everydayAgo(now, 8),
            recurring = true,
            schedule = Schedule(freq = ScheduleFreq.Daily),
            body = "Ten minutes before the day starts. The back thanks me for it.",
        ),
        // 18. Recurring, weekly Mon + Thu
        Quest(
            id = PLANTS,
            title = "Water the plants",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = everydayAgo(now, 9),
            recurring = true,
            schedule = Schedule(freq = ScheduleFreq.Weekly, weekdays = listOf(Weekday.Mo, Weekday.Th)),
            body = "The fern is dramatic about being forgotten.",
        ),
        // 19. Recurring, weekdays
        Quest(
            id = SPANISH,
            title = "Practice Spanish",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = everydayAgo(now, 11),
            recurring = true,
            schedule = Schedule(
                freq = ScheduleFreq.Weekly,
                weekdays = listOf(Weekday.Mo, Weekday.Tu, Weekday.We, Weekday.Th, Weekday.Fr),
            ),
            tags = listOf("learning"),
            body = "A short session a day. Small and steady beats cramming.",
        ),
    )

    /**
     * Holds seven entries, all of them ACTIVE quests from everydayQuests: the four recurring ones
     * (STRETCH, SPANISH, GROCERY, PLANTS) and three one-offs (TAX, HIKING, TAP). Schedules are not
     * consulted. GROCERY is weekly on Saturday and PLANTS runs Monday and Thursday, yet both
     * appear, marked done, on any date. Each title is a literal copy of its quest's title, so a
     * rename in everydayQuests must be repeated here to keep the plan matching.
     */
    private fun everydayDayPlan(date: LocalDate): DayPlan = DayPlan(
        date = date,
        quests = listOf(
            DayPlanQuest(STRETCH, done = false, title = "Morning stretch"),
            DayPlanQuest(SPANISH, done = false, title = "Practice Spanish"),
            DayPlanQuest(TAX, done = false, title = "Sort out the tax return"),
            DayPlanQuest(HIKING, done = false, title = "Plan the summer hiking trip"),
            DayPlanQuest(GROCERY, done = true, title = "Weekly grocery run"),
            DayPlanQuest(PLANTS, done = true, title = "Water the plants"),
            DayPlanQuest(TAP, done = false, title = "Fix the leaking kitchen tap"),
        ),
    )

    // --- Fantasy ---

    private fun fantasyAgo(now: Instant, days: Long): Instant = now.minus(Duration.ofDays(days))
    /**
     * These follow the same fixed 24-hour steps as the everyday helpers. For example,
     * fantasyAhead(now, 21) for THRONE is now plus 1,814,400 seconds, and fantasyAgo(now, 30) for
     * CURSE is now minus 2,592,000 seconds.
     */
    private fun fantasyAhead(now: Instant, days: Long): Instant = now.plus(Duration.ofDays(days))

    /**
     * Keeps the same date and status rules stated for the everyday list. For example, DRAGON is
     * created 12 days ago, has events 9, 3 and 1 days ago, and is due 6 days ahead. BANDITS is
     * created 20 days ago and closes 14 days ago, on the day of its last event. In both packs each
     * events list runs oldest first. Difficulty is free text: this pack uses capitalised words
     * (Legendary, Hard, Normal, Easy), while the everyday pack uses lowercase ones (epic, rare,
     * legendary). Quests that are not closed leave closedAt unset.
     */
    private fun fantasyQuests(now: Instant): List<Quest> = listOf(
        // 1. Active main with deadline, objectives, events, description
        Quest(
            id = DRAGON,
            title = "Slay the Dragon of Highmoor Keep",
            status = QuestStatus.ACTIVE,
            category = "main",
            createdAt = fantasyAgo(now, 12),
            difficulty = "Legendary",
            questGiver = "Jarl Eirik",
            reward = "The title of Dragonsbane and 500 gold",
            dueAt = fantasyAhead(now, 6),
            tags = listOf("dragon", "epic", "highmoor"),
            objectives = listOf(
                Objective("Gather frost-ward potions", true),
                Objective("Recruit two shield-bearers", true),
                Objective("Scale the eastern ridge"),
                Objective("Face the wyrm in its lair"),
            ),
            events = listOf(
                QuestEvent(fantasyAgo(now, 9), "The beast was sighted circling the old keep at dusk."),
                QuestEvent(fantasyAgo(now, 3), "Stocked three frost-ward draughts from Mira."),
                QuestEvent(fantasyAgo(now, 1), "Holt and Vigdis have agreed to join the climb."),
            ),
            body = "The dragon has burned two farmsteads. The Jarl wants it dead before the spring fair.",
        ),
        // 2. Active main, objectives + events
        Quest(
            id = FORGE,
            title = "Forge the Iron Blade",
            status = QuestStatus.ACTIVE,
            category = "main",
            createdAt = fantasyAgo(now, 5),
            difficulty = "Hard",
            questGiver = "Smith Bjorn",
            reward = "A keen new weapon",
            objectives = listOf(
                Objective("Mine three iron ores", true),
                Objective("Smelt the ore into ingots", true),
                Objective("Hammer out the blade"),
                Objective("Quench and temper the edge"),
            ),
            events = listOf(
                QuestEvent(fantasyAgo(now, 4), "Found a rich ore vein near the river."),
                QuestEvent(fantasyAgo(now, 1), "Ingots ready — forging tomorrow."),
            ),
            body = "Bjorn needs a blade worthy of the spring hunt.",
        ),
        // 3. Available main, deadline (no events needed)
        Quest(
            id = MAP,
            title = "Map the Northern Pass",
            status = QuestStatus.AVAILABLE,
            category = "main",
            createdAt = fantasyAgo(now, 3),
            difficulty = "Normal",
            dueAt = fantasyAhead(now, 10),
            tags = listOf("exploration", "winter"),
            body = "The old trade route is snowed in. Chart a safe way through.",
        ),
        // 4. Available main, steward patron
        Quest(
            id = THRONE,
            title = "Petition the High Throne",
            status = QuestStatus.AVAILABLE,
            category = "main",
            createdAt = fantasyAgo(now, 2),
            difficulty = "Hard",
            questGiver = "Steward Alric",
            dueAt = fantasyAhead(now, 21),
            tags = listOf("politics"),
            body = "Win an audience with the court to plead the village's case for the winter grain.",
        ),
        // 5. Shelved main, shelve event
        Quest(
            id = RELIC,
            title = "Recover the Sunken Relic",
            status = QuestStatus.SHELVED,
            category = "main",
            createdAt = fantasyAgo(now, 15),
            difficulty = "Hard",
            reward = "An old amulet of warding",
            tags = listOf("ruins", "diving"),
            events = listOf(QuestEvent(fantasyAgo(now, 11), "The lake is frozen solid — shelving this until the thaw.")),
            body = "The relic lies in a flooded barrow. Better attempted in summer.",
        ),
        // 6. Completed main with outcome and completion event
        Quest(
            id = BANDITS,
            title = "Clear the Bandit Camp",
            status = QuestStatus.COMPLETED,
            category = "main",
            createdAt = fantasyAgo(now, 20),
            difficulty = "Normal",
            reward = "120 gold and the village's thanks",
            closedAt = fantasyAgo(now, 14),
            events = listOf(
                QuestEvent(fantasyAgo(now, 15), "Scouted the camp from the treeline."),
                QuestEvent(fantasyAgo(now, 14), "Routed them at dawn. The road is safe again."),
            ),
            body = "Raiders have been preying on the trade road. Drive them off.",
        ),
        // 7. Completed main with outcome and completion event
        Quest(
            id = SPIDER,
            title = "Slay the Cave Spider",
            status = QuestStatus.COMPLETED,
            category = "main",
            createdAt = fantasyAgo(now, 8),
            difficulty = "Normal",
            reward = "30 gold",
            closedAt = fantasyAgo(now, 7),
            events = listOf(QuestEvent(fantasyAgo(now, 7), "Cornered it in the deep cavern. Done.")),
            body = "The miners can work the lower seam again.",
        ),
        // 8. Failed main with a failure-note event
        Quest(
            id = CURSE,
            title = "Lift the Curse of Blackmoor",
            status = QuestStatus.FAILED,
            category = "main",
            createdAt = fantasyAgo(now, 30),
            difficulty = "Legendary",
            closedAt = fantasyAgo(now, 22),
            tags = listOf("cursed"),
            events = listOf(QuestEvent(fantasyAgo(now, 22), "The ritual failed. The fog over Blackmoor only deepened.")),
            body = "Some tales end in failure. The curse holds; perhaps another will succeed where I could not.",
        ),
        // 9. Active side with objective
        Quest(
            id = F_HERBS,
            title = "Gather Moonpetal Herbs",
            status = QuestStatus.ACTIVE,
            category = "side",
            createdAt = fantasyAgo(now, 2),
            difficulty = "Easy",
            questGiver = "Herbalist Mira",
            reward = "A healing draught",
            objectives = listOf(
                Objective("Find the moonlit glade", true),
                Objective("Pick five moonpetals"),
            ),
            events = listOf(QuestEvent(fantasyAgo(now, 1), "The glade only blooms after dusk.")),
        ),
        // 10. Active side with objectives, no events
        Quest(
            id = LETTER,
            title = "Deliver Mira's Letter",
            status = QuestStatus.ACTIVE,
            category = "side",
            createdAt = fantasyAgo(now, 1),
            difficulty = "Easy",
            questGiver = "Herbalist Mira",
            objectives = listOf(
                Objective("Carry the sealed letter to Old Hollow"),
                Objective("Wait for a reply"),
            ),
            body = "Mira asks a small favour — a letter for her sister, two valleys over.",
        ),
        // 11. Available side
        Quest(
            id = TAVERN,
            title = "Befriend the Tavern Keeper",
            status = QuestStatus.AVAILABLE,
            category = "side",
            createdAt = fantasyAgo(now, 2),
            body = "Word is she knows every rumour worth hearing.",
        ),
        // 12. Available side with tags
        Quest(
            id = FISHING,
            title = "Land the Silver Pike",
            status = QuestStatus.AVAILABLE,
            category = "side",
            createdAt = fantasyAgo(now, 4),
            difficulty = "Easy",
            reward = "Bragging rights at the docks",
            tags = listOf("fishing", "leisure"),
            body = "The old anglers swear a silver pike the length of your arm haunts the mill pond.",
        ),
        // 13. Completed side with outcome
        Quest(
            id = LOSTCAT,
            title = "Find the Miller's Cat",
            status = QuestStatus.COMPLETED,
            category = "side",
            createdAt = fantasyAgo(now, 6),
            difficulty = "Easy",
            reward = "A warm loaf and a wedge of cheese",
            closedAt = fantasyAgo(now, 5),
            events = listOf(QuestEvent(fantasyAgo(now, 5), "Found her asleep in the hayloft. The miller wept with joy.")),
        ),
        // 14. Shelved side
        Quest(
            id = GARDEN,
            title = "Tend the Overgrown Garden",
            status = QuestStatus.SHELVED,
            category = "side",
            createdAt = fantasyAgo(now, 9),
            difficulty = "Easy",
            events = listOf(QuestEvent(fantasyAgo(now, 8), "Too much else on. Set aside for a quieter week.")),
            body = "The herb garden behind the chapel has gone to weeds.",
        ),
        // 15. Abandoned side
        Quest(
            id = DEBT,
            title = "Collect the Old Debt",
            status = QuestStatus.ABANDONED,
            category = "side",
            createdAt = fantasyAgo(now, 13),
            closedAt = fantasyAgo(now, 10),
            events = listOf(QuestEvent(fantasyAgo(now, 10), "The debtor's already fled the county. Letting this one go.")),
            body = "A coin owed is a coin owed — but not worth chasing across the realm.",
        ),
        // 16. Recurring, daily, objectives
        Quest(
            id = TRAINING,
            title = "Daily Training",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = fantasyAgo(now, 6),
            recurring = true,
            schedule = Schedule(freq = ScheduleFreq.Daily),
            objectives = listOf(
                Objective("Stretch"),
                Objective("Spar for an hour"),
            ),
            body = "A warrior's edge dulls without practice.",
        ),
        // 17. Recurring, daily
        Quest(
            id = JOURNAL,
            title = "Evening Journal",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = fantasyAgo(now, 7),
            recurring = true,
            schedule = Schedule(freq = ScheduleFreq.Daily),
            body = "Set down the day's deeds before the candle gutters.",
        ),
        // 18. Recurring, Mon/Wed/Fri, watch duty
        Quest(
            id = PATROL,
            title = "Walk the Walls",
            status = QuestStatus.ACTIVE,
            category = null,
            createdAt = fantasyAgo(now, 10),
            recurring = true,
            schedule = Schedule(
                freq = ScheduleFreq.Weekly,
                weekdays = listOf(Weekday.Mo, Weekday.We, Weekday.Fr),
            ),
            tags = listOf("watch"),
            body = "A turn around the palisade at first light — better safe than sorry.",
        ),
    )

    /**
     * Holds seven entries, all ACTIVE quests from fantasyQuests: three recurring (TRAINING,
     * JOURNAL, PATROL) and four one-offs (DRAGON, FORGE, LETTER, F_HERBS). The five undone entries
     * come first and the two done ones, F_HERBS and PATROL, come last. PATROL's Monday, Wednesday
     * and Friday schedule is not checked against date, so it shows as done on any day. As in the
     * everyday plan, each title must match its quest by hand.
     */
    private fun fantasyDayPlan(date: LocalDate): DayPlan = DayPlan(
        date = date,
        quests = listOf(
            DayPlanQuest(TRAINING, done = false, title = "Daily Training"),
            DayPlanQuest(JOURNAL, done = false, title = "Evening Journal"),
            DayPlanQuest(DRAGON, done = false, title = "Slay the Dragon of Highmoor Keep"),
            DayPlanQuest(FORGE, done = false, title = "Forge the Iron Blade"),
            DayPlanQuest(LETTER, done = false, title = "Deliver Mira's Letter"),
            DayPlanQuest(F_HERBS, done = true, title = "Gather Moonpetal Herbs"),
            DayPlanQuest(PATROL, done = true, title = "Walk the Walls"),
        ),
    )

    // Deterministic but distinct ids. The two packs use different prefixes so they never collide.
    private fun everydayId(n: Int): UUID =
        UUID.fromString(String.format(Locale.ROOT, "e1000000-0000-4000-8000-%012d", n))

    /**
     * Writes n in decimal, zero-padded to twelve digits, as the last UUID group. For example,
     * fantasyId(10) gives e0000000-0000-4000-8000-000000000010 and everydayId(10) gives
     * e1000000-0000-4000-8000-000000000010. Any non-negative Int fits, since Int.MAX_VALUE has
     * only ten digits, and distinct n give distinct decimal strings and therefore distinct ids.
     * Locale.ROOT keeps the formatted digits ASCII whatever the default locale is, so the string
     * handed to UUID.fromString does not depend on the device's language settings.
     */
    private fun fantasyId(n: Int): UUID =
        UUID.fromString(String.format(Locale.ROOT, "e0000000-0000-4000-8000-%012d", n))
}
