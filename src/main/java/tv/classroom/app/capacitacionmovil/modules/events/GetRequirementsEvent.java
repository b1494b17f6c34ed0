/*
 * Carries fetched Requirements together with the RequirementType they belong to, so one event
 * class serves every requirement type. Note that the constructor takes the requirements first,
 * then the type.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Requirements;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.enums.RequirementType;

public class GetRequirementsEvent {
    public final RequirementType type;
    public final Requirements requirements;

    public GetRequirementsEvent(Requirements requirements, RequirementType type) {
        this.requirements = requirements;
        this.type = type;
    }
}
