/*
 * Describes one vertical circular load at the surface and reads a block of such loads from text.
 * The reader expects a 'load' header, then 'add' lines up to a blank line. Each line becomes a
 * definition whose forces are converted to pressures over the circle's area. Names must be unique,
 * and the returned list keeps input order.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.exceptions.InvalidArgumentsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class LoadDefinition {
    private final String name;
    private final double radius;
    private final double x, y;
    /**
     * Shared by all loads: every load acts at depth 0.
     */
    private static final double z = 0d;
    private final double pressureX, pressureY, pressureZ;
    
    public LoadDefinition(String name, double radius, double x, double y, double forceX, double forceY, 
            double forceZ) throws IllegalArgumentException {
        if (radius <= 0) throw new IllegalArgumentException("radius must be positive");
        
        if (forceX != 0 || forceY != 0) throw new IllegalArgumentException(
                "Support for horizontal forces not implemented. Requires forceX = forceY = 0.0");

        this.name = name;
        this.radius = radius;
        this.x = x;
        this.y = y;
        // Force is spread uniformly over the disc: fz = 50 and radius 0.15 give an area of about
        // 0.0707 and a pressure of about 707.4.
        final double area = Math.PI * radius * radius;
        this.pressureX = forceX / area;
        this.pressureY = forceY / area;
        this.pressureZ = forceZ / area;
    }
    
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    
    public double getPressureX() { return pressureX; }
    public double getPressureY() { return pressureY; }
    public double getNormalPressure() { return pressureZ; }
    
    public String getName() { return name; }
    public double getRadius() { return radius; }
    
    
    /**
     * Returns null only when the input ends before a 'load' header. Blank lines before the header
     * are skipped, and any other line is an error. A blank line right after the header yields an
     * empty list.
     */
    public static ArrayList<LoadDefinition> readFromBufferedReader(BufferedReader fin) throws InvalidArgumentsException, IOException {
        LinkedHashMap<String, LoadDefinition> list = new LinkedHashMap<>();
        do {
            String line = fin.readLine();
            if (line == null) return null;
            line = line.trim();
            if (line.equals("load")) break;
            if (line.isEmpty()) continue;
            else throw new InvalidArgumentsException("'load' expected.\nLine: '" + line + "'");
        } while (true);
        
        // found "load" statement, now read "add" lines until an empty line
        do {
            String line = fin.readLine();
            // Inside the block, end of input is an error; the block must close with a blank line.
            if (line == null) throw new InvalidArgumentsException("unexpected end of file");
            line = line.trim();
            if (line.isEmpty()) break; // end
            if (line.startsWith("add")) {
                final LoadDefinition theLoad;
                theLoad = createLoadDefinition(line.substring(3));
                // put replaces the earlier entry under the same name and returns it, so a non-null
                // result means a duplicate.
                if (list.put(theLoad.name, theLoad) != null) throw new InvalidArgumentsException("a load named '" + theLoad.name + "' already exists. Names must be unique.\nLine: '" + line + "'");
            } else throw new InvalidArgumentsException("'add <LOAD>' expected.\nLine: '" + line + "'");
        } while (true);
        
        return new ArrayList<>(list.values());
    }
    
    // elements: name x y radius fx fy fz (only vertical loads are supported)
    private static LoadDefinition createLoadDefinition(String line) throws InvalidArgumentsException {
        // Token order here is name, x, y, radius, which differs from the constructor order of
        // name, radius, x, y. Number format errors, missing tokens and the constructor's
        // IllegalArgumentException all surface as the one generic message.
        try {
            StringTokenizer tok = new StringTokenizer(line);
            String name = tok.nextToken();
            double x = Double.parseDouble(tok.nextToken());
            double y = Double.parseDouble(tok.nextToken());
            double radius = Double.parseDouble(tok.nextToken());
            if (!(radius > 0d)) throw new InvalidArgumentsException("invalid load radius - must be > 0.\nLine: '" + line + "'");
            final double fx, fy, fz;
            fx = Double.parseDouble(tok.nextToken());
            fy = Double.parseDouble(tok.nextToken());
            fz = Double.parseDouble(tok.nextToken());
            if (fx != 0d || fy != 0d) {
                throw new InvalidArgumentsException("Horizontale Last-Anteile werden z.Zt. nicht unterstützt.\nEingabe: '" + line + "'");
            }
            return new LoadDefinition(name, radius, x, y, fx, fy, fz);
        } catch (RuntimeException ex) {
            throw new InvalidArgumentsException("Load: invalid arguments.\nLine: '" + line + "'");
        }
    }
    
    /**
     * Formats as 'name: pos = (x, y, 0.0), R = radius, pressure = (px, py, pz)'.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(name);
        buf.append(": pos = (");
        buf.append(x);
        buf.append(", ");
        buf.append(y);
        buf.append(", ");
        buf.append(z);
        buf.append("), R = ");
        buf.append(radius);
        buf.append(", pressure = (");
        buf.append(pressureX);
        buf.append(", ");
        buf.append(pressureY);
        buf.append(", ");
        buf.append(pressureZ);
        buf.append(")");
        
        return buf.toString();
    }
    

}
