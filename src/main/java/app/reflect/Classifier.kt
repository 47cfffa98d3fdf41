package app.reflect

import a.ae

/**
 * Marker interface with no members, annotated with ae carrying "1.1".
 */
@ae(a = "1.1")
interface d_2
