/*
 * Gives the stock example seed a German version by looking up each piece of English text whole in
 * a fixed table. A caller first picks a table with forLanguage, which returns the German map for
 * exactly "de" and null for every other tag, so the translate overloads run only when a table
 * exists. Each translate overload builds a new Quest or DayPlan through copy and swaps in the text
 * for every key found, leaving strings the table lacks in English. The table is private and
 * read-only after creation, so translate never changes state and can be called in any order.
 */
package de.valrodex.questlog.data.example

import de.valrodex.questlog.data.day.DayPlan
import de.valrodex.questlog.data.day.DayPlanQuest
import de.valrodex.questlog.data.model.Objective
import de.valrodex.questlog.data.model.Quest
import de.valrodex.questlog.data.model.QuestEvent

/**
 * Translations for the stock example seed.
 *
 * The map is keyed by the English text itself. A string with no entry here simply stays English.
 */
object ExampleTranslations {
    /**
     * Keys must equal the seed's English text character for character, including case,
     * punctuation, the escaped double quotes and the em dash, since lookup is a plain map get with
     * no trimming or folding. For example, a tag "travel" becomes "reisen", but "Travel" or
     * "travel " would stay English. Tags are stored in lower case on both sides, so translated
     * tags stay lower case. If a key were ever listed twice, mapOf keeps the later pair. Editing
     * an English string in the seed without editing its key here leaves that string untranslated
     * and raises no error.
     */
    private val GERMAN = mapOf(
        "Sort out the tax return" to "Steuererklärung erledigen",
        "A refund, hopefully, and one less thing on my mind" to
            "Hoffentlich eine Rückzahlung, und eine Sorge weniger",
        "admin" to "verwaltung",
        "money" to "geld",
        "Gather receipts and payslips" to "Belege und Gehaltsabrechnungen zusammensuchen",
        "Fill in the income section" to "Den Abschnitt Einkünfte ausfüllen",
        "Add the deductible expenses" to "Die absetzbaren Ausgaben eintragen",
        "Submit it online" to "Online abschicken",
        "Dug out last year's return for reference." to
            "Die Erklärung vom letzten Jahr als Vorlage rausgesucht.",
        "Receipts finally all in one folder." to
            "Belege endlich alle in einem Ordner.",
        "The deadline is creeping up. Better an evening of it now than a panic later." to
            "Die Frist rückt näher. Lieber jetzt einen Abend investieren als später in Panik geraten.",
        "Fix the leaking kitchen tap" to "Tropfenden Küchenhahn reparieren",
        "Turn off the water at the mains" to "Wasser am Haupthahn abdrehen",
        "Replace the worn washer" to "Die verschlissene Dichtung ersetzen",
        "Check for leaks" to "Auf Undichtigkeiten prüfen",
        "The steady drip is driving me up the wall, and the water bill won't thank me." to
            "Das ständige Tropfen macht mich wahnsinnig, und die Wasserrechnung freut sich auch nicht.",
        "Renew my passport" to "Reisepass verlängern",
        "travel" to "reisen",
        "It expires in a few months and the trip is booked. Don't leave it to the last week." to
            "Er läuft in ein paar Monaten ab und die Reise ist gebucht. Nicht bis zur letzten Woche warten.",
        "Book a dentist checkup" to "Zahnarzttermin vereinbaren",
        "Overdue by a good while. A five-minute phone call, really." to
            "Schon eine ganze Weile überfällig. Eigentlich nur ein Anruf von fünf Minuten.",
        "Repaint the hallway" to "Flur neu streichen",
        "Paint's bought, but not the right month for it. Shelved." to
            "Farbe ist gekauft, aber gerade nicht der richtige Monat dafür. Zurückgestellt.",
        "The scuffs by the door have bothered me for a year. A quieter week will come." to
            "Die Schrammen neben der Tür stören mich seit einem Jahr. Eine ruhigere Woche kommt bestimmt.",
        "File the insurance claim" to "Versicherungsschaden melden",
        "The payout, finally" to "Endlich die Auszahlung",
        "Sent the form off with the photos attached." to "Formular mit den Fotos abgeschickt.",
        "Approved. Payout on the way." to "Genehmigt. Auszahlung ist unterwegs.",
        "The bike that got clipped in the storm. Paperwork, but worth it." to
            "Das Fahrrad, das im Sturm erwischt wurde. Papierkram, aber es lohnt sich.",
        "Return the library books" to "Bücher in die Bibliothek zurückbringen",
        "Dropped them in the return slot on the way to work." to
            "Auf dem Weg zur Arbeit in den Rückgabeschlitz geworfen.",
        "Submit the community grant application" to "Förderantrag für die Nachbarschaft einreichen",
        "Residents' association" to "Mieterverein",
        "community" to "nachbarschaft",
        "Started the proposal for the courtyard garden." to
            "Mit dem Konzept für den Hofgarten angefangen.",
        "Missed the submission window by a day. The next round opens in spring." to
            "Die Einreichfrist um einen Tag verpasst. Die nächste Runde startet im Frühjahr.",
        "Not every quest lands. The proposal's written, at least — ready for the next cycle." to
            "Nicht jede Quest gelingt. Immerhin ist das Konzept geschrieben und liegt für die nächste Runde bereit.",
        "Plan the summer hiking trip" to "Die Sommer-Wandertour planen",
        "A weekend in the mountains" to "Ein Wochenende in den Bergen",
        "outdoors" to "draußen",
        "Pick the trail and the dates" to "Route und Termin festlegen",
        "Book the mountain hut" to "Die Berghütte buchen",
        "Sort out transport" to "Anreise klären",
        "Check the gear list" to "Die Ausrüstungsliste durchgehen",
        "Break in the new boots" to "Die neuen Stiefel einlaufen",
        "Download the offline maps" to "Die Offline-Karten herunterladen",
        "Settled on the Dolomites for a long weekend." to
            "Auf die Dolomiten für ein langes Wochenende festgelegt.",
        "Hut booked for two nights." to "Hütte für zwei Nächte gebucht.",
        "The one I actually look forward to. A proper break, earned." to
            "Die Quest, auf die ich mich wirklich freue. Eine echte Pause, verdient.",
        "Learn \"Blackbird\" on guitar" to "„Blackbird“ auf der Gitarre lernen",
        "Learn the intro fingerpicking" to "Das Fingerpicking im Intro lernen",
        "Get the verse chords clean" to "Die Strophenakkorde sauber hinbekommen",
        "Play it end to end" to "Einmal von Anfang bis Ende durchspielen",
        "Ten minutes an evening. Slowly the fingers remember." to
            "Zehn Minuten am Abend. Langsam erinnern sich die Finger.",
        "Start a balcony herb garden" to "Einen Kräutergarten auf dem Balkon anlegen",
        "Buy pots and soil" to "Töpfe und Erde kaufen",
        "Plant basil, thyme, and mint" to "Basilikum, Thymian und Minze pflanzen",
        "Set a watering routine" to "Eine Gießroutine festlegen",
        "Fresh herbs a step from the kitchen. And the balcony could use the green." to
            "Frische Kräuter direkt neben der Küche. Und dem Balkon tut das Grün gut.",
        "Finish \"The Name of the Wind\"" to "„Der Name des Windes“ zu Ende lesen",
        "reading" to "lesen",
        "A chapter before bed. About two-thirds of the way in now." to
            "Ein Kapitel vor dem Schlafen. Ungefähr zwei Drittel geschafft.",
        "See the exhibition at the art museum" to "Die Ausstellung im Kunstmuseum ansehen",
        "culture" to "kultur",
        "It closes at the end of the month. A good excuse for a slow Sunday." to
            "Sie endet Ende des Monats. Ein guter Vorwand für einen gemütlichen Sonntag.",
        "Sort through the old photos" to "Die alten Fotos sortieren",
        "A rainy-day project. Set aside for now." to
            "Ein Projekt für einen Regentag. Vorerst beiseitegelegt.",
        "Boxes of prints to scan and cull. Someday, with a pot of tea." to
            "Kisten voller Abzüge zum Scannen und Aussortieren. Irgendwann, mit einer Kanne Tee.",
        "Learn to juggle" to "Jonglieren lernen",
        "Balls everywhere, patience gone. Happy to let this one go." to
            "Bälle überall, Geduld weg. Das lasse ich guten Gewissens sein.",
        "A fun idea that turned out not to be my thing. No harm done." to
            "Eine nette Idee, die sich als nicht meins herausgestellt hat. Kein Schaden entstanden.",
        "Weekly grocery run" to "Wocheneinkauf",
        "errand" to "besorgung",
        "The usual shop, plus flour and coffee this time." to
            "Der übliche Einkauf, diesmal plus Mehl und Kaffee.",
        "Morning stretch" to "Morgendliches Dehnen",
        "Ten minutes before the day starts. The back thanks me for it." to
            "Zehn Minuten, bevor der Tag beginnt. Der Rücken dankt es mir.",
        "Water the plants" to "Pflanzen gießen",
        "The fern is dramatic about being forgotten." to
            "Der Farn nimmt es sehr persönlich, wenn er vergessen wird.",
        "Practice Spanish" to "Spanisch üben",
        "learning" to "lernen",
        "A short session a day. Small and steady beats cramming." to
            "Eine kurze Einheit am Tag. Klein und stetig schlägt Pauken.",
    )

