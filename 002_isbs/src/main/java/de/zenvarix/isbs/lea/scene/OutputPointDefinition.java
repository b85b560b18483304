/*
 * Describes a named point where results are wanted and reads a block of such points from text. The
 * reader finds an 'outpoint' header, then collects 'add name x y z' lines until a blank line or
 * the end of input. It rejects duplicate names and keeps input order.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.exceptions.InvalidArgumentsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class OutputPointDefinition {
    public final double x, y, z;
    public final String name;
    
    public OutputPointDefinition(String name, double x, double y, double z) {
        // Negative z is rejected here; NaN passes this test but is rejected by the parser.
        if (z < 0d) throw new IllegalArgumentException("z must be non negative");
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    // elements: name x y z
    private static OutputPointDefinition createOutputPointDefinition(String line) throws InvalidArgumentsException {
        StringTokenizer tok = new StringTokenizer(line);
        try {
            String name = tok.nextToken();
            double x = Double.parseDouble(tok.nextToken());
            double y = Double.parseDouble(tok.nextToken());
            double z = Double.parseDouble(tok.nextToken());
            // The negated test also rejects NaN. Every RuntimeException raised during parsing is
            // turned into the one generic message.
            if (!(z >= 0d)) throw new InvalidArgumentsException("invalid output point Z-coordinate - must be >= 0.0.\nLine: '" + line + "'");
            return new OutputPointDefinition(name, x, y, z);
        } catch (RuntimeException ex) {
            throw new InvalidArgumentsException("Output point: invalid parameters. Expected elements: name, x, y, z.\nLine: '" + line + "'");
        }
    }
    
    public static ArrayList<OutputPointDefinition> readFromBufferedReader(BufferedReader fin) throws IOException, InvalidArgumentsException {
        LinkedHashMap<String, OutputPointDefinition> list = new LinkedHashMap<>();
        boolean foundFirst;
        do {
            String line = fin.readLine();
            if (line == null) return null;
            line = line.trim();
            // The header is 'outpoint' in any letter case, or exactly 'out' or 'output'.
            if (line.equalsIgnoreCase("outpoint") || line.equals("out") || line.equals("output")) {
                foundFirst = false;
                break;
            }
            if (!line.isEmpty()) throw new InvalidArgumentsException("'outpoint' expected.\nLine: '" + line + "'");
        } while (true);
        
        do {
            String line = fin.readLine();
            // End of input closes the block only after at least one point has been read; right
            // after the header it is an error.
            if (line == null) {
                if (foundFirst) break;
                else throw new InvalidArgumentsException("unexpected end of file");
            }
            line = line.trim();
            // A blank line ends the block even before any point, giving an empty list.
            if (line.isEmpty()) break;
            if (line.startsWith("add")) {
                final OutputPointDefinition theOutputPoint;
                theOutputPoint = createOutputPointDefinition(line.substring(3));
                if (list.put(theOutputPoint.name, theOutputPoint) != null) {
                    throw new InvalidArgumentsException("output point names must be unique: a point named '" + theOutputPoint.name + "' already exists.\nLine: '" + line + "'");
                }
                foundFirst = true;
            } else throw new InvalidArgumentsException("'add <OUTPUTPOINT>' expected.\nLine: '" + line + "'");
        } while (true);
        return new ArrayList<>(list.values());
    }
}
