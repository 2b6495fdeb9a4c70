/*
 * Tests run brivonix.Main in a child JVM on one file name inside a temporary folder. Each test
 * then checks the exit status, the printed output and what remains in the folder. Helpers copy a
 * classpath resource into the folder under a new name, start the process and assert that a single
 * SWF is left.
 */
package brivonix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts brivonix.Main as users do, on a bare file name in its folder, with stubs/ on PATH and the office on port 8100. */
public class MainTest {

    /**
     * A fresh, empty folder for each test lets assertOnlySwf require exactly one entry.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String run(String name, int status) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "brivonix.Main", name).directory(dir.getRoot()).redirectErrorStream(true);
        // stubs is resolved against the test's own working directory and put first, so its
        // commands win over same-named system ones.
        pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process p = pb.start();
        // Output is read to the end before waitFor, so a child filling the pipe cannot block.
        String out = new String(p.getInputStream().readAllBytes());
        // Passing the output as the message shows what Main printed when the status differs.
        assertEquals(out, status, p.waitFor());
        return out;
    }

    private String resource(String name, String as) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            Files.copy(in, new File(dir.getRoot(), as).toPath());
        }
        return as;
    }

    private void assertOnlySwf(String name) throws Exception {
        // The single entry means the input file has been removed after conversion.
        assertArrayEquals(new String[]{name + ".swf"}, dir.getRoot().list());
        byte[] swf = Files.readAllBytes(new File(dir.getRoot(), name + ".swf").toPath());
        // Uncompressed SWF files start with the bytes FWS.
        assertEquals("FWS", new String(Arrays.copyOf(swf, 3)));
    }

    @Test
    public void officeDocumentBecomesSwf() throws Exception {
        String out = run(resource("sample.docx", "report.docx"), 0);
        assertTrue(out, out.contains("Finish Converting to PDF"));
        assertOnlySwf("report");
    }

    @Test
    public void pdfBecomesSwf() throws Exception {
        run(resource("sample.pdf", "paper.pdf"), 0);
        assertOnlySwf("paper");
    }

    @Test
    public void upperCaseExtensionIsConverted() throws Exception {
        run(resource("sample.pdf", "Scan.PDF"), 0);
        assertOnlySwf("Scan");
    }

    @Test
    public void pdf2swfFailureEndsWithError() throws Exception {
        // The file is empty; Main must report the pdf2swf failure and exit with status 1.
        dir.newFile("broken.pdf");
        assertTrue(run("broken.pdf", 1).contains("pdf2swf failed"));
    }

    @Test
    public void otherTypeIsRefusedAndDeleted() throws Exception {
        dir.newFile("notes.txt");
        assertTrue(run("notes.txt", 0).contains("Invalid file for conversion!"));
        // A refused file is deleted, yet the exit status stays 0.
        assertEquals(0, dir.getRoot().list().length);
    }

    @Test
    public void pathThatIsNotAFileIsRefused() throws Exception {
        assertTrue(run("missing.docx", 0).contains("File not valid"));
    }

    @Test
    public void nameWithNoDotIsDeleted() throws Exception {
        File file = dir.newFile("nodot");
        // A name without a dot ends with status 1, and the file is gone.
        run("nodot", 1);
        assertFalse(file.exists());
    }
}
