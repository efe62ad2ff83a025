/*
 * Rebuilds the marked block of a JavaScript file from the keys of a properties-style i18n file, as
 * a Maven goal. The output file is read line by line: lines outside the start and end markers are
 * copied unchanged, the marker lines are kept, and everything between them is replaced with one
 * entry per key. The result is written back over the same file in the configured charset.
 */
package ru.pelraro.jira.plugins.maven.i18ngenerator;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo (name = GenerateI18nJSFileMojo.MOJO_NAME, requiresProject = true)
public class GenerateI18nJSFileMojo extends AbstractMojo {

    public static final String MOJO_NAME = "generate-js-i18n";
    // A key such as my.key becomes the line "'my.key': AJS.I18n.getText('my.key'),", so the key
    // serves as both the property name and the lookup argument.
    private static final String JS_KEY_FORMAT = "\t\t'%s': AJS.I18n.getText('%s'),";
    private static final String GENERATED_START = "//GENERATED CONTENT START";
    private static final String GENERATED_END = "//GENERATED CONTENT END";

    @Parameter
    private File i18nFile;

    @Parameter
    private File output;

    @Parameter (defaultValue = "UTF-8")
    private String charset;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        if (i18nFile != null) {
            try {
                List<String> i18nJs = new ArrayList<>();
                List<String> sourceI18n = Files.readAllLines(output.toPath(), Charset.forName(charset));
                // True between the markers, where old lines are dropped; with no end marker, every
                // line after the start marker is dropped.
                boolean generatedBlock = false;
                for (String sourceLine : sourceI18n) {
                    if (sourceLine.contains(GENERATED_START)) {
                        generatedBlock = true;
                        i18nJs.add(sourceLine);
                        // The i18n file is read again at each start marker, so every marked block
                        // gets the full list of entries.
                        List<String> lines = Files.readAllLines(i18nFile.toPath(), Charset.forName(charset));
                        for (String line : lines) {
                            int idx = line.indexOf("=");
                            // Only lines with a non-empty key before the first '=' are kept; the
                            // value part is ignored. Comment lines ('#' or '!') are skipped.
                            if (idx > 0 && !line.matches("\\s*[#!].*")) {
                                // For "  greeting.hello = Hi", idx is 16 and the trimmed key is
                                // "greeting.hello".
                                String key = line.substring(0, idx).trim();
                                i18nJs.add(String.format(JS_KEY_FORMAT, key, key));
                            }
                        }
                    } else if (sourceLine.contains(GENERATED_END)) {
                        generatedBlock = false;
                        i18nJs.add(sourceLine);
                    } else if (!generatedBlock) {
                        i18nJs.add(sourceLine);
                    }
                }
                Files.write(output.toPath(), i18nJs, Charset.forName(charset));
            } catch (Exception e) {
                // Any read, write or charset error fails the build.
                throw new MojoExecutionException(e.getMessage(), e);
            }
        } else {
            // Without an i18n file the goal only warns, and the output file is left untouched.
            getLog().warn("No file specified in configuration.");
        }
    }
}
