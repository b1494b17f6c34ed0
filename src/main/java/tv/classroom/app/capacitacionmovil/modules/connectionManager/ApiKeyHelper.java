/*
 * Keeps a single process-wide instance holding the hash key that ApiClient's interceptor sends as
 * the apiHashKey header. makeAuthorizationHeader derives the key by hashing a JSON string built
 * from the user's email with UtilsManager.hashSHA256WhithString and Definitions.SECRET_KEY.
 * setAPIHashKey stores a key directly. Until either runs the key is null, and requests go out
 * without that header.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;
import tv.classroom.app.capacitacionmovil.modules.utilsManager.UtilsManager;

public class ApiKeyHelper {
    private int idUser;
    private String apiHashKey  ;
    private String baseUrlString = "https://platform.lms-host.example/api/v1/";


    public void setIdUser(int user_id){
        this.idUser = user_id ;
    }

    private static ApiKeyHelper ourInstance = new ApiKeyHelper();

    public static ApiKeyHelper currentManager() {
        return ourInstance;
    }

    private ApiKeyHelper() {
    }

    public void makeAuthorizationHeader(UserModel user){
        apiHashKey = makeHeaderForUser(user) ;
    }

    /**
     * Returns null if anything throws, which overwrites any earlier key and drops the header from
     * later requests.
     */
    private String makeHeaderForUser(UserModel user){
        String response = null ;
        try{

            String jsonString = "{\"email\":\"" + user.getEmail()+"\",\"company\":\"ExampleCo\"}";


            System.out.println("jsonString " + jsonString);

            response = UtilsManager.hashSHA256WhithString(jsonString, Definitions.SECRET_KEY) ;

        }catch (Exception e){
            e.printStackTrace();
        }
        
        return response ;
    }

    public String getAPIHashKey() {
        return apiHashKey;
    }

    public void setAPIHashKey(String apiHashKey) {
        this.apiHashKey = apiHashKey;
    }
}
