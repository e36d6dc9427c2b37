// Replacement for the maker's org.elvomex.swthelper library, which no registry serves:
// written from this project's calls only.
package org.elvomex.swthelper

import java.io.File
import java.util.Properties
import kotlin.reflect.KClass
import kotlin.reflect.safeCast

/** A setting's key: its name in the settings file and the value it has while none is stored. */
interface SettingType {
    val name: String
    val default: Any
}

/** The program's settings, kept in a properties file and written on each [set] that changes it; the last one created is the instance. */
class Settings(private val file: File) {
    private val properties = Properties()

    init {
        if (file.exists()) file.reader().use { properties.load(it) }
        instance = this
    }

    fun set(key: SettingType, value: Any) {
        val text = value.toString()
        if (properties.setProperty(key.name, text) != text) file.writer().use { properties.store(it, null) }
    }

    /** The stored value in the given type; else [default], else the key's own default. */
    fun <T : Any> get(key: SettingType, type: KClass<T>, default: T? = null): T? {
        val text = properties.getProperty(key.name)
        val value = when (type) {
            Int::class -> text?.toIntOrNull()
            Boolean::class -> text?.toBoolean()
            else -> text
        }
        return type.safeCast(value) ?: default ?: type.safeCast(key.default)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: SettingType): T = get(key, key.default::class) as T

    companion object {
        private var instance: Settings? = null

        fun getInstance() = instance
    }
}
