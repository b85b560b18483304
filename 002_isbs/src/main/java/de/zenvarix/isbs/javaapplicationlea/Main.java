/*
 * Runs the console application and exits the JVM with its code; an uncaught throwable prints its
 * stack trace and exits with 2.
 */
package de.zenvarix.isbs.javaapplicationlea;

public class Main {

    public static void main(String[] args) {
        int exitCode = 2;
        try {
            exitCode = LeaApplication.runAsCommandLineApplication(args);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return;
        } finally {
            System.exit(exitCode);
        }
    }
    
}
