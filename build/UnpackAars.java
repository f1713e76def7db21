import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unzips the classes.jar of each AAR: those of the main class path into the classes folder, the
 * test-only ones into the test classes folder. Args: classes dir, test classes dir, main AAR path,
 * all AARs path.
 */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        List<String> main = Arrays.asList(args[2].split(File.pathSeparator));
        for (String aar : args[3].split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            Path dest = Path.of(main.contains(aar) ? args[0] : args[1]);
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) continue;
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                        if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                        Path out = dest.resolve(e.getName());
                        Files.createDirectories(out.getParent());
                        Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
