package de.zenvarix.isbs.util.math.functions;

/**
 * Repräsentiert den Wert einer <b>mathematischen Funktion</b>.
 * <p>
 * Die Kapselung stellt sicher, dass der Ausdruck innerhalb dieses Objektes nur ein Mal ausgewertet wird.
 * </p>
 * <p>
 * In Java besitzen Funktionen selbst keine Datentypen. Um Funktionen trotzdem als generische mathematische
 * Funktionen zu abstrahieren, werden sie hier durch einen parametrisierten Typ instanziiert.
 * Alle Subklassen sollten diesen Typ durch einen konkreten Wert instanziieren, z.B.
 * <code>DoubleFunctionValue</code> als <code>FunctionValue&lt;Double></code>.
 * </p>
 *
 * @param <V>     Datentyp des Funktionswertes.
 */
public abstract class FunctionValue<V> {

    /**
     * Null marks the value as not yet computed. A computeResult that returns null is therefore run
     * again on every call.
     */
    private V result = null;

    /**
     * Berechnet den Funktionswert.
     * <p>
     * Subklassen implementieren diese Methode für eine bestimmte Evaluierung einer Funktion.
     * </p>
     * <p>
     * Anders als {@link #call()} beinhaltet diese Methode nicht die Schritte, um Mehrfachauswertungen zu vermeiden.
     * Diese Methode sollte deshalb wann immer möglich vermieden werden.
     * </p>
     *
     * @return Berechneter Funktionswert
     * @throws FunctionEvaluationException wenn die Auswertung fehlschlägt
     */
    protected abstract V computeResult() throws FunctionEvaluationException;

    /**
     * Stellt sicher, dass der Funktionswert nur einmal berechnet wird.
     *
     * @return Funktionswert
     * @throws FunctionEvaluationException wenn die Auswertung fehlschlägt
     */
    public V call() throws FunctionEvaluationException {

        // If computeResult throws, result stays null and the next call tries again.
        if (this.result == null) {
            this.result = computeResult();
        }

        return this.result;
    }

    /**
     * Checked failure of a single evaluation. It carries either a message or the causing
     * exception.
     */
    public static class FunctionEvaluationException extends Exception {

        public FunctionEvaluationException(String msg) {
            super(msg);
        }

        public FunctionEvaluationException(Exception ex) {
            super(ex);
        }
    }
}
