/*
 * Holds the messaging driver's runtime settings: thread-pool timing and size and default TTL
 * values read from a general properties file, plus two maps of broker boxes decoded from JSON
 * strings and the chosen favorite publish and consume boxes. The protected constructor fills all
 * of it once, in a fixed order: read the properties, decode the publish map, decode the consume
 * map, then check that each favorite box exists in its map. The first failure throws a
 * MessageBusDriverException with an error code. Afterwards only the instance id has a setter, and
 * callers read the rest through getters, key lookups and host-port scans over the two maps.
 */
package org.braretro.properties;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.BoxBean;
import org.braretro.utils.StackTraceInfo;
import org.braretro.utils.TextUtils;

public final class PropertiesCache{
    private static Logger logger = Logger.getLogger(PropertiesCache.class);
    private static String className = PropertiesCache.class.getSimpleName();
    private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";
    /////////////////////////////////////////Member Variables////////////////////////////////////////
    private long connectionThreadsInitialDelay;
    /**
     * These thread settings and the TTL defaults below are copied once from
     * GeneralPropertiesReader in the constructor, and no method here changes them afterwards.
     */
    private long connectionThreadsExecutionLapse;
    private int connectionThreadsPoolSize;
    private long defaultPerMessageTTL;
    private long defaultPerQueueMessageTTL;
    private long defaultQueueTTL;
    /**
     * Keyed by the JSON object keys of the constructor arguments, while the favorite checks match
     * on a host-port string built from each value, so the two ways of naming a box are
     * independent.
     */
    private HashMap<String, BoxBean> publishBoxesData = null;
    private HashMap<String, BoxBean> consumeBoxesData = null;
    /**
     * Favorites are stored trimmed and lower-cased in host-port form, e.g. " HOST.X.Y.Z-5672 " is
     * kept as "host.x.y.z-5672".
     */
    private String favoritePublishBox = null;
    private String favoriteConsumeBox = null;
    /**
     * Stays null until setInstanceId is called, because the constructor never assigns it.
     */
    private String instanceId = null;
    /////////////////////////////////////////Getters//////////////////////////////////////////
    public long getConnectionThreadsInitialDelay(){
        return connectionThreadsInitialDelay;
    }

    public long getConnectionThreadsExecutionLapse(){
        return connectionThreadsExecutionLapse;
    }

    public int getConnectionThreadsPoolSize(){
        return connectionThreadsPoolSize;
    }

    public long getDefaultPerMessageTTL(){
        return defaultPerMessageTTL;
    }

    public long getDefaultPerQueueMessageTTL(){
        return defaultPerQueueMessageTTL;
    }

    public long getDefaultQueueTTL(){ return defaultQueueTTL; }

    public String getFavoritePublishBox(){
        return favoritePublishBox;
    }

    public String getFavoriteConsumeBox(){
        return favoriteConsumeBox;
    }

    public void setInstanceId(String instanceId){
        this.instanceId = instanceId;
    }

    public String getInstanceId(){
        return instanceId;
    }

    /**
     * Looks up by JSON object key, not by host-port form, so passing a favorite box string here
     * finds nothing unless a key happens to equal it; an absent key returns null.
     */
    public BoxBean getPublishBoxBean(String key){
        return publishBoxesData.get(key);
    }

    public BoxBean getConsumeBoxBean(String key){
        return consumeBoxesData.get(key);
    }
    /////////////////////////////////////////Private Methods///////////////////////////////////////
    private boolean isPublishBoxPresent(String key){
        boolean present = false;
        Set<Map.Entry<String,BoxBean>> entries = publishBoxesData.entrySet();
        for(Map.Entry<String, BoxBean> box : entries){
            if(key.equals(box.getValue().getHost() + "-" + box.getValue().getPort())){
                present = true;
                break;
            }
        }
        return present;
    }

    /**
     * Same exact host-port scan as isPublishBoxPresent, run over the consume map.
     */
    private boolean isConsumeBoxPresent(String key){
        boolean present = false;
        Set<Map.Entry<String,BoxBean>> entries = consumeBoxesData.entrySet();
        for(Map.Entry<String, BoxBean> box : entries){
            if(key.equals(box.getValue().getHost() + "-" + box.getValue().getPort())){
                present = true;
                break;
            }
        }
        return present;
    }
    ////////////////////////////////////////Protected Methods///////////////////////////////
    protected Set<Map.Entry<String,BoxBean>> getPublishBoxesSet(){
        return publishBoxesData.entrySet();
    }

