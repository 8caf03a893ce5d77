package org.taltanor.topeatlib.modpatcher;

import java.util.Set;

/**
 * Generates and loads stub classes for removed mod content.
 */
public interface StubProvider {

    byte[] generateStub(String className, Set<String> childClasses, Set<String> interfaces);

    /**
     * bytecode is an array in the form generateStub returns.
     */
    Class<?> loadStub(String className, byte[] bytecode, ClassLoader parent);

    boolean isStub(Class<?> type);
}
