package com.fendatix.base.support.utils

/**
 * Declares no members; being open, it can be subclassed.
 */
open class ExtensionUtil {
}
