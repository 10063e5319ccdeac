/*
 * Walks each nested class of the hand-written R by reflection, resolves every static int id
 * against the packaged resources, and compares "package:type/entry". Dots in resource entry names
 * are turned into underscores before comparing, because R field names cannot contain dots.
 */
package ru.lanrodex.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

/** Every id of the hand-written R must name the same type/entry in the packaged resources. */
@RunWith(RobolectricTestRunner::class)
class RConsistencyTest {
    @Test
    fun handWrittenRMatchesPackagedResources() {
        val res = RuntimeEnvironment.getApplication().resources
        val problems = mutableListOf<String>()
        var checked = 0
        for (type in R::class.java.declaredClasses) {
            for (f in type.declaredFields) {
                // Skips non-static and non-int fields, such as int arrays.
                if (!Modifier.isStatic(f.modifiers) || f.type != Int::class.javaPrimitiveType) continue
                val id = f.getInt(null)
                val expected = "ru.lanrodex.app:${type.simpleName}/${f.name}"
                // An id that names no resource throws; it is reported as "<no resource>" instead
                // of failing the loop.
                val actual = try {
                    res.getResourceName(id).let { n -> n.substringBefore('/') + "/" + n.substringAfter('/').replace('.', '_') }
                } catch (e: Exception) {
                    "<no resource>"
                }
                if (actual != expected) problems += "R.${type.simpleName}.${f.name}=0x${Integer.toHexString(id)} is $actual"
                checked++
            }
        }
        // The message lists every mismatch at once.
        assertEquals("mismatches:\n" + problems.joinToString("\n"), 0, problems.size)
        // Pinning the count at 83 makes adding or removing an id fail here until the number is
        // updated.
        assertEquals(83, checked)
    }
}
