/*
 * Lists the four item kinds; a constant's name is sent as text, so renaming it changes the
 * request.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model.enums;

/**
 * Kind of syllabus item whose requirements are checked; its name is sent as the requirements
 * context.
 */
public enum RequirementType {
    lecture,
    test,
    textPdf,
    textHtml
}