    /** The German table for the language tag `de`, or `null` for any other language. */
    fun forLanguage(language: String): Map<String, String>? = if (language == "de") GERMAN else null

    /** Translates every localizable field of [quest]; untranslated strings pass through unchanged. */
    fun translate(quest: Quest, table: Map<String, String>): Quest {
        // The fallback returns the input itself when the table has no entry, so an empty table or
        // a partial one yields a mix of German and English rather than blanks. For example,
        // t("Submit it online") gives "Online abschicken", while t("Submit it today") gives
        // "Submit it today" unchanged.
        val t: (String) -> String = { table[it] ?: it }
        // questGiver, reward and each event note are nullable, so they pass through let: null
        // stays null and is never looked up, and only present text is translated. Lists are mapped
        // element by element, which keeps their order and length, so an objective or event at
        // index 2 is still at index 2. Inside each objective and event only text or note is
        // replaced, and the other fields are carried over by copy. Any Quest field not named here
        // also keeps its value, so a new localizable field added to Quest stays English until it
        // is listed here too. Tags are translated one by one, so two English tags that share a
        // German value would give a repeated tag in the result.
        return quest.copy(
            title = t(quest.title),
            questGiver = quest.questGiver?.let(t),
            reward = quest.reward?.let(t),
            tags = quest.tags.map(t),
            objectives = quest.objectives.map { objective -> objective.copy(text = t(objective.text)) },
            events = quest.events.map { event -> event.copy(note = event.note?.let(t)) },
            body = t(quest.body),
        )
    }

    /** Translates a day plan's quest titles; untranslated strings pass through unchanged. */
    fun translate(plan: DayPlan, table: Map<String, String>): DayPlan {
        // Only each entry's title is translated; the rest of the DayPlan and every other
        // DayPlanQuest field is kept by copy, and the quest list keeps its order and length. A
        // null title stays null and skips the lookup. The fallback is written inline and is the
        // same rule as in the Quest overload: a title missing from the table is returned
        // unchanged. The title is matched against the same English keys as the quest titles, so a
        // plan entry whose title matches a quest title, such as "Water the plants", becomes
        // "Pflanzen gießen" in both places.
        return plan.copy(quests = plan.quests.map { dayQuest -> dayQuest.copy(title = dayQuest.title?.let { table[it] ?: it }) })
    }
}
