/*
 * Converts one document into an SWF file in its own directory, running as a thread body. run
 * resolves the path and splits the name at its last dot. It passes the base name and lowercased
 * extension to convertToPDF, which sends Word and PowerPoint files through an office service on
 * local port 8100 and passes PDFs through unchanged. A non-null PDF then goes to convertToSWF,
 * which runs the external pdf2swf tool. On success each stage has deleted its input; any failure
 * deletes the original and exits the process.
 */
package com.bralaren.converter;

import com.artofsolving.jodconverter.DocumentConverter;
import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class processConvert implements Runnable {

    String fileName = "";
    String filePath = "";
    String outPath = "";

    public processConvert(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void run() {
        //verify file exists

        File filetoconvert = new File(filePath).getAbsoluteFile();

        // Missing paths and directories are only reported, with no deletion or exit.
        if (filetoconvert.isFile()) {
            try {
                //get filename and extension
                System.out.println("Starting Conversion");
                String filename = filetoconvert.getName();
                System.out.println("Filename is " + filename);
                String extension = "";
                String fname = "";

                // For report.final.DOCX the split gives report.final and docx; with no dot mid is
                // -1 and substring throws.
                int mid = filename.lastIndexOf(".");
                fname = filename.substring(0, mid);
                extension = filename.substring(mid + 1, filename.length()).toLowerCase();
                File pdffile = null;
                //convert to pdf
                pdffile = convertToPDF(fname, filetoconvert, extension);
                File swfFile = null;
                //run external command to convert pdf to swf
                if (pdffile != null) {
                    // A null PDF means the extension was rejected and the input is already
                    // deleted.
                    swfFile = convertToSWF(pdffile, fname);
                }
            } catch (ConnectException ex) {
                // Reached when the office service refuses the connection, before any file was
                // written.
                System.out.println(ex.getMessage());
                Logger.getLogger(processConvert.class.getName()).log(Level.SEVERE, null, ex);
                filetoconvert.delete();
                System.exit(1);
            } catch (Exception eg) {
                // Catches failures from pdf2swf and runtime errors such as a dotless file name.
                System.out.println(eg.getMessage());
                filetoconvert.delete();
                System.exit(1);
            }
        } else {
            System.out.println("File not valid");
        }
    }

    private File convertToPDF(String fileName, File input, String extension) throws ConnectException {
        File outputFile = null;
        if (extension.equals("doc") || extension.equals("docx") || extension.equals("ppt") || extension.equals("pptx")) {
            outputFile = new File(input.getParentFile() + "/" + fileName + ".pdf");
            // A failed connect throws ConnectException up to run before the input is deleted.
            OpenOfficeConnection connection = new SocketOpenOfficeConnection(8100);
            connection.connect();
            // convert
            DocumentConverter converter = new OpenOfficeDocumentConverter(connection);
            converter.convert(input, outputFile);
            connection.disconnect();
            System.out.println("Finish Converting to PDF");
            //clean up
            input.delete();
        } else if (extension.equals("pdf")) {
            return input;
        } else {
            System.out.println("Invalid file for conversion!");
            //clean up
            input.delete();
            return null;
        }
        return outputFile;
    }

    private File convertToSWF(File input, String fileName) throws IOException, InterruptedException {
        //run pdf2swf, passing paths as separate arguments so spaces stay intact
        Process p = new ProcessBuilder("pdf2swf", input.getPath(), "-o", input.getParentFile() + "/" + fileName + ".swf", "-T", "9", "-f", "-t", "-G").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

        String s;
        // Reading stdout to the end before waitFor keeps the tool from blocking on a full pipe.
        while ((s = stdInput.readLine()) != null) {
            System.out.println(s);
        }
        stdInput.close();
        // A nonzero exit throws and leaves the PDF in place.
        if (p.waitFor() != 0) {
            throw new IOException("pdf2swf failed on " + input);
        }
        File swfFile = new File(input.getParentFile() + "/" + fileName + ".swf");
        //clean up
        input.delete();
        return swfFile;
    }

}
