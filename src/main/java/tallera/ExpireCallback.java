/*
 * Callback whose single notify method takes a message string; Tallera.checkthat accepts one.
 */
package tallera;

public interface ExpireCallback {
            void notify(String msg);
        }
