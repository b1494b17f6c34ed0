/*
 * Carries the fetched Test in a final field, set once by the constructor.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Test;

public class GetTestOkEvent {
    public final Test test;

    public GetTestOkEvent(Test test) {
        this.test = test;
    }
}
