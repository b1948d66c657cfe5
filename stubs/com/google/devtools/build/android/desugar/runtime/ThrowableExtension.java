/* Stand-in for the desugar runtime's ThrowableExtension: prints a stack trace as the JDK does. */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