    protected Set<Map.Entry<String,BoxBean>> getConsumeBoxesSet(){
        return consumeBoxesData.entrySet();
    }
    ////////////////////////////////////////Private Helpers/////////////////////////////
    private String closestPublishBoxToApp(String ipArea){
        TextUtils tUtils = new TextUtils();
        ipArea = ipArea.trim();
        String result = null;
        for(Map.Entry<String, BoxBean> boxEntry:publishBoxesData.entrySet()){
            if(tUtils.tokenizeText(boxEntry.getValue().getHost(), ".")[2].contains(ipArea)){
                result = boxEntry.getValue().getHost() + "-" + boxEntry.getValue().getPort();
                break;
            }
        }
        return result;
    }

    /**
     * Same selection rule as closestPublishBoxToApp, applied to the consume map.
     */
    private String closestConsumeBoxToApp(String ipArea){
        TextUtils tUtils = new TextUtils();
        ipArea = ipArea.trim();
        String result = null;
        for(Map.Entry<String, BoxBean> boxEntry:consumeBoxesData.entrySet()){
            if(tUtils.tokenizeText(boxEntry.getValue().getHost(), ".")[2].contains(ipArea)){
                result = boxEntry.getValue().getHost() + "-" + boxEntry.getValue().getPort();
                break;
            }
        }
        return result;
    }
    ////////////////////////////////////////Protected Ctor//////////////////////////////
    protected PropertiesCache(String favPubBox,
                         String favSubBox,
                         String pubBoxesData,
                         String subBoxesData) throws MessageBusDriverException {
        GeneralPropertiesReader generalProperties = null;
        // The path is the general-properties directory from KeysAccessor with
        // "mbdGeneral.properties" appended directly, so that directory string must already end
        // with its separator.
        generalProperties = new GeneralPropertiesReader(KeysAccessor.getDefault().getPath2GeneralPropsFacade() + "mbdGeneral.properties");
        connectionThreadsInitialDelay = generalProperties.getConnectionThreadsInitialDelay();
        connectionThreadsExecutionLapse = generalProperties.getConnectionThreadsExecutionLapse();
        connectionThreadsPoolSize = generalProperties.getConnectionThreadsPoolSize();
        defaultPerMessageTTL = generalProperties.getDefaultPerMessageTTL();
        defaultPerQueueMessageTTL = generalProperties.getDefaultPerQueueMessageTTL();
        defaultQueueTTL = generalProperties.getDefaultQueueTTL();

        // initialization of the boxes data
        Gson gson = new GsonBuilder().serializeNulls().create();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a HashMap
        // with BoxBean values rather than maps of raw JSON values.
        Type boxesMapType = new TypeToken<HashMap<String, BoxBean>>(){}.getType();
        // Each check below builds the exception through MBDExceptionAccessorB, copies CODE and
        // both descriptions from the matching Errors constant, and throws at once, so the first
        // failing check ends construction.
        MessageBusDriverException exception = null;
            // if we're dealing with publication brokers
            if(pubBoxesData != null && pubBoxesData.trim().length() >= 33){
                try{ // try to deserialize the publishBoxData
                    // Malformed JSON becomes DRIVER_INIT_MALFORMED_JSON_PUBLISH_BOXES, with Gson's
                    // own message appended so the location of the syntax error is kept.
                    this.publishBoxesData = gson.fromJson(pubBoxesData, boxesMapType);
                }catch(JsonSyntaxException e){
                    exception = MBDExceptionAccessorB.getDefault().
                            MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                    "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. There was a JsonSyntaxException" +
                                    " when we tried to deserialize the publish boxes data into a pojo. The exception message was: " + e.getMessage(),
                                    className, StackTraceInfo.getCurrentMethodName());
                    exception.CODE = Errors.DRIVER_INIT_MALFORMED_JSON_PUBLISH_BOXES.getCode();
                    exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_MALFORMED_JSON_PUBLISH_BOXES.getShortDescription();
                    exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_MALFORMED_JSON_PUBLISH_BOXES.getLongDescription();
                    throw exception;
                }
            }else{ // the information passed as publication boxes data is not valid: throw an exception
                exception = MBDExceptionAccessorB.getDefault().
                        MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. The publish boxes data " +
                                "passed as a parameter do not seem to be valid: " + pubBoxesData,
                                className, StackTraceInfo.getCurrentMethodName());
                exception.CODE = Errors.DRIVER_INIT_BAD_PUBLISH_BOXES.getCode();
                exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_BAD_PUBLISH_BOXES.getShortDescription();
                exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_BAD_PUBLISH_BOXES.getLongDescription();
                throw exception;
            }
            // if we're dealing with consumption brokers
            if(subBoxesData != null && subBoxesData.trim().length() >= 33){
                try{    // try to deserialize the subBoxData
                    this.consumeBoxesData = gson.fromJson(subBoxesData, boxesMapType);
                }catch(JsonSyntaxException e){
                    exception = MBDExceptionAccessorB.getDefault().
                            MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                    "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. There was a JsonSyntaxException" +
                                    " when we tried to deserialize the consume boxes data into a pojo. The exception message was: " + e.getMessage(),
                                    className, StackTraceInfo.getCurrentMethodName());
                    exception.CODE = Errors.DRIVER_INIT_MALFORMED_JSON_CONSUME_BOXES.getCode();
                    exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_MALFORMED_JSON_CONSUME_BOXES.getShortDescription();
                    exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_MALFORMED_JSON_CONSUME_BOXES.getLongDescription();
                    throw exception;
                }
            }else{  // the information passed as consumption brokers data is not valid: throw an exception
                exception = MBDExceptionAccessorB.getDefault().
                        MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. The consume boxes data " +
                                "passed as a parameter do not seem to be valid: " + subBoxesData,
                                className, StackTraceInfo.getCurrentMethodName());
                exception.CODE = Errors.DRIVER_INIT_BAD_CONSUME_BOXES.getCode();
                exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_BAD_CONSUME_BOXES.getShortDescription();
                exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_BAD_CONSUME_BOXES.getLongDescription();
                throw exception;
            }
            // preliminary checks for both favorite boxes:
            // we check if both favorite boxes are present in respective publish/consume broker containers and if
            // both are coherent with the host/ip values
            if(favPubBox != null && favPubBox.trim().length() >= 14 &&
                    favSubBox != null && favSubBox.trim().length() >= 14){
                // check if favPubBox is included in the publish brokers list
                if(!isPublishBoxPresent(favPubBox.trim().toLowerCase())){   // the favorite publish box is NOT present among the chosen boxes: throw an exception
                    // Favorites reach this point only when both are non-null and at least 14
                    // characters long after trimming. Here the trimmed, lower-cased publish
                    // favorite matched no host-port string in the publish map.
                    exception = MBDExceptionAccessorB.getDefault().
                            MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                    "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. The box indicated as " +
                                    "'favorite publish box' is NOT present among the boxes chosen as 'publish boxes'. The information is inconsistent.",
                                    className, StackTraceInfo.getCurrentMethodName());
                    exception.CODE = Errors.DRIVER_INIT_FAV_PUBLISH_BOX_INCOHERENT.getCode();
                    exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_FAV_PUBLISH_BOX_INCOHERENT.getShortDescription();
                    exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_FAV_PUBLISH_BOX_INCOHERENT.getLongDescription();
                    throw exception;
                }
                // check if favSubBox is included in the consume brokers list
                if(!isConsumeBoxPresent(favSubBox.trim().toLowerCase())){    // the favorite consume box is NOT present among the chosen boxes: throw an exception
                    // The consume favorite is checked only after the publish favorite passed, so a
                    // bad publish favorite hides a bad consume favorite.
                    exception =  MBDExceptionAccessorB.getDefault().
                            MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                    "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. The box indicated as " +
                                    "'favorite consume box' is NOT present among the boxes chosen as 'consume boxes'. The information is inconsistent.",
                                    className, StackTraceInfo.getCurrentMethodName());
                    exception.CODE = Errors.DRIVER_INIT_FAV_CONSUME_BOX_INCOHERENT.getCode();
                    exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_FAV_CONSUME_BOX_INCOHERENT.getShortDescription();
                    exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_FAV_CONSUME_BOX_INCOHERENT.getLongDescription();
                    throw exception;
                }
                // Stored in the same normalized form used by the presence checks, so
                // getFavoritePublishBox returns a value that isPublishBoxPresent would accept.
                this.favoritePublishBox = favPubBox.trim().toLowerCase();
                this.favoriteConsumeBox = favSubBox.trim().toLowerCase();
            }else{
                    // Reached when either favorite is null or shorter than 14 characters after
                    // trimming. Both raw values go into the message, and a null appears there as
                    // the text "null".
                    exception = MBDExceptionAccessorB.getDefault().
                        MessageBusDriverExceptionFacade( " There's been a FATAL ERROR during the initialization of the essential properties " +
                                "used by the Messaging Management Library. The information provided at creation time seems to be incorrect. There seems to be a " +
                                "problem with the parameters passed as favorite boxes: - Favorite Publish Box: " + favPubBox + " || - Favorite Consume Box: " + favSubBox,
                                className, StackTraceInfo.getCurrentMethodName());
                exception.CODE = Errors.DRIVER_INIT_BAD_FAVORITE_BOXES.getCode();
                exception.SHORT_DESCRIPTION = Errors.DRIVER_INIT_BAD_FAVORITE_BOXES.getShortDescription();
                exception.LONG_DESCRIPTION = Errors.DRIVER_INIT_BAD_FAVORITE_BOXES.getLongDescription();
                throw exception;
            }
    }
}
