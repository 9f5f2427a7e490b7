/*
 * Annotation that picks the thread a plugin action body runs on: the caller's thread, a pool
 * thread, or the UI thread.
 */
package org.apache.cordova;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Read at runtime via reflection in AbstractCordovaPlugin.execute
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ThreadMode {
    // A bare @ThreadMode means NotUiThread.
    Mode value() default Mode.NotUiThread;
    public enum Mode{
        NotUiThread,
        NewThread,
        OnlyUiThread
    }
}
