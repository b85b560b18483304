/*
 * Builds DifferentiableFunction pairs for two simple cases, a straight line through two points and
 * a constant, as anonymous UnivariateDoubleFunction objects closed over the captured parameters.
 * Every evaluation returns a fresh DefaultDoubleFunctionValue, and nothing is cached.
 */
package de.zenvarix.isbs.util.math.functions;

public class FunctionsUtil {

    public static DifferentiableFunction createLinearFunction(
            final double xA, final double yA, final double xB, final double yB) {

        // The negated comparison also rejects NaN coordinates and equal x values, which would make
        // the slope infinite or NaN.
        if (!(xA < xB)) {
            throw new IllegalArgumentException("xA < xB expected");
        }

        // Example: for (0, 1) and (2, 5) the slope is 2, so f(3) = 1 + 2 * 3 = 7, and the
        // derivative is 2 for every x.
        final double m = (yB - yA) / (xB - xA);

        final UnivariateDoubleFunction f = new UnivariateDoubleFunction() {

            @Override
            public DoubleFunctionValue getFunctionValue(final double x) {
                // Point-slope form anchored at (xA, yA); x is not limited to [xA, xB], so values
                // outside that range extrapolate.
                return new DefaultDoubleFunctionValue(yA + m * (x - xA));
            }
        };

        final UnivariateDoubleFunction df = new UnivariateDoubleFunction() {

            @Override
            public DoubleFunctionValue getFunctionValue(final double x) {
                return new DefaultDoubleFunctionValue(m);
            }
        };

        return new DifferentiableFunction() {

            @Override
            public UnivariateDoubleFunction getFunction() {
                return f;
            }

            @Override
            public UnivariateDoubleFunction getDerivative() {
                return df;
            }
        };
    }

    public static DifferentiableFunction createConstantFunction(final double c) {

        final UnivariateDoubleFunction f = new UnivariateDoubleFunction() {

            @Override
            public DoubleFunctionValue getFunctionValue(final double x) {
                return new DefaultDoubleFunctionValue(c);
            }
        };

        final UnivariateDoubleFunction df = new UnivariateDoubleFunction() {

            @Override
            public DoubleFunctionValue getFunctionValue(final double x) {
                // A constant has a derivative of zero for every x.
                return new DefaultDoubleFunctionValue(0.0);
            }
        };

        return new DifferentiableFunction() {

            @Override
            public UnivariateDoubleFunction getFunction() {
                return f;
            }

            @Override
            public UnivariateDoubleFunction getDerivative() {
                return df;
            }
        };
    }
}
