package unnamed

import android.os.ext.SdkExtensions
import android.os.Build

// The other types InternalUtils uses.

class HashedKeyArray(@JvmField val hashes: IntArray, @JvmField val keys: Array<Any?>, @JvmField val size: Int)

interface TypeRef

class ClassTypeRef(private val type: Class<*>) : TypeRef {
    fun getJavaClass(): Class<*> = type
}

class PickerOptions(@JvmField val maxItems: Long?)

object PhotoPickerSupport {
    @JvmStatic fun extensionVersion(): Int = SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
}

class InvalidDataException(message: String) : Exception(message)

class FeatureSpec(val name: String, val version: Long)

class ConfigValue(val first: Any?, val second: Any?, val third: Any?, val limit: Int, val enabled: Boolean)
