/*
 * An open class with no members, so subclasses inherit nothing from it.
 */
package com.fendatix.base.support.utils

open class ExtensionUtil {
}
