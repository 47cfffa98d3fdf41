@file:JvmName("ProcessExit")

package app.process

// Halts the JVM; the throw is only reached if System.exit returns.
private inline fun exitProcess(status: Int): Nothing {
    System.exit(status)
    // Gives the function its Nothing type, so callers need nothing after it.
    throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
}
