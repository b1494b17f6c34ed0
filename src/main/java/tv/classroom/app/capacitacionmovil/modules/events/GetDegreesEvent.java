/*
 * Carries a fetched list of degrees plus an isLibrary flag. The one-argument constructor leaves
 * isLibrary false, and the two-argument constructor sets it. Only isLibrary stays writable after
 * construction.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;

public class GetDegreesEvent {
    public final List<DegreeModel> degreesList;
    public boolean isLibrary = false;

    public GetDegreesEvent(List<DegreeModel> degreesList) {
        this.degreesList = degreesList;
    }

    public GetDegreesEvent(List<DegreeModel> degreesList, boolean isLibrary) {
        this.degreesList = degreesList;
        this.isLibrary = isLibrary;
    }
}
