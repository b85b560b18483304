package de.zenvarix.isbs.util.physics.rheology;

import de.zenvarix.isbs.util.math.functions.DifferentiableFunction;

/**
 *  <h2>Rheologisches Model</h2>
 *
 *
 */
public interface RheoModel {

    /**
     * Spannungsänderungen nach einer vorgegebenen Situation von vorgegebener Temperatur
     * (innerhalb des Zeitintervalls) zurück.
     *
     * @param tA Anfangszeit in hours
     * @param tB Endzeit in hours
     * @param stress0 Spannung zur Zeit tA in MPa
     * @throws RheoModel.StressCalculationException
     * @return Spannung zur Zeit tB
     */
    double stress(double tA, double tB, double stress0) throws StressCalculationException;

    /**
     * The function takes time in hours, the same unit as tA and tB of stress, and yields degrees
     * Celsius.
     */
    void setTemperatureFunction(DifferentiableFunction T_hours);


    /**
     * A checked exception for missing model inputs, function evaluation errors and quadrature
     * failures; the cause is kept where one exists.
     */
    public static class StressCalculationException extends Exception{
        public StressCalculationException(String msg, Throwable ex){
            super(msg,ex);
        }
        public StressCalculationException(String msg){
            super(msg);
        }
        public StressCalculationException(Throwable ex){
            super(ex);
        }
    }

}
