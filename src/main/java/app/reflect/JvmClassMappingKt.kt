package app.reflect

import app.reflect.internal.ClassReference
import kotlin.reflect.KClass

/**
 * 返回此类对应的 Java [Class] 实例。
 * 对于原始类型，返回对应的包装类型。
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public val <T : Any> KClass<T>.javaObjectTypeJvmVm: Class<T>
    get() {
        // Throws ClassCastException when the receiver is not a ClassReference.
        val jClass = (this as ClassReference).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        val name = jClass.name
        // Maps primitive names to their wrapper classes. Any other name returns the class
        // unchanged.
        return when (name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> Void::class.java
            else -> jClass
        } as Class<T>
    }
