package de.valrodex.questlog.data.archive

/** Art einer Datei im Wurzelordner — bestimmt die Schema-Migration. */
enum class FileKind {
    /**
     * Side-quest file at the root whose name is a UUID plus `.md`.
     */
    QUEST,
    CONFIG,
    DAY_PLAN,

    /** Reihenfolge/Anordnung der Side Quests (`.questlog/order.yml`). */
    ORDER,
}
