package de.valvalin.appconfig;

/**
 * Verzeichnisse, die eine Anwendung in ihrer Konfiguration führt.
 */
public enum Directory {
	/** Verzeichnis des gnuplot-Programms */
	gnuplot_environment,
	/** Verzeichnis der Skripte (z.B. gnuplot-Skripte) */
	script
}
