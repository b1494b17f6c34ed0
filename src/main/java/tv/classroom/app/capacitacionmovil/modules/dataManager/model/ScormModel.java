/*
 * BaseModel subtype carrying only a public integer id.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

public class ScormModel extends BaseModel {
    public int id;
}
