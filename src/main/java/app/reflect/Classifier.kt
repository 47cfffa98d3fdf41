package app.reflect

/**
 * Marker interface with no members, available since Kotlin 1.1.
 */
@SinceKotlin(version = "1.1")
interface Classifier
