/*
 * A generic contract whose single member hands out an iterator of elements.
 */
package app.sequence

interface ElementSequence<T> {
    fun iterator(): Iterator<T>
}
