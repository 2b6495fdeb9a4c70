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

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String run(String name) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "brivonix.Main", name).directory(dir.getRoot()).redirectErrorStream(true);
        pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private String resource(String name, String as) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            Files.copy(in, new File(dir.getRoot(), as).toPath());
        }
        return as;
    }

    private void assertOnlySwf(String name) throws Exception {
        assertArrayEquals(new String[]{name + ".swf"}, dir.getRoot().list());
        byte[] swf = Files.readAllBytes(new File(dir.getRoot(), name + ".swf").toPath());
        assertEquals("FWS", new String(Arrays.copyOf(swf, 3)));
    }

    @Test
    public void officeDocumentBecomesSwf() throws Exception {
        String out = run(resource("sample.docx", "report.docx"));
        assertTrue(out, out.contains("Finish Converting to PDF"));
        assertOnlySwf("report");
    }

    @Test
    public void pdfBecomesSwf() throws Exception {
        run(resource("sample.pdf", "paper.pdf"));
        assertOnlySwf("paper");
    }

    @Test
    public void otherTypeIsRefusedAndDeleted() throws Exception {
        dir.newFile("notes.txt");
        assertTrue(run("notes.txt").contains("Invalid file for conversion!"));
        assertEquals(0, dir.getRoot().list().length);
    }

    @Test
    public void pathThatIsNotAFileIsRefused() throws Exception {
        assertTrue(run("missing.docx").contains("File not valid"));
    }

    @Test
    public void nameWithNoDotIsDeleted() throws Exception {
        File file = dir.newFile("nodot");
        run("nodot");
        assertFalse(file.exists());
    }
}
