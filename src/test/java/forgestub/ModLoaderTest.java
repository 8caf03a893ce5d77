/*
 * Checks ModLoader.load against two files. The first is the project's own mods.toml on the test
 * classpath, which must yield exactly one constructed TopEatLibMod under id topeatlib. The second
 * is a temporary mods.toml whose only mod id matches no @Mod class, which must fail with an
 * IllegalStateException that names the id.
 */
package forgestub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.taltanor.topeatlib.TopEatLibMod;

class ModLoaderTest {

    @Test
    void loadsTopEatLibFromItsOwnModsToml() throws Exception {
        // The resource is found through ModLoader's class loader, so load searches the classes of
        // the folder or jar that holds META-INF for one whose @Mod value is topeatlib.
        Map<String, Object> mods =
            ModLoader.load(ModLoader.class.getClassLoader().getResource("META-INF/mods.toml"));
        assertEquals(1, mods.size());
        assertInstanceOf(TopEatLibMod.class, mods.get("topeatlib"));
    }

    @Test
    void refusesAModIdWithNoModClass(@TempDir Path dir) throws Exception {
        // load walks the folder above META-INF, which here holds only mods.toml and no class
        // files, so no @Mod class can match nosuchmod.
        Path toml = Files.createDirectories(dir.resolve("META-INF")).resolve("mods.toml");
        Files.writeString(toml, "[[mods]]\nmodId=\"nosuchmod\"\n");
        Exception e = assertThrows(IllegalStateException.class,
            () -> ModLoader.load(toml.toUri().toURL()));
        assertTrue(e.getMessage().contains("nosuchmod"));
    }
}
