/*
 * A thread that repeatedly takes scenes from a shared SceneReader, solves each with its own
 * Solver, writes results to a shared writer, and sums the cache statistics each solve returns. The
 * coordinator calls start, which marks the worker as in progress before the thread runs, and then
 * polls getSceneWorkerState. A failure records its throwable, and cancel sets a flag that is
 * checked before each next scene is read.
 */
package de.zenvarix.isbs.javaapplicationlea;

import de.zenvarix.isbs.lea.scene.Scene;
import de.zenvarix.isbs.lea.scene.SceneReader;
import de.zenvarix.isbs.lea.scene.output.OutputPointValueWriter;
import de.zenvarix.isbs.lea.solver.Solver;
import de.zenvarix.isbs.util.math.functions.AbstractCachedFunction;

public class SceneWorker extends Thread {
    final private SceneReader in;
    final private OutputPointValueWriter out;
    final private Solver solver;
	private        AbstractCachedFunction.CacheStatistics cacheStatistics = new AbstractCachedFunction.CacheStatistics();

	public enum WorkerState {
        STATE_NOT_STARTED,
        STATE_IN_PROGRESS,
        STATE_DONE,
        STATE_CANCELED,
        STATE_FAILED_WITH_KNOWN_CAUSE,
        STATE_FAILED_WITH_UNKNOWN_CAUSE
    }
    /**
     * Becomes IN_PROGRESS in start before the thread begins, and ends as DONE, CANCELED or one of
     * the two FAILED values.
     */
    private WorkerState state;
    private       Throwable      throwable = null;
    private volatile boolean shouldCancel = false;

    public SceneWorker(SceneReader in, OutputPointValueWriter out, Solver solver) {
        this.in = in;
        this.out = out;
        this.solver = solver;
        state = WorkerState.STATE_NOT_STARTED;
    }
    @Override
    public void run() {
        try {
            work();
            throwable = null;
        }
        catch (SceneReader.KnownSceneReaderException ex) {
            state = WorkerState.STATE_FAILED_WITH_KNOWN_CAUSE;
            throwable = ex;
        }
        catch (SceneReader.SceneReaderException ex) {
            state = WorkerState.STATE_FAILED_WITH_UNKNOWN_CAUSE;
            throwable = ex;
        }
        catch (Throwable ex) {
            state = WorkerState.STATE_FAILED_WITH_UNKNOWN_CAUSE;
            throwable = ex;
            ex.printStackTrace();
        }
    }
    @Override
    public synchronized void start() {
        state = WorkerState.STATE_IN_PROGRESS;
        super.start();
    }
    private void work() throws SceneReader.KnownSceneReaderException, SceneReader.SceneReaderException {
        for(;;) {
            // Cancellation is noticed only between scenes; a scene already being solved runs to
            // completion.
            if (shouldCancel) {
                state = WorkerState.STATE_CANCELED;
                break;
            }
            Scene scene = in.next();
            // A null scene means the reader is exhausted, the only way the loop ends as DONE.
            if (scene == null) {
                state = WorkerState.STATE_DONE;
                break;
            }
			AbstractCachedFunction.CacheStatistics cs = scene.solve(out, solver);
			cacheStatistics = cacheStatistics.add(cs);
        }
    }
    public WorkerState getSceneWorkerState() {
        return state;
    }

    public void cancel() {
        shouldCancel = true;
    }

    Throwable getThrowable() {
        return throwable;
    }
	public AbstractCachedFunction.CacheStatistics getCacheStatistics() {
		return cacheStatistics;
	}

}
