/*
 * Copies each file under the classpath resource folder inno-setup into the project's
 * build/inno-setup folder when the task runs. The resource URI is opened as a NIO file system,
 * reusing one already open for it, so the folder can be walked even inside the plugin jar. I/O
 * failures are rethrown as RuntimeException, which fails the task.
 */
package com.github.ralnolix.innosetup;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.stream.Stream;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

public class CreateInstaller extends DefaultTask
{
    @TaskAction
    public void runSetup()
    {
        try
        {
            URI fsURI = getClass().getClassLoader().getResource("inno-setup").toURI();
            FileSystem fs;
            try
            {
                // getFileSystem throws when no file system is open for this URI yet, and the catch
                // below takes that as the cue to create one.
                fs = FileSystems.getFileSystem(fsURI);
            }
            catch(Exception e)
            {
                fs = FileSystems.newFileSystem(fsURI, new HashMap<>());
            }

            File fDeploy = new File(getProject().getBuildDir().getAbsolutePath() + "/inno-setup");
            // An existing folder is left as it is, since the result of mkdirs is ignored.
            fDeploy.mkdirs();

            Path sourcePath = fs.getPath("inno-setup");

            // Files.walk also yields the starting folder and every subfolder, which the directory
            // check below skips.
            try(Stream<Path> sources = Files.walk(sourcePath))
            {
                //copy resources to target directory
                sources.forEach(src -> {
                    try
                    {
                        if(Files.isDirectory(src))
                        {
                            // Nothing to do
                        }
                        else
                        {
                            // Subfolders are flattened, so same-named files from different
                            // subfolders overwrite each other and the one visited last remains.
                            Files.copy(src, Paths.get(fDeploy.getAbsolutePath() + "/" + src.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    catch(IOException e)
                    {
                        throw new RuntimeException("Failed to unzip file.", e);
                    }
                });
            }
        }
        catch(IOException | URISyntaxException e)
        {
            throw new RuntimeException("Couldn't walk the sources.", e);
        }

    }
}
