// Stand-in for Forge's mod loading, for starting the mod outside Forge: reads META-INF/mods.toml
// and constructs the @Mod class of each modId, as Forge does at start. Left out of the mod's jar.
package forgestub;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.fml.common.Mod;

public final class ModLoader {

    private ModLoader() {}

    /** Loads the mods of the mods.toml on the classpath; an unmatched mod id fails the start. */
    public static void main(String[] args) throws Exception {
        URL modsToml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
        load(modsToml).forEach((id, mod) ->
            System.out.println("Loaded mod " + id + " with " + mod.getClass().getName()));
    }

    /**
     * Constructs, for each modId of the given mods.toml, the @Mod class with that id found among
     * the classes of the folder or jar that holds the file; keyed by mod id in file order.
     */
    public static Map<String, Object> load(URL modsToml) throws Exception {
        List<Config> mods;
        try (InputStream in = modsToml.openStream()) {
            mods = new TomlParser().parse(in).get("mods");
        }
        // A jar is opened as a file system; a folder is the parent of META-INF/.
        FileSystem jar = "jar".equals(modsToml.getProtocol())
            ? FileSystems.newFileSystem(
                Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI()))
            : null;
        Path base = jar != null
            ? jar.getPath("/")
            : Path.of(modsToml.toURI()).getParent().getParent();
        Map<String, Class<?>> byId = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(base)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = base.relativize(file).toString().replace('/', '.');
                if (!name.endsWith(".class") || name.endsWith("module-info.class")) continue;
                Class<?> type = Class.forName(
                    name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) byId.put(mod.value(), type);
            }
        } finally {
            if (jar != null) jar.close();
        }
        Map<String, Object> loaded = new LinkedHashMap<>();
        for (Config entry : mods) {
            String id = entry.get("modId");
            Class<?> type = byId.get(id);
            if (type == null) throw new IllegalStateException("No @Mod class for mod id " + id);
            loaded.put(id, type.getDeclaredConstructor().newInstance());
        }
        return loaded;
    }
}
