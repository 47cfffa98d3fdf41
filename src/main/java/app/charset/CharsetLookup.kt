@file:JvmName("CharsetLookup")

package app.charset

import java.nio.charset.Charset

/**
 * Provides a [Charset] instance corresponding to the given [charsetName].
 * Throws [UnsupportedCharsetException] if the [charsetName] is not known to the named charset resolver.
 */
private inline fun charset(charsetName: String): Charset = Charset.forName(charsetName)
