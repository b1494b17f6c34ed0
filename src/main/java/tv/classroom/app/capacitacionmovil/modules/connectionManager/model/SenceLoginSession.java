/*
 * Session values kept as public fields whose PascalCase names are used exactly as written, so
 * renaming one changes the key any name-based serializer uses.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class SenceLoginSession {

    public String CodSence;
    public String UrlError;
    public String UrlRetoma;
    public String IdSesionAlumno;
    public String RutOtec;
    public String RunAlumno;
    public String Token;
    public String CodigoCurso;
    public int LineaCapacitacion;
}
