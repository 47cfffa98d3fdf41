package app.reflect

import kotlin.SinceKotlin

/**
 * Marker interface with no members, annotated with ae carrying "1.1".
 */
@SinceKotlin(version = "1.1")
interface d_2
