// Stand-in for go.Seq, the Java half of the gomobile runtime that the tallera bindings call. The
// Go library itself is stood in for by the Robolectric shadows in stubs/gojni, which keep each
// object's state on the Java side, so there are no Go references to count.
package go;

public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    /**
     * Empty; gomobile counts the Go reference.
     */
    public static void incGoRef(int refnum, Proxy proxy) {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
    }
}
