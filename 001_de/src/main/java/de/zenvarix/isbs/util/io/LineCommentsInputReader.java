/*
 * Filters a character stream line by line. Each source line is trimmed and cut at the first
 * comment marker; a line left empty by the cut is dropped, while blank source lines pass through
 * as bare newlines. The read methods pull characters one at a time from nextChar, which serves the
 * current processed line from buffer and refills it through readLine_ when pos reaches its end.
 * Every emitted line ends with the platform line separator, whatever terminator the source used.
 */
package de.zenvarix.isbs.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.CharBuffer;

/**
 * This class wraps a reader and removes lines consisting only of comments (by default starting with "//").
 * Lines with comments will be shortened.
 * Can be used in {@link BufferedReader}, {@link java.io.StreamTokenizer}, ...
 */
public class LineCommentsInputReader extends Reader {

    public final static String NEWLINE = System.getProperty("line.separator");
    public final static String DEFAULT_COMMENT = "//";
    private final BufferedReader in;
    private final String comment;
    /**
     * pos indexes the next character of buffer; a null buffer marks a closed or exhausted reader,
     * after which nextChar returns -1.
     */
    private int pos = 0;
    private String buffer = "";

    public LineCommentsInputReader(Reader in, String comment) {
        this.pos = 0;
        this.buffer = "";
        this.comment = comment;
        // An empty marker is rejected because indexOf("") is 0, which would cut every non-blank
        // line to nothing and drop it.
        if (this.comment == null || this.comment.isEmpty()) {
            throw new IllegalArgumentException("'comment' must not be empty or null.");
        }
        this.in = new BufferedReader(in);
    }

    public LineCommentsInputReader(Reader in) {
        this(in, DEFAULT_COMMENT);
    }

    @Override
    public int read(CharBuffer cb) throws IOException {
        int nextChar = nextChar();
        if (nextChar == -1) {
            return -1;
        }
        cb.put((char) nextChar);
        return 1;
    }

    @Override
    public int read(char cbuf[], int off, int len) throws IOException {
        int readChars = 0;
        while (readChars < len) {
            int nextChar = nextChar();
            if (nextChar == -1) {
                break;
            }
            cbuf[off + readChars++] = (char) nextChar;
        }
        // Only a call that read nothing reports end of stream; a short fill returns its count, and
        // the following call returns -1.
        if (readChars == 0) {
            readChars = -1;
        }
        return readChars;
    }

    @Override
    public void close() throws IOException {
        // Nulling buffer makes later reads return -1 instead of touching the closed underlying
        // reader.
        this.buffer = null;
        this.pos = 0;
        this.in.close();
    }

    private int nextChar() throws IOException {
        if (this.buffer == null) {
            return -1;
        }
        // Refills when the current line is used up; the initial empty buffer triggers the first
        // read.
        if (this.pos >= this.buffer.length()) {
            this.buffer = readLine_();
            if (this.buffer == null) {
                return -1;
            }
            this.pos = 0;
        }
        return this.buffer.charAt(this.pos++);
    }

    private String readLine_() throws IOException {
        while (true) {
            String line = in.readLine();
            if (line == null) {
                return null;
            }
            // Trimming happens before the marker search, so a cut line keeps the spaces before the
            // marker, e.g. "a  // x" becomes "a  ".
            line = line.trim();
            if (!line.isEmpty()) {
                int endIndex = line.indexOf(this.comment);
                if (endIndex != -1) {
                    line = line.substring(0, endIndex);
                }
                // A line that held only a comment is skipped and the loop reads the next one;
                // blank source lines never reach this check and are returned as a lone separator.
                if (line.isEmpty()) {
                    continue;
                }
            }
            // Appending NEWLINE restores the terminator that readLine stripped, so a wrapping
            // BufferedReader can still split lines.
            return line + NEWLINE;
        }
    }

    public static void main(String[] args) throws IOException {
        test();
    }

    /**
     * Prints the sample text through the filter between dashes: the comment-only line disappears,
     * the blank line stays as an empty line, and the two commented lines lose their comments.
     */
    public static void test() throws IOException {
        String test = "Dies ist eine Zeile ohne Kommentar\n"
                + "Dies ist eine Zeile mit Kommentar  // Hier der Kommentar.\n"
                + "//Dies ist eine Zeile nur mit Kommentar\n"
                + "\n"
                + "Eine Leere Zeile wurde \u00fcbersprungen.  // Noch ein Kommentar.\n";
        BufferedReader in = new BufferedReader(new StringReader(test));
        LineCommentsInputReader L = new LineCommentsInputReader(in);

        BufferedReader buf = new BufferedReader(L);

        System.out.println("---");
        for (String line; (line = buf.readLine()) != null;) {
            System.out.println(line);
        }
        System.out.println("---");
    }
}
