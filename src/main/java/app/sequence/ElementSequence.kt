package app.sequence

/**
 * Anything that can hand out its elements through an Iterator.
 */
interface m<T> {
    fun a(): Iterator<T>
}
