/*
 * Integration tests that write a small Gradle build into a temporary folder, run the
 * inno_create_installer task in a separate gradle process, and check that every file under
 * src/main/resources/inno-setup lands byte for byte in each project's build/inno-setup directory.
 * One test uses a lone root project; the other uses two subprojects and first fills b's output
 * with stale files.
 */
package com.github.ralnolix.innosetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateInstallerTest
{
    private static final File RESOURCES = new File("src/main/resources/inno-setup");
    /**
     * Backslashes become forward slashes so a Windows path stays valid inside the single-quoted
     * Groovy string.
     */
    private static final String BUILDSCRIPT = "buildscript { dependencies { classpath files('"
        + System.getProperty("innosetup.jar").replace('\\', '/') + "') } }\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesResourcesIntoFreshProject() throws Exception
    {
        write("settings.gradle", "");
        write("build.gradle", BUILDSCRIPT + "apply plugin: 'com.github.ralnolix.innosetup'\n");
        runInnoCreateInstaller();
        assertHoldsResources(tmp.getRoot());
    }

    @Test
    public void reusesOpenJarAndReplacesStaleFiles() throws Exception
    {
        write("settings.gradle", "include 'a', 'b'\n");
        write("build.gradle", BUILDSCRIPT + "subprojects { apply plugin: 'com.github.ralnolix.innosetup' }\n");
        for(File resource : RESOURCES.listFiles())
        {
            // Each seeded file holds "stale", so the later check on b passes only if the task
            // overwrites existing copies.
            write("b/build/inno-setup/" + resource.getName(), "stale");
        }
        runInnoCreateInstaller();
        assertHoldsResources(new File(tmp.getRoot(), "a"));
        assertHoldsResources(new File(tmp.getRoot(), "b"));
    }

    private void runInnoCreateInstaller() throws Exception
    {
        Process gradle = new ProcessBuilder("gradle", "--no-daemon", "inno_create_installer")
            .directory(tmp.getRoot()).inheritIO().start();
        // A non-zero exit code fails the test; inheritIO shows gradle's output in the test log.
        assertEquals(0, gradle.waitFor());
    }

    private static void assertHoldsResources(File project) throws IOException
    {
        for(File resource : RESOURCES.listFiles())
        {
            File copy = new File(project, "build/inno-setup/" + resource.getName());
            // A missing copy makes readAllBytes throw, and the path message names any copy whose
            // bytes differ.
            assertArrayEquals(copy.getPath(), Files.readAllBytes(resource.toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    private void write(String name, String text) throws IOException
    {
        File file = new File(tmp.getRoot(), name);
        // This creates nested folders such as b/build/inno-setup before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }
}
