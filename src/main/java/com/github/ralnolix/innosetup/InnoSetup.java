/*
 * Gradle plugin that registers the inno_create_installer task, of type CreateInstaller, on each
 * project it is applied to.
 */
package com.github.ralnolix.innosetup;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

public class InnoSetup implements Plugin<Project>
{
    @Override
    public void apply(Project oProject)
    {
        oProject.getTasks().create("inno_create_installer", CreateInstaller.class);
    }
}
