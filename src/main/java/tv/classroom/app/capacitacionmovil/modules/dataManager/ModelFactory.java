/*
 * Turns a parsed JSON response into model objects with Gson, choosing the target class from the
 * request type. The JSON text is rebuilt from the input's toString and decoded either as a typed
 * ArrayList, for arrays, or as a single model, for objects.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;

public class ModelFactory {

    public Object makeModelWithData(Object data, Definitions.typeRequestData requestType){

        // BaseModel is the single-object class used when the request type matches no branch, and
        // listType then stays null.
        Class modelClass = BaseModel.class;
        String json = data.toString();
        Type listType = null;

        if (requestType == Definitions.typeRequestData.degreesRequest) {
            modelClass = DegreeModel.class;
            listType = new TypeToken<ArrayList<DegreeModel>>(){}.getType();

        }else if (requestType == Definitions.typeRequestData.coursesRequest) {
            modelClass = CourseModel.class;
            listType = new TypeToken<ArrayList<CourseModel>>(){}.getType();

        }else  if (requestType == Definitions.typeRequestData.syllabusRequest) {
            modelClass = SyllabusModel.class;
            listType = new TypeToken<ArrayList<SyllabusModel>>(){}.getType();

        }else  if (requestType == Definitions.typeRequestData.lectureRequest) {
            modelClass = LectureModel.class;
            listType = new TypeToken<ArrayList<LectureModel>>(){}.getType();
        }

        Gson gson = new Gson();
        Object objectToReturn = null;

        try{
            // Inputs that are neither JSONArray nor JSONObject, and any parse error, leave the
            // result null; a null data argument has already thrown at toString.
            if(data instanceof JSONArray)
                objectToReturn = gson.fromJson(json,listType);
            else if (data instanceof JSONObject)
                objectToReturn = gson.fromJson(json,modelClass);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return objectToReturn;
    }
}
