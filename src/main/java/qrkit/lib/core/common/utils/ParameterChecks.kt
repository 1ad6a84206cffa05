/*
 * For example, null, "" and " \t" are blank, while " a " is not.
 */
package qrkit.lib.core.common.utils

object ParameterChecks {

    /**
     * True for null, empty or whitespace-only text.
     */
    fun isBlankText(text: String?) = text.isNullOrBlank()
}
