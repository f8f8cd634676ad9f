/*
 * Reads its arguments as input and output pairs, collects each pair as a file mapping, and hands
 * the whole set to one Jetifier processor built from the library's default config, which rewrites
 * every pair in a single run.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Build step: Play services 17 is compiled against AndroidX, the app against the support library.
 * Jetifier's reverse mode rewrites the given jars (pairs: input, output) to the support library.
 */
public class Dejetify {
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        // Steps two at a time, so an odd last argument has no partner and is ignored: "a.jar b.jar
        // c.jar" maps only a.jar to b.jar.
        for (int i = 0; i + 1 < args.length; i += 2) {
            mappings.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                true, false, true, false, false, null).transform2(mappings, true, false);
    }
}
