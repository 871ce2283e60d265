/*
 * Runs javac with the database annotation processor over three small sample sources, as a build
 * would, then checks that the generated classes compile against the test class path. The samples
 * cover an ordinary table with a renamed column, an update key and a foreign key, a virtual
 * full-text table, and a custom URI query handler. After compiling, the generated contract classes
 * are loaded from the output folder and their CREATE statements are compared with expected SQL
 * after whitespace is collapsed. A second processor in the same javac run records the annotations
 * it receives, to show the table annotation is still passed on to it.
 */
package com.rallezo.annotations.core.processors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.TypeElement;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: javac runs the processor over a small model, as its users run it, and its output
 * compiles against the project and android-all (the test class path).
 */
public class DatabaseProcessorTest {

    /**
     * Gives each test a new temporary folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A table sample: title is stored as trackTitle, trackId is the update key, album is stored as
     * albumRef and references album._id, and the field types cover String, long, boolean and
     * double.
     */
    private static final String TRACK = "package sample;\n"
            + "import com.rallezo.annotations.api.*;\n"
            + "@DatabaseTable public class Track {\n"
            + "  @DatabaseField(name = \"trackTitle\") private String title;\n"
            + "  @UpdateBy @DatabaseField private long trackId;\n"
            + "  @DatabaseField private boolean liked;\n"
            + "  @DatabaseField private double rating;\n"
            + "  @ForeignKey(table = \"album\", field = \"_id\") @DatabaseField(name = \"albumRef\") private long album;\n"
            + "  public String getTitle() { return title; }\n"
            + "  public void setTitle(String title) { this.title = title; }\n"
            + "  public long getTrackId() { return trackId; }\n"
            + "  public void setTrackId(long trackId) { this.trackId = trackId; }\n"
            + "  public boolean isLiked() { return liked; }\n"
            + "  public void setLiked(boolean liked) { this.liked = liked; }\n"
            + "  public double getRating() { return rating; }\n"
            + "  public void setRating(double rating) { this.rating = rating; }\n"
            + "  public long getAlbum() { return album; }\n"
            + "  public void setAlbum(long album) { this.album = album; }\n"
            + "}\n";

    /**
     * A virtual-table sample with one string column used as the update key and the full-text
     * index.
     */
    private static final String NOTE = "package sample;\n"
            + "import com.rallezo.annotations.api.*;\n"
            + "@DatabaseTable @Virtual public class NoteText {\n"
            + "  @UpdateBy @VirtualIndex @DatabaseField private String bodyText;\n"
            + "  public String getBodyText() { return bodyText; }\n"
            + "  public void setBodyText(String bodyText) { this.bodyText = bodyText; }\n"
            + "}\n";

    /**
     * A class that handles the custom URI "search"; its query returns null because only the
     * generated provider's wiring is compiled.
     */
    private static final String SEARCH = "package sample;\n"
            + "@com.rallezo.annotations.api.CustomURI(\"search\")\n"
            + "public class TrackSearch implements com.rallezo.annotations.core.CustomURIQueryProcessor {\n"
            + "  public android.database.Cursor makeQuery(android.net.Uri uri, String[] projection,"
            + " String where, String[] whereArgs, String sort) { return null; }\n"
            + "}\n";

    @Test
    public void javacWritesContractsConvertersHelperAndProviderThatCompile() throws Exception {
        // Separate folders for the sample sources, the generated sources and the compiled classes.
        File src = folder.newFolder("src"), gen = folder.newFolder("gen"), out = folder.newFolder("out");
        File[] files = {write(src, "Track", TRACK), write(src, "NoteText", NOTE), write(src, "TrackSearch", SEARCH)};

        // The JDK's built-in compiler; it is only present when the tests run on a JDK.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // Errors from the file manager and from the compile task go into the same collector.
        StandardJavaFileManager fileManager = javac.getStandardFileManager(diagnostics, null, null);
        // The test class path makes the annotation API, the processor and the Android classes
        // visible; -processor runs both processors in the given order, -s receives generated
        // sources and -d receives class files.
        boolean compiled = javac.getTask(null, fileManager, diagnostics, Arrays.asList(
                "-classpath", System.getProperty("java.class.path"),
                "-processor", DatabaseColumnsAndConverterProcessor.class.getName() + "," + Later.class.getName(),
                "-s", gen.getPath(), "-d", out.getPath()),
                null, fileManager.getJavaFileObjects(files)).call();
        // Gathers only the error diagnostics, so a failed compile reports its errors in the
        // assertion message.
        StringBuilder errors = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
            if (d.getKind() == Diagnostic.Kind.ERROR)
                errors.append(d).append('\n');
        assertTrue(errors.toString(), compiled);

        // The classes expected in the output: a contract and two converters for each table, plus
        // one helper and one provider.
        String[] written = {"contracts/TrackContract", "contracts/NoteTextContract",
                "converters/TrackCursorConverter", "converters/TrackContentValuesConverter",
                "converters/NoteTextCursorConverter", "converters/NoteTextContentValuesConverter",
                "DatabaseHelper", "DatabaseProvider"};
        // Each one must exist as a class file under the com/meltenor/database package path.
        for (String name : written)
            assertTrue(name, new File(out, "com/meltenor/database/" + name + ".class").isFile());

        // The table SQL the generated helper runs: a column per field, typed by the field's type.
        ClassLoader loader = new URLClassLoader(new URL[]{out.toURI().toURL()}, getClass().getClassLoader());
        // Loading with initialization set to true runs static initializers, so static fields are
        // set before they are read.
        Class<?> contract = Class.forName("com.meltenor.database.contracts.TrackContract", true, loader);
        // Whitespace runs collapse to single spaces, so line breaks and indentation in the
        // generated SQL do not matter; the boolean maps to INTEGER and the double to REAL.
        assertEquals("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT , trackTitle TEXT , "
                        + "trackId INTEGER , liked INTEGER , rating REAL , albumRef INTEGER , FOREIGN KEY (albumRef) REFERENCES album (_id));",
                ((String) contract.getField("CREATE_TABLE").get(null)).replaceAll("\\s+", " "));
        // The virtual table is named from the snake-cased class name with a _virtual suffix and
        // uses fts3.
        Class<?> virtual = Class.forName("com.meltenor.database.contracts.NoteTextContract", true, loader);
        assertEquals("CREATE VIRTUAL TABLE note_text_virtual USING fts3 (bodyText TEXT );",
                ((String) virtual.getField("CREATE_VIRTUAL_TABLE").get(null)).replaceAll("\\s+", " "));
        // The table annotation is left to a later processor of the same build.
        assertTrue(Later.seen.contains("com.rallezo.annotations.api.DatabaseTable"));
    }

    /** A later processor of the same build, which records the annotations it is given. */
    @SupportedAnnotationTypes("com.rallezo.annotations.api.DatabaseTable")
    public static class Later extends AbstractProcessor {
        /**
         * Static, so the test can read what was recorded after javac has finished.
         */
        static final Set<String> seen = new HashSet<String>();

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
            for (TypeElement annotation : annotations)
                seen.add(annotation.getQualifiedName().toString());
            // Returning false leaves the annotations unclaimed, so other processors can still
            // handle them.
            return false;
        }
    }

    /**
     * Writes the given source text as UTF-8 into name.java in the folder and returns the file.
     */
    private static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name + ".java");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }
}
