package tv.classroom.app.capacitacionmovil.modules.dataManager.model.helpers;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;

/**
 * Clase que representa los ítems de la sección.
 */
public class SectionItem extends BaseModel {
}
