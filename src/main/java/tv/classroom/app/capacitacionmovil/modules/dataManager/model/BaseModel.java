/*
 * Holds the name, title and description shared by the models, and offers a no-argument constructor
 * and an empty processData hook.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

/**
 * Base of the Gson-mapped models. Serializable, so subclasses travel in Intent extras.
 */
public class BaseModel implements Serializable {

    /**
     * Only title has a setter; name and description are only filled by parsing.
     */
    protected String name;
    protected String title;
    protected String description;

    public BaseModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Post-processing after parsing; nothing to do here, subclasses override it.
     */
    public void processData() {
    }
}
