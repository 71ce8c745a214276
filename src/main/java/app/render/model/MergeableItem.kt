/*
 * Abstract keyed, timestamped items with static helpers that collapse lists of them or skip
 * repeated entries.
 */
package app.render.model

abstract class MergeableItem<T> {
    abstract fun getKey(): T
    abstract fun setTime(value: Long)

    companion object {
        /**
         * replaces the items in the queue with a single item that has appropriate
         * time value
         */
        @JvmStatic
        fun retainLast(
                list: ArrayList<MergeableItem<*>>,
                time: Long
        ): ArrayList<MergeableItem<*>> {
            return if (list.isEmpty()) {
                list
            } else {
                // Keeps only the final item, stamped with the given time, so [a, b, c] becomes
                // [c]; an empty list is returned unchanged.
                val last = list.last()
                last.setTime(time)

                arrayListOf(last)
            }
        }

        @JvmStatic
        fun appendUnique(
                list: ArrayList<MergeableItem<*>>,
                toAdd: MergeableItem<*>
        ) {
            // Only the last entry is compared, so a key seen earlier can still be added again.
            if (list.isEmpty() || list.last().getKey() != toAdd.getKey()) {
                list.add(toAdd)
            }
        }
    }
}
