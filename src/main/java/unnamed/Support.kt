/*
 * Plain value holders with no behavior of their own; each keeps only what its constructor
 * receives.
 */
package unnamed

// The other types InternalUtils uses.

class HashedKeyArray(@JvmField val hashes: IntArray, @JvmField val keys: Array<Any?>, @JvmField val size: Int)

class PickerOptions(@JvmField val maxItems: Long?)

class InvalidDataException(message: String) : Exception(message)

class FeatureSpec(val name: String, val version: Long)

class ConfigValue(val first: Any?, val second: Any?, val third: Any?, val limit: Int, val enabled: Boolean)
