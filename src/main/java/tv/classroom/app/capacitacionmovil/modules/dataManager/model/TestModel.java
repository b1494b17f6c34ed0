/*
 * Holds only a test's numeric id, which has a getter but no setter, so deserialization fills it.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

public class TestModel extends BaseModel implements Serializable {

    private int id;

    public TestModel() {
    }

    public int getId() {
        return id;
    }
}
