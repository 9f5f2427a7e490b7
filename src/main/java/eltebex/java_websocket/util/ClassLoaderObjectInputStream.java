/*
 * Deserializes objects, resolving each class through a class loader chosen by the caller rather
 * than the one ObjectInputStream would pick by default.
 */
package eltebex.java_websocket.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ClassLoaderObjectInputStream extends ObjectInputStream {
    final ClassLoader loader;

    ClassLoaderObjectInputStream(InputStream in, ClassLoader cl) throws IOException {
        super(in);
        this.loader = cl;
    }

    @Override
    public Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // The false flag loads the class without running its static initializers during
        // deserialization.
        Class c = Class.forName(desc.getName(), false, this.loader);
        if (c == null) {
            return super.resolveClass(desc);
        }
        return c;
    }
}
