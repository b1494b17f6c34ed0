/*
 * Process-wide singleton over the default Realm that holds the logged-in user, persists it as a
 * StoreUserModel and wraps Realm writes in transactions. Creating the instance through
 * currentDataManager reads the first stored user and, if one exists, replays login, which sets the
 * API key helper's authorization header and user id and saves the user again. logout deletes the
 * stored user and then clears the whole Realm. The write helpers run each change inside
 * executeTransaction and print, rather than rethrow, any exception, so callers get no failure
 * signal; deleteAll is the one that lets errors propagate.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiKeyHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.realmModel.StoreUserModel;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;

public class DataManager{
    /**
     * Created on the first call to currentDataManager; the Realm opened then belongs to the
     * calling thread, since Realm instances are confined to the thread that obtained them.
     */
    private static DataManager ourInstance;
    private Realm realm;
    private UserModel currentUser;
    private ApiKeyHelper currentApiKeyHelper;
    /**
     * Nothing in this class changes this flag; it is only stored here for other code to set and
     * read.
     */
    private boolean showRestartTest = false;
    private List<CourseModel> courses;
    private List<DegreeModel> degrees;

    /**
     * The Realm is opened before initializer runs because restoring a stored user both queries and
     * writes it.
     */
    private DataManager(){
        realm = Realm.getDefaultInstance();
        initializer();
    }

    public UserModel getCurrentUser(){
        return currentUser;
    }

    public void setCurrentUser(UserModel user){
        currentUser = user;
    }

    /**
     * The first call builds the instance, which also restores any stored login; later calls return
     * the same object.
     */
    public static DataManager currentDataManager(){
        if(ourInstance == null) {
            ourInstance = new DataManager();
        }
        return ourInstance;
    }

    public boolean isUserLogued(){
        return currentUser != null;
    }

    private void initializer(){
        currentApiKeyHelper = ApiKeyHelper.currentManager();
        // findFirst returns null when no StoreUserModel row exists, so a first run starts logged
        // out.
        StoreUserModel storedUserData = retrieveStoredUserData();


        if(storedUserData != null){
            UserModel currentUser = new UserModel(storedUserData);
            // Replaying login rebuilds the authorization header and writes the same user back to
            // Realm.
            login(currentUser);
        }
    }

    /**
     * Sets the in-memory user and the API helper's header and id first, then persists a
     * StoreUserModel copy; a failed write is only printed, so the session stays active in memory.
     */
    public void login(UserModel user){
        currentUser = user;

        currentApiKeyHelper.makeAuthorizationHeader(user);
        currentApiKeyHelper.setIdUser(user.getIdUser());

        StoreUserModel storeUserModel = new StoreUserModel();
        storeUserModel.updateData(user);
        insertOrUpdate(storeUserModel);
    }

    /**
     * Removes the user's stored row, then empties every table in one transaction; a failure in
     * that second step is printed and ignored.
     */
    public void logout(){
        if(currentUser != null){
            deleteUserWithId(currentUser.getIdUser());
            currentUser = null;
        }

        try{
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.deleteAll();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached degrees or courses list for those two request types and null for every
     * other type.
     */
    private Object checkLocalData(Definitions.typeRequestData requestType){
        if (requestType == Definitions.typeRequestData.degreesRequest) {
            return degrees;
        }

        if (requestType == Definitions.typeRequestData.coursesRequest) {
            return courses;
        }

        return null;
    }

    /**
     * Only lecture responses are post-processed, by casting to LectureModel and calling its
     * processData; other types pass through unchanged and a null input returns null. The cast
     * throws ClassCastException if a lectureRequest carries another type.
     */
    public Object processData(Object object, Definitions.typeRequestData requestType){
        if(object == null) return null;

        if (requestType == Definitions.typeRequestData.lectureRequest){
            LectureModel lectureModel = (LectureModel) object;
            lectureModel.processData();
        }

        return object;
    }

    /**
     * copyToRealmOrUpdate needs the model to declare a primary key and replaces the row with the
     * same key instead of adding a duplicate; the managed copy is only logged.
     */
    public <E extends RealmModel> void insertOrUpdate(final E object) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    E modelObject = realm.copyToRealmOrUpdate(object);

                    Log.d("REALM", "insert result: "+modelObject);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same upsert against a Realm the caller passes in instead of the singleton's, without logging
     * the result.
     */
    public static <E extends RealmModel> void insertOrUpdate(final Realm realm,final E object) {
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(object);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every row in the results inside one transaction; if it throws, the transaction is
     * cancelled, all rows stay and the error is only printed.
     */
    public <E extends RealmObject> void deleteFromDB(final RealmResults<E> objects){
        System.out.println("deleteFromDB");
        try{
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    objects.deleteAllFromRealm();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The object must be managed by Realm; on error the row stays and the exception is printed.
     */
    public <E extends RealmObject> void delete(final E object){
        try{
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    object.deleteFromRealm();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private StoreUserModel retrieveStoredUserData(){
        return realm.where(StoreUserModel.class).findFirst();
    }

    /**
     * Looks the row up by its int id and skips deletion when none exists.
     */
    private void deleteUserWithId(int id){
        StoreUserModel storedUserModel= getById(StoreUserModel.class,id);
        if(storedUserModel != null) delete(storedUserModel);
    }

    /**
     * Matches on a field literally named id; a model without that field, or with a non-int id,
     * throws inside the try and the method returns null, the same as no match.
     */
    public <E extends RealmModel> E getById(Class<E> tipo, int id) {
        E toReturn = null;
        try {

            RealmQuery<E> query = realm.where(tipo);
            query.equalTo("id", id);
            toReturn = query.findFirst();

        }catch (Exception e){
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * String-keyed overload for models whose id field is a String; otherwise it behaves like the
     * int version.
     */
    public <E extends RealmModel> E getById(Class<E> tipo, String id) {
        E toReturn = null;
        try {

            RealmQuery<E> query = realm.where(tipo);
            query.equalTo("id", id);
            toReturn = query.findFirst();

        }catch (Exception e){
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Static form that queries the Realm passed in rather than the singleton's.
     */
    public static <E extends RealmModel> E getById( final Realm realm ,Class<E> tipo, int id) {
        E toReturn = null;
        try {

            RealmQuery<E> query = realm.where(tipo);
            query.equalTo("id", id);
            toReturn = query.findFirst();

        }catch (Exception e){
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * The query runs before the transaction and its results are deleted inside it; unlike the
     * other helpers, any exception reaches the caller.
     */
    public <E extends RealmObject> void deleteAll(Class<E> tipo) {
        final RealmResults<E> results = realm.where(tipo).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Delete all matches
                    results.deleteAllFromRealm();
                }
        });
    }

    public boolean isShowRestartTest() {
        return showRestartTest;
    }

    public void setShowRestartTest(boolean showRestartTest) {
        this.showRestartTest = showRestartTest;
    }
}
