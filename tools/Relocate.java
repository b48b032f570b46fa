/*
 * Rewrites each .class entry of the jar named by the first argument through an ASM remapper that
 * renames two androidx package prefixes, then writes the result into the folder named by the
 * second argument under its new internal name. Entries not ending in .class are skipped.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Copies the classes of a jar into a folder, renaming androidx.lifecycle and androidx.arch.core
 * to the android.arch.lifecycle and android.arch.core names that support library 28 links against.
 * Usage: java -cp asm.jar:asm-commons.jar tools/Relocate.java in.jar out-folder
 */
public class Relocate {
    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Both prefixes are 19 characters long, so substring(19) keeps the rest, and
                // androidx/lifecycle/LiveData becomes android/arch/lifecycle/LiveData.
                if (name.startsWith("androidx/lifecycle/")) return "android/arch/lifecycle/" + name.substring(19);
                if (name.startsWith("androidx/arch/core/")) return "android/arch/core/" + name.substring(19);
                return name;
            }
        };
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.getName().endsWith(".class")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    ClassReader reader = new ClassReader(in);
                    // With flags 0, maximum stack sizes and frames are copied as read rather than
                    // recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    // The path follows the renamed class, so relocated classes land in the new
                    // package folders.
                    Path out = Paths.get(args[1], remapper.map(reader.getClassName()) + ".class");
                    // The package folders may not exist yet under the output folder.
                    Files.createDirectories(out.getParent());
                    Files.write(out, writer.toByteArray());
                }
            }
        }
    }
}
