/*
 * Base callback whose two run variants ignore their argument and just call run, which does nothing
 * until a subclass overrides it.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers;

public class DataClosure implements Runnable {
    public DataClosure onSuccessClosure;
    public DataClosure onFailureClosure;

    public Object defaultParameters;

    public void runWithParameters(Object parameters) {
        this.run();
    }

    public void runWithDefaultData() {
        this.run();
    }

    @Override
    public void run() {
    }
}
