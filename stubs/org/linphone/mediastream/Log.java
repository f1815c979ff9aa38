/*
 * Stand-in for org.linphone.mediastream.Log (the liblinphone media-stream logger), which no
 * registry serves. It joins its arguments and writes them to the Android debug log.
 */
package org.linphone.mediastream;

public final class Log {
    private Log() {
    }

    public static void d(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) sb.append(o).append(' ');
        android.util.Log.d("Linphone", sb.toString().trim());
    }
}
