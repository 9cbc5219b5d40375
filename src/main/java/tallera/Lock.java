/*
 * Callback whose protect method takes a long fd value; Tallera.configurarinstancia accepts one.
 */
package tallera;

public interface Lock {
            void protect(long fd);
        }
