/*
 * Converts a KClass to the Java class used for boxed values. Non-primitive classes pass through
 * unchanged, and primitive ones are swapped for their wrapper class by Java name.
 */
package app.reflect

import kotlin.jvm.internal.ClassReference
import java.lang.Boolean
import java.lang.Character
import java.lang.Byte
import java.lang.Short
import java.lang.Integer
import java.lang.Float
import java.lang.Long
import java.lang.Double
import kotlin.reflect.KClass

/**
 * 返回此类对应的 Java [Class] 实例。
 * 对于原始类型，返回对应的包装类型。
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // The cast throws ClassCastException for any KClass that is not a ClassReference.
        val jClass = (this as ClassReference).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        // For example, int.class has the name "int" and selects Integer; names outside the list
        // return the primitive class itself.
        val name = jClass.name
        return when (name) {
            "boolean" -> Boolean::class.java
            "char" -> Character::class.java
            "byte" -> Byte::class.java
            "short" -> Short::class.java
            "int" -> Integer::class.java
            "float" -> Float::class.java
            "long" -> Long::class.java
            "double" -> Double::class.java
            "void" -> Void::class.java
            else -> jClass
        } as Class<T>
    }
