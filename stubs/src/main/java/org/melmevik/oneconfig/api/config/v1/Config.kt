// Stand-in for the settings library's config base class. Each field that a subclass declares is a setting,
// kept as JSON in config/<id>.json under the game directory.
package org.melmevik.oneconfig.api.config.v1

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.Field
import net.minecraft.client.Minecraft

abstract class Config(val id: String, val title: String) {
    private val file: File get() = File(Minecraft.getInstance().gameDirectory, "config/$id.json")

    private val fields: List<Field>
        get() = javaClass.declaredFields.filter { !it.isSynthetic && it.type != javaClass }.onEach { it.isAccessible = true }

    /** Each setting's name and value, in the order they are declared. */
    fun settings(): Map<String, Any?> = fields.associate { it.name to it.get(this) }

    /** Reads the settings that the file holds, keeping the defaults for the rest, then writes the file whole. */
    fun preload() {
        if (file.exists()) {
            val json = JsonParser.parseString(file.readText()).asJsonObject
            for (field in fields) json[field.name]?.let { field.set(this, gson.fromJson(it, field.genericType)) }
        }
        save()
    }

    fun save() {
        val json = JsonObject()
        for (field in fields) json.add(field.name, gson.toJsonTree(field.get(this), field.genericType))
        file.parentFile.mkdirs()
        file.writeText(gson.toJson(json))
    }

    private companion object {
        val gson = GsonBuilder().setPrettyPrinting().create()
    }
}
