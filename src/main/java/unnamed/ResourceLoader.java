package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's files from the JAR. Names are relative to /Peldavo/, for example
 * "Lang/langen.dat".
 */
public final class ResourceLoader {

    /** Folder of the game's files in the JAR. */
    private static final String ROOT = "/Peldavo/";

    private static ResourceLoader instance;

    private ResourceLoader() {
    }

    /** Returns the one loader. */
    public static synchronized ResourceLoader getInstance() {
        // The loader is made at the first call; synchronized, so two threads get the same one.
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * Returns the bytes of a resource, or null when it is missing or cannot be read.
     */
    public byte[] load(String name) {
        try {
            // Callers that can go on without the file use this; read is for callers that must
            // fail.
            return read(name);
        } catch (IOException e) {
            System.out.println("*** exception loading resource " + name);
            return null;
        }
    }

    /**
     * Returns the bytes of a resource; throws IOException when it is missing.
     */
    public byte[] read(String name) throws IOException {
        // ROOT starts with '/', so the name is not resolved against this class's package.
        InputStream in = getClass().getResourceAsStream(ROOT + name);
        if (in == null) {
            throw new IOException("no resource " + ROOT + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The length is not known ahead, so the bytes are copied in 1024-byte chunks until
            // read returns -1.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed both on the normal path and when reading throws.
            in.close();
        }
    }
}
