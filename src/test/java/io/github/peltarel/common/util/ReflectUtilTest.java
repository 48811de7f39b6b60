/*
 * Checks ReflectUtil's name-based reflection on a small sample class. One test filters declared
 * methods by a predicate on their names; the other calls a method by name with arguments.
 */
package io.github.peltarel.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ReflectUtilTest {

    static class Sample {
        public String getName() {
            return "sample";
        }

        private String getSecret() {
            return "secret";
        }

        public String greet(String name) {
            return "hi " + name;
        }

        public int twice(int value) {
            return value * 2;
        }
    }

    @Test
    void declaredMethodsAreFilteredByName() {
        Set<String> names = new TreeSet<>();
        // Declared methods include the private getSecret, so visibility does not filter anything
        // out; only the name predicate does.
        for (Method method : ReflectUtil.getConditionedDeclaredMethod(Sample.class, name -> name.startsWith("get"))) {
            names.add(method.getName());
        }
        assertEquals(Set.of("getName", "getSecret"), names);
    }

    @Test
    void methodIsCalledByNameWithArgumentTypes() throws Exception {
        assertEquals("hi bob", ReflectUtil.callMethodByName(new Sample(), "greet", "bob"));
        // The lookup uses the arguments' runtime classes, so 2 is boxed to Integer and twice(int)
        // is not found.
        assertThrows(NoSuchMethodException.class, () -> ReflectUtil.callMethodByName(new Sample(), "twice", 2));
    }
}
