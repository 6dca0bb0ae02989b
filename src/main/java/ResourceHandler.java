/*
 * Declares loadResource, which receives a resource table, a name, a length and a stream and may
 * throw IOException, plus no-argument onResume and onPause hooks.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

interface ResourceHandler {

    void loadResource(Hashtable resources, String name, long length,
            InputStream input) throws IOException;

    abstract void onResume();

    abstract void onPause();
}
