/*
 * Serializable institution flags and class frequency; CourseModel substitutes false or -1 when
 * this object is absent.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

public class InstitutionSettings implements Serializable {

    public boolean enableResetTestInAllCourses;
    public int classFrecuency;
    public boolean isSence;


}
