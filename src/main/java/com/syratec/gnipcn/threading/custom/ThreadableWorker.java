package com.syratec.gnipcn.threading.custom;

import com.syratec.gnipcn.beans.activity.ActivityBean;
import com.syratec.gnipcn.beans.activity.MatchingRuleBean;
import com.syratec.gnipcn.beans.other.AuthorExtraInfo;
import com.syratec.gnipcn.buffering.SingletonMessagesQueue;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.communication.amqp.rabbitmq.RabbitCommunicationService;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.service.services.ItemsService;
import com.syratec.gnipcn.persistence.hybrid.AuthorService;
import com.syratec.gnipcn.persistence.solrcloud.StnSolrCloudManager;
import com.syratec.gnipcn.persistence.utils.lock.AuthorsPersistenceWorkLock;
import com.syratec.gnipcn.pojos.ExtendedAuthor;
import com.syratec.gnipcn.pojos.GnipProfile;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.processors.ActivityProcessor;
import com.syratec.gnipcn.processors.AuthorProcessor;
import com.syratec.gnipcn.processors.SocialItemProcessor;
import com.syratec.gnipcn.threading.demiurges.SingletonThreadsDemiurge;
import com.syratec.gnipcn.utils.FilesUtils;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.syratec.gnipcn.utils.TextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.minonix.authorManager.Author;
import com.minonix.authorManager.SOLRAuthorAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.braretro.kernel.MessageBusDriver;

public class ThreadableWorker extends Threadable {

    /**
     * This Json manager instance is created with the null serialization and pretty printing setup.
     */
    private Gson jsonManager = null;
    private long throttlingWait;
    private String customTaskName = null;

    /**
     * This is the collections prefix for the connectedness approach. The underlying collections at SOLR
     * use the tenant domain id to identify themselves, and they have a tenant_ prefix.
     * E.g., we should have a tenant_450695, or a tenant_serle061.
     */
    private static String collectionsPrefix = "tenant_";

    /**
     * General constructor method. 
     * When this constructor method finishes its execution, we will have an Activity parser that is ready to rock and roll.
     */
    public ThreadableWorker(String customName) {
        this.customTaskName = customName;
        this.className = this.getClass().getSimpleName();
        this.logger = Logger.getLogger(this.getClass());
        this.logLineHeader = "[Task: " + this.customTaskName + "] " + this.className + "#";

        this.jsonManager = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        // Scales with the configured number of worker tasks, e.g. 4 initial tasks give a
        // throttling wait of 60.
        this.throttlingWait = 15L * SingletonDataCache.getUniqueInstance().getInitialNumberWorkerTasks();
    }

    /**
     * Completes the author with the info already stored in the DB and, if the author's account for this source
     * is new, persists that account.
     */
    private boolean authorAlreadyInDB(HashMap<String, ArrayList<String>> existenceResult, String source,
        AuthorProcessor autProcessor, ExtendedAuthor tmpAuthor, Map.Entry<String, ArrayList<SocialItem>> entry,
        AuthorService autService, FilesUtils fiUtils, HashMap<String, ArrayList<SocialItem>> segregatedItemsListsMap,
        ActivityBean tmpActivityBean, boolean[] gotLockWaitTimeout) {

        String method = "authorPresentInDB";
        String auxReader = null;
        String previousPersonId = null;
        AuthorExtraInfo tmpAuthorExtraInfo = null;
        boolean sourceFound = false;

        // Every key except "author-extra-info" is taken as the stored person id. If several such
        // keys exist, the last one iterated wins.
        for (Map.Entry<String, ArrayList<String>> existenceEntry : existenceResult.entrySet()) {
            auxReader = existenceEntry.getKey();
            if (!auxReader.equals("author-extra-info")) {
                previousPersonId = auxReader;
                for (String type : existenceEntry.getValue()) {
                    // Only the stored type is lowercased, so the source passed in must already be
                    // lowercase to match.
                    if (type.toLowerCase().equals(source)) {
                        sourceFound = true;
                    }
                }
            } else {
                try {
                    // Only the first element of the "author-extra-info" list is read. If it fails
                    // to parse, the author is continued without the old DB info.
                    tmpAuthorExtraInfo = jsonManager.fromJson(existenceEntry.getValue().get(0), AuthorExtraInfo.class);
                } catch (Exception e) {
                    LoggingUtils.logError(e, logger, className, method,
                        "when trying to deserialize the extra info about the author just retrieved from the database",
                        "this should not happen, ever. We'll go ahead without completing the author with this info", true);
                    tmpAuthorExtraInfo = null;
                }
            }
        }

        // at this point, we have checked the author.

        // we have the extra info saved?
        if (tmpAuthorExtraInfo != null) {
            // we recover the old values stored in the db
            autProcessor.completeWithOldDBInfo(tmpAuthorExtraInfo, tmpAuthor);
        }

        // The existing person id replaces the random one given to the author and to each of its
        // items. This links new items to the author already stored.
        tmpAuthor.setId(previousPersonId);
        for (SocialItem itemy : entry.getValue()) {
            itemy.setPersonId(previousPersonId);
        }

        if (!sourceFound) {
            logger.info(logLineHeader + method + ": the author is not new for this tenant, but it is for this source [" + source + "] ");

            // if there's a new platform account here, to be stored for an existing author, then we have to store it.
            try {
                // The entry key is the tenant id. A non-numeric key throws NumberFormatException,
                // which is not caught here and reaches the main loop's catch.
                if (!autService.saveAuthorAccount(Long.valueOf(entry.getKey()), tmpAuthor)) {
                    logger.error(logLineHeader + method + ": we could not persist this new author account. We'll drop its corresponding list of SocialItems.");
                    fiUtils.writeFile("../logs/", "failedSocialItems_newAuthorAccountPersistence_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                        jsonManager.toJson(tmpActivityBean));
                    segregatedItemsListsMap.remove(entry.getKey());
                    return false;
                }

            } catch (NullPointerException e) {
                gotLockWaitTimeout[0] = true;
                return true;
            }

        } else {
            logger.info(logLineHeader + method + ": the author was already present for this tenant and this source [" + source + "] ");
        }

        return true;
    }

    private boolean createNewAuthorInDB(AuthorService autService, String tenantId, ExtendedAuthor tmpAuthor, FilesUtils fiUtils,
        HashMap<String, ArrayList<SocialItem>> segregatedItemsListsMap, ActivityBean tmpActivityBean, boolean[] gotLockWaitTimeout) {

        String method = "createNewAuthorInDB";

        logger.info(logLineHeader + method + ": the author seems to be completely new for this tenant, according to the current state of 'authoraccounts'. ");

        try {
            // Same tenant id rule as for accounts: the key must parse as a Long.
            if (!autService.saveNewAuthor(Long.valueOf(tenantId), tmpAuthor)) {
                logger.error(logLineHeader + method + ": we could not persist this new author. We'll drop its corresponding list of SocialItems.");
                fiUtils.writeFile("../logs/", "failedSocialItems_newAuthorPersistence_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                    jsonManager.toJson(tmpActivityBean));
                segregatedItemsListsMap.remove(tenantId);
                return false;
            }

        } catch (NullPointerException e) {
            gotLockWaitTimeout[0] = true;
            return true;
        }

        return true;
    }

    private void manageLockWaitTimeoutExceeded(String tenantId, HashMap<String, ArrayList<SocialItem>> segregatedItemsListsMap, String tmpActivity, TextUtils txtUtils) {
        // so we have to remove the SocialItems from this list, because no author was persisted in the DB.
        // We can't leave SocialItems that are 'orphan'.

        String method = "manageLockWaitTimeoutExceeded";

        logger.error(logLineHeader + method + ": we could not persist this new author. We'll drop its corresponding list of SocialItems.");
        logger.warn(logLineHeader + method + ": we'll try again to process this activity for this author and tenant later on. ");

        // The tenant's list is removed first, so none of its items are saved without an author.
        segregatedItemsListsMap.remove(tenantId);
        // so we prepare the activity to be resent. We cannot resend it as it is, as it derives in a list of SocialItems, and 
        // there were some already stored, for other tenants. If we send it again, they'd be inserted twice (at least).
        ActivityBean auxActivityBean = null;
        // here we build a new activity bean object from the native activity
        try {
            // The raw text is parsed again so the requeued copy does not carry changes made to the
            // bean during processing.
            auxActivityBean = jsonManager.fromJson(tmpActivity, ActivityBean.class);
        } catch (Exception e) {
            LoggingUtils.logError(e, logger, className, method,
                "when trying to deserialize the activity into an auxiliary Activity bean", "this should not happen at this point, ever", true);
            logger.error(logLineHeader + method + ": we will not be able of processing this activity later on, as we intended to do. This should not happen. ");
            return;
        }

        // so, we clean the GNIP rules part, keeping only the ones related to the affected tenant.
        ArrayList<MatchingRuleBean> auxRulesList = new ArrayList<MatchingRuleBean>();

        // we substitute the old list of rules with a new one, with the same structure
        for (MatchingRuleBean rule : auxActivityBean.getGnip().getMatching_rules()) {
            // A rule is kept only when the profile its tag names belongs to the tenant. For
            // example, tag "X.701.Y" is kept for tenant "7" when cached profile 701 is tenant 7's.
            GnipProfile ruleProfile = SingletonDataCache.getUniqueInstance().getGnipProfile(txtUtils.tokenizeText(rule.getTag(), ".")[1]);
            if (ruleProfile != null && ruleProfile.getTenantId().equals(tenantId)) {
                auxRulesList.add(new MatchingRuleBean(rule));
            }
        }

        // An empty list means no rule matched this tenant, so nothing is requeued and the activity
        // is not retried for it.
        if (auxRulesList.size() > 0) {
            // there are some items, good.
            // we convert them to the array at it was previously, and assign them as the only rules that the new activity has
            MatchingRuleBean[] auxRulesArray = new MatchingRuleBean[auxRulesList.size()];
            int auxRulesCounter = 0;
            for (; auxRulesCounter < auxRulesList.size(); auxRulesCounter++) {
                auxRulesArray[auxRulesCounter] = auxRulesList.get(auxRulesCounter);
            }
            auxActivityBean.getGnip().setMatching_rules(auxRulesArray);

            // so we convert that new version of the activity into json, and send it again to the queue
            if (!SingletonMessagesQueue.getUniqueInstance().offer(jsonManager.toJson(auxActivityBean, ActivityBean.class))) {
                logger.error(logLineHeader + method + ": the activities queue is full. This should never happen.");
            } else {
                logger.info(logLineHeader + method + ": we just returned a modified version of the activity to the queue. ");
            }
        } else {
            logger.error(logLineHeader + method
                + ": something went wrong while we were trying to prepare a new activity to process this author and tenant. This should not happen.");
        }

    }

    /**
     * Main loop: takes the activities from the queue, persists their authors and SocialItems,
     * and notifies the AgentConsole when a MessageBusDriver is available.
     */
    private void work() {
        String method = "work";

        // we create some Processor objects where we're going to offload the deserialized data
        ActivityProcessor actProcessor = new ActivityProcessor();
        SocialItemProcessor sitemProcessor = new SocialItemProcessor();
        AuthorProcessor autProcessor = new AuthorProcessor();
        FilesUtils fiUtils = new FilesUtils();
        TextUtils txtUtils = new TextUtils();
        AuthorService autService = null;
        ItemsService iService = null;
        HashMap<String, ArrayList<SocialItem>> segregatedItemsListsMap = null;
        String tmpPersonId = null;
        HashMap<String, ArrayList<String>> existenceResult = null;
        String previousPersonId = null;
        String source = "twitter";
        String zooKeeperHosts = null;
        Future<Author> futureAuthorFromSolr = null;
        Author authorFromSolr = null;
        String solrSearcherTaskName = "nada";
        boolean socialAccountInSolr = false;
        String tmpFive9DomainId = null;
        RabbitCommunicationService rabbitService = new RabbitCommunicationService();

        /**
         * Conector / RabbitMQ integration things...
         */
        MessageBusDriver messagesDriver = null;
        String favPubBox = null;
        String favSubBox = null;
        String pubBoxesData = null;
        String subBoxesData = null;

        // we instantiate the MessageBusDriver for this ThreadableWorker instance, retrying until it works...
        while (!this.stopExecution()) {

            // these data are extracted everytime we try to enter the loop.
            // ***************************************   IMPORTANT  ***************************************
            // If we detect that at least one of them has 'none', then we will skip that instantiation!
            // => no MessageBusDriver instance will be created later on.
            // *******************************************************************************************
            favPubBox = SingletonDataCache.getUniqueInstance().getFavPubBox();
            favSubBox = SingletonDataCache.getUniqueInstance().getFavSubBox();
            pubBoxesData = SingletonDataCache.getUniqueInstance().getPubBoxesData();
            subBoxesData = SingletonDataCache.getUniqueInstance().getSubBoxesData();

            // If any of the four values is "none", no driver is built for the whole life of this
            // worker, and no AMQP notifications are sent.
            if (favPubBox.equals("none") || favSubBox.equals("none") || pubBoxesData.equals("none") || subBoxesData.equals("none")) {
                // we won't be able to send anything to any AgentConsole in real-time...
                break;
            }

            try {
                messagesDriver = new MessageBusDriver(favPubBox, favSubBox, pubBoxesData, subBoxesData);
            } catch (Exception e) {
                messagesDriver = null;
                LoggingUtils.logFatal(e, logger, className, method,
                    "while trying to instantiate for the first and only time the MessageBusDriver for this Worker",
                    "this is extremely GRAVE. It's a SEVERE ERROR that will prevent this worker from start working until the underlying issue is solved.", true);
                try {
                    // Only constructor failures are retried, every 30 seconds, until one succeeds
                    // or the worker is told to stop.
                    Thread.sleep(30000);
                } catch (Exception sleepException) {
                }
                continue;
            }

            break;

        }

        // Each iteration handles one activity. Any failure skips to the next activity instead of
        // ending the worker.
        while (!this.stopExecution()) {

            try {

                boolean logged = false;
                String tmpActivity;

                try {
                    tmpActivity = SingletonMessagesQueue.getUniqueInstance().take();
                    logger.info(logLineHeader + method + ": the native activity received is: " + tmpActivity);
                } catch (Exception e) {
                    LoggingUtils.logError(e, logger, className, method, "when trying to retrieve a activity from the activities queue", "", true);
                    continue;
                }

                // A null from the queue is skipped silently.
                if (tmpActivity == null) {
                    // no need to log it
                    continue;
                }

                // we try to parse the activity
                ActivityBean tmpActivityBean;
                try {
                    tmpActivityBean = jsonManager.fromJson(tmpActivity, ActivityBean.class);
                } catch (JsonSyntaxException e) {
                    LoggingUtils.logError(e, logger, className, method, "while trying to deserialize the message into a Activity bean",
                        "It seems the message hasn't got a valid JSON structure. We cannot process it. The original message that caused the error is: " + tmpActivity,
                        true);
                    continue;
                } catch (Exception e) {
                    LoggingUtils.logError(e, logger, className, method, "while deserializing an activity", "", true);
                    continue;
                }

                // for the moment, we filter the "system messages"
                if (tmpActivityBean.getId() == null) {
                    // so, this is a "system message", which is a different kind of report that GNIP send us from time to time.

                    // we start by checking errors, which are GRAVE
                    if (tmpActivity.contains("\"error\"")) {
                        // An activity with no id is a system message. It is classified by
                        // substring, so one message can match several levels and be logged once
                        // for each.
                        logger.error(logLineHeader + method + ": we just got an ERROR SYSTEM MESSAGE from GNIP: ");
                        logger.error(logLineHeader + method + tmpActivity);
                        logged = true;
                    }

                    if (tmpActivity.contains("\"warn\"")) {
                        logger.warn(logLineHeader + method + ": we just got a WARN SYSTEM MESSAGE from GNIP: ");
                        logger.warn(logLineHeader + method + tmpActivity);
                        logged = true;
                    }

                    if (tmpActivity.contains("\"info\"")) {
                        // here we just log it and forget about it
                        logger.info(logLineHeader + method + ": we just got a INFO SYSTEM MESSAGE from GNIP: ");
                        logger.info(logLineHeader + method + tmpActivity);
                        logged = true;
                    }

                    if (!logged) {
                        // if it doesn't fit in any criteria...
                        logger.warn(logLineHeader + method + ": we just got an UNCATALOGUED SYSTEM MESSAGE from GNIP: ");
                        logger.warn(logLineHeader + method + tmpActivity);
                    }

                    continue;
                }

                // if we reach this point, then it's a regular activity
                logger.info(logLineHeader + method + ": we have a deserialized activity. We will process it. ");
                logger.info(logLineHeader + method + ": this is the object, deserialized again: ");
                logger.info(logLineHeader + method + ": " + jsonManager.toJson(tmpActivityBean));

                // so we drop any activity with conflictive tags.
                if (!actProcessor.checkActivityTags(tmpActivityBean)) {
                    // Activities whose rule tags fail the check are dropped without being saved
                    // anywhere.
                    logger.warn(logLineHeader + method + ": the activity has a problem in its rules' tags. We won't proceed further.");
                    continue;
                }

                // so, we take the deserialized activity and we proceed to fill the list of SocialItems.
                ArrayList<SocialItem> sitemsList = sitemProcessor.getSocialItems(tmpActivityBean);
                // A null list drops the whole activity. Nothing is written to the failure log.
                if (sitemsList == null) {
                    logger.error(logLineHeader + method + ": we could not fill any SocialItem for this activity. We won't proceed further.");
                    continue;
                }

                // this should contain the list of items, per tenant.
                // one activity can have items related to several tenants, so we got to send them in packages
                segregatedItemsListsMap = sitemProcessor.segregateByTenant(sitemsList);

                // Each key is a tenant id, and each value holds that tenant's items from this one
                // activity. The loop walks a copy of the entries, as a failed tenant is removed from
                // the map while the others are still to come.
                for (Map.Entry<String, ArrayList<SocialItem>> entry : new ArrayList<>(segregatedItemsListsMap.entrySet())) {

                    // Each tenant starts with a fresh random person id. It is replaced later when
                    // the author is found in the DB or Solr.
                    tmpPersonId = UUID.randomUUID().toString();

                    for (SocialItem tmpItem : entry.getValue()) {
                        tmpItem.setPersonId(tmpPersonId);
                    }

                    ExtendedAuthor tmpAuthor;
                    try {
                        // The author is built from the tenant's first item only.
                        tmpAuthor = autProcessor.getFilledAuthor(entry.getKey(), entry.getValue().get(0), tmpActivityBean);
                    } catch (Exception e) {
                        LoggingUtils.logError(e, logger, className, method, "filling the extended author", "we'll drop its corresponding list of SocialItems",
                            true);
                        fiUtils.writeFile("../logs/", "failedSocialItems_authorFailed_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                            jsonManager.toJson(tmpActivityBean));
                        segregatedItemsListsMap.remove(entry.getKey());
                        continue;
                    }

                    if (tmpAuthor == null) {
                        // If the problem is here, then there's no sense in continuing, as later on we'll be controlling whether the author is new or not...
                        logger.error(logLineHeader + method + ": we could not fill an author. We'll drop its corresponding list of SocialItems.");
                        fiUtils.writeFile("../logs/", "failedSocialItems_authorStructure_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                            jsonManager.toJson(tmpActivityBean));
                        segregatedItemsListsMap.remove(entry.getKey());
                        continue;
                    }

                    // Author checks and saves run inside one shared lock for all workers. This
                    // keeps two workers from both seeing an author as new and inserting it twice.
                    autService = new AuthorService();
                    // One element, so the helpers below can set it for this caller.
                    boolean[] gotLockWaitTimeout = {false};

                    // we make sure no other worker persists authors at the same time, so no double entries are created in the db
                    synchronized (AuthorsPersistenceWorkLock.getUniqueInstance().getLock()) {

                        zooKeeperHosts = SingletonDataCache.getUniqueInstance().getZooKeeperHosts(entry.getKey());
                        // ****************************************************************************************************************
                        // temp. patch to force the connector to not work with solr 
                        zooKeeperHosts = null;
                        logger.warn(logLineHeader + method + ": THE PATCH TO FORCE THE CONNECTOR NOT TO WORK WITH SOLR IS IN PLACE AND ACTIVE (!).");
                        // ****************************************************************************************************************

                        if (zooKeeperHosts != null) {

                            futureAuthorFromSolr = null;
                            authorFromSolr = null;

                            logger.info(logLineHeader + method + ": THE TENANT IS FREEDOMISH. We will also work with the SolrCloud.");

                            // so we instantiate the searcher and we use it!
                            solrSearcherTaskName = "solr-searcher-forked-from_" + this.customTaskName + "_" + System.currentTimeMillis();

                            // so we get the domain id, to generate the name of the collection on SOLR
                            try {
                                // The domain id names the Solr collection, for example
                                // "tenant_450695".
                                tmpFive9DomainId = SingletonDataCache.getUniqueInstance().getGnipProfile(entry.getValue().get(0).getProfileId()).getFive9domainId4tenant();
                            } catch (Exception e) {
                                LoggingUtils.logError(e, logger, className, method, "when trying to check the existence of an author in SolrCloud", null, true);
                            } finally {
                                // This runs even when the lookup threw. An empty or missing domain
                                // id drops the tenant's items.
                                if (tmpFive9DomainId == null || tmpFive9DomainId.trim().isEmpty()) {
                                    logger.error(logLineHeader + method + ": the five9domainId for this item's tenant is null. We cannot go ahead."
                                        + " This should not happen ever. We'll drop its corresponding list of SocialItems.");
                                    fiUtils.writeFile("../logs/", "failedSocialItems_authorCheckInSolr_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                                        jsonManager.toJson(tmpActivityBean));
                                    segregatedItemsListsMap.remove(entry.getKey());
                                    continue;
                                }
                            }

                            // The Solr search is submitted before the DB check so both run at the
                            // same time. The result is collected after the DB check.
                            futureAuthorFromSolr = (Future<Author>) SingletonThreadsDemiurge.getUniqueInstance().submitTask(solrSearcherTaskName, new ThreadableSolrSearcher(
                                solrSearcherTaskName, zooKeeperHosts, collectionsPrefix + tmpFive9DomainId, tmpAuthor.getHandleName().trim()));

                        } else {
                            logger.info(logLineHeader + method + ": THE TENANT IS STANDALONIC. We will only work with the DB.");
                        }

                        // this HM contains the author's id + the platforms
                        existenceResult = autService.checkAuthorExistence(Long.valueOf(entry.getKey()), tmpAuthor.getHandleName().trim(), tmpAuthor.getHandleId().trim(),
                            source);

                        // Null means the check itself failed. An empty map means the author is new
                        // for this tenant.
                        if (existenceResult == null) {
                            logger.error(logLineHeader + method + ": we could not check the existence of the author in the DB. We'll drop its corresponding list"
                                + " of SocialItems.");
                            fiUtils.writeFile("../logs/", "failedSocialItems_authorCheckInDB_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                                jsonManager.toJson(tmpActivityBean));
                            segregatedItemsListsMap.remove(entry.getKey());
                            continue;
                        }

                        if (zooKeeperHosts != null) {

                            // the 'get' method blocks the thread until the ThreadableSolrSearcher is done
                            try {
                                // This blocks until the searcher finishes. If it fails, the author
                                // stays null and the tenant is dropped below.
                                authorFromSolr = futureAuthorFromSolr.get();
                            } catch (Exception e) {
                                LoggingUtils.logError(e, logger, className, method, "when trying to check the existence of an author in SolrCloud", null, true);
                            }

                            try {
                                // The task is cancelled by name once its result is in hand.
                                SingletonThreadsDemiurge.getUniqueInstance().cancelTask(solrSearcherTaskName);
                            } catch (Exception e) {
                                // if it doesn't cancel properly, at least it's not the end of the world
                                LoggingUtils.logWarning(e, logger, className, method, "when cancelling the searcher task: " + solrSearcherTaskName, null, false);
                            }

                        }

                        if (zooKeeperHosts == null) {

                            if (existenceResult.isEmpty()) {
                                // the author is new, so we create it
                                if (!createNewAuthorInDB(autService, entry.getKey(), tmpAuthor, fiUtils, segregatedItemsListsMap, tmpActivityBean, gotLockWaitTimeout)) {
                                    continue;
                                }

                            } else {
                                // we already got an author for this tenant, so we get the values to complete here...
                                if (!authorAlreadyInDB(existenceResult, source, autProcessor, tmpAuthor, entry, autService, fiUtils, segregatedItemsListsMap,
                                    tmpActivityBean, gotLockWaitTimeout)) {
                                    continue;
                                }

                            }

                            if (gotLockWaitTimeout[0]) {
                                this.manageLockWaitTimeoutExceeded(entry.getKey(), segregatedItemsListsMap, tmpActivity, txtUtils);
                            }
                        } else {
                            // we also will read from SolrCloud

                            String branch = "";

                            // The branch name is built by concatenation, so it can only be "",
                            // "db", "solr" or "dbsolr".
                            if (!existenceResult.isEmpty()) {
                                // we got the author in db, so we add 'db' to the branch name.
                                branch = "db";
                            }

                            if (authorFromSolr != null) {

                                // 1. its author is in solr, and it seems to be a valid author
                                if (!authorFromSolr.getTenantId().equals("-1") && !authorFromSolr.getId().equals("-1")) {
                                    branch += "solr";
                                } else {
                                    // 2. the autor just retrieved from solr is not good...
                                    // so it's "technically" not existent

                                    logger.warn(logLineHeader + method + ": The author retrieved from Solr is not valid. We'll create a new one, with a correct structure.");
                                    logger.warn(logLineHeader + method + ": author's 'tenantId': " + authorFromSolr.getTenantId());
                                    logger.warn(logLineHeader + method + ": author's 'Id': " + authorFromSolr.getId());
                                }

                            } else {
                                // 3. So, the author retrieved from Solr is NULL: we cannot continue from here.
                                logger.error(logLineHeader + method + ": we could not check the existence of the author in Solr. We'll drop its corresponding list of SocialItems.");
                                fiUtils.writeFile("../logs/", "failedSocialItems_authorCheckInSolr_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                                    jsonManager.toJson(tmpActivityBean));
                                segregatedItemsListsMap.remove(entry.getKey());
                                continue;
                            }


                            logger.info(logLineHeader + method + ": the branch we'll follow: " + branch);
                            // For each branch, the DB is written first. Solr is only updated when
                            // the DB step succeeded without a timeout.
                            switch (branch) {
                                case "":
                                    // 1. not db, not solr

                                    // first we put the author in DB...
                                    if (!createNewAuthorInDB(autService, entry.getKey(), tmpAuthor, fiUtils, segregatedItemsListsMap, tmpActivityBean,
                                        gotLockWaitTimeout)) {
                                        continue;
                                    } else if (gotLockWaitTimeout[0]) {
                                        this.manageLockWaitTimeoutExceeded(entry.getKey(), segregatedItemsListsMap, tmpActivity, txtUtils);
                                        continue;
                                    }

                                    // and adding the new SOCIAL account that we have
                                    if (!StnSolrCloudManager.getUniqueInstance().addSocialAccountToAuthor(tmpAuthor, source)) {
                                        logger.error(logLineHeader + method + ": ATTENTION: we could not add the social account to the new author we"
                                            + " wanted to persist in SOLR. We won't proceed any further with the Solr part. Please, check this out. It's grave.");
                                        continue;
                                    } else {
                                        // finally we persist in SolrCloud
                                        if (StnSolrCloudManager.getUniqueInstance().sendAuthor(zooKeeperHosts, this.collectionsPrefix + tmpFive9DomainId, tmpAuthor, true) == null) {
                                            logger.error(logLineHeader + method + ": ATTENTION: we could not persist the author in the SolrCloud. This is grave. Please, check it out.");
                                        }
                                    }
                                    break;
                                case "db":
                                    // 2. yes db, not solr
                                    if (!authorAlreadyInDB(existenceResult, source, autProcessor, tmpAuthor, entry, autService, fiUtils, segregatedItemsListsMap,
                                        tmpActivityBean, gotLockWaitTimeout)) {
                                        continue;
                                    } else if (gotLockWaitTimeout[0]) {
                                        this.manageLockWaitTimeoutExceeded(entry.getKey(), segregatedItemsListsMap, tmpActivity, txtUtils);
                                        continue;
                                    }

                                    // and adding the new SOCIAL account that we have
                                    if (!StnSolrCloudManager.getUniqueInstance().addSocialAccountToAuthor(tmpAuthor, source)) {
                                        logger.error(logLineHeader + method + ": ATTENTION: we could not add the social account to the new author we"
                                            + " wanted to persist in SOLR. We won't proceed any further with the Solr part. Please, check this out. It's grave.");
                                        continue;
                                    } else {
                                        // finally we persist in SolrCloud
                                        if (StnSolrCloudManager.getUniqueInstance().sendAuthor(zooKeeperHosts, this.collectionsPrefix + tmpFive9DomainId, tmpAuthor, true) == null) {
                                            logger.error(logLineHeader + method + ": ATTENTION: we could not persist the author in the SolrCloud. This is grave. Please, check it out.");
                                        }
                                    }
                                    break;
                                case "solr":
                                    // 3. no db, yes solr

                                    autProcessor.completeWithOldSolrInfo(authorFromSolr, tmpAuthor);
                                    // ATTENTION: here we assign the ID from Solr as the new ID for this author
                                    tmpAuthor.setId(authorFromSolr.getId());
                                    tmpAuthor.AddField("id", authorFromSolr.getId());
                                    for (SocialItem itemy : entry.getValue()) {
                                        itemy.setPersonId(previousPersonId);
                                    }

                                    // create the author in the DB, as it isn't there
                                    if (!createNewAuthorInDB(autService, entry.getKey(), tmpAuthor, fiUtils, segregatedItemsListsMap, tmpActivityBean,
                                        gotLockWaitTimeout)) {
                                        continue;
                                    } else if (gotLockWaitTimeout[0]) {
                                        this.manageLockWaitTimeoutExceeded(entry.getKey(), segregatedItemsListsMap, tmpActivity, txtUtils);
                                        continue;
                                    }

                                    // we check whether the social account for this source is already in solr
                                    socialAccountInSolr = false;
                                    for (SOLRAuthorAccount solrAutAccount : authorFromSolr.getAccounts()) {
                                        // there might be more than one social account...
                                        if (solrAutAccount.getField(SOLRAuthorAccount.fieldsNames.type.name()).trim().equalsIgnoreCase(source)) {
                                            socialAccountInSolr = true;
                                        }
                                    }

                                    if (!socialAccountInSolr) {
                                        // it's not in solr, so we add it here
                                        if (!StnSolrCloudManager.getUniqueInstance().addSocialAccountToAuthor(tmpAuthor, source)) {
                                            logger.error(logLineHeader + method + ": ATTENTION: we could not add the social account to the author we"
                                                + " wanted to update in SOLR. We won't proceed any further with the Solr part. Please, check this out. It's grave.");
                                            continue;
                                        } else {
                                            // finally we persist in SolrCloud
                                            if (StnSolrCloudManager.getUniqueInstance().sendAuthor(zooKeeperHosts, this.collectionsPrefix + tmpFive9DomainId, tmpAuthor,
                                                false) == null) {
                                                logger.error(logLineHeader + method
                                                    + ": ATTENTION: we could not update the author in the SolrCloud. This is grave. Please, check it out.");
                                            }
                                        }
                                    }

                                    break;
                                case "dbsolr":
                                    // 4. yes db, yes solr

                                    if (!authorAlreadyInDB(existenceResult, source, autProcessor, tmpAuthor, entry, autService, fiUtils, segregatedItemsListsMap,
                                        tmpActivityBean, gotLockWaitTimeout)) {
                                        continue;
                                    } else if (gotLockWaitTimeout[0]) {
                                        this.manageLockWaitTimeoutExceeded(entry.getKey(), segregatedItemsListsMap, tmpActivity, txtUtils);
                                        continue;
                                    }

                                    autProcessor.completeWithOldSolrInfo(authorFromSolr, tmpAuthor);
                                    socialAccountInSolr = false;
                                    for (SOLRAuthorAccount solrAutAccount : authorFromSolr.getAccounts()) {

                                        // there might be more than one social account...
                                        if (solrAutAccount.getField(SOLRAuthorAccount.fieldsNames.type.name()).trim().equalsIgnoreCase(source)) {
                                            socialAccountInSolr = true;
                                        }
                                    }

                                    if (!socialAccountInSolr) {
                                        // it's not in solr, so we add it here
                                        if (!StnSolrCloudManager.getUniqueInstance().addSocialAccountToAuthor(tmpAuthor, source)) {
                                            logger.error(logLineHeader + method + ": ATTENTION: we could not add the social account to the author we"
                                                + " wanted to update in SOLR. We won't proceed any further with the Solr part. Please, check this out. It's grave.");
                                            continue;
                                        } else {
                                            // finally we persist in SolrCloud
                                            if (StnSolrCloudManager.getUniqueInstance().sendAuthor(zooKeeperHosts, this.collectionsPrefix + tmpFive9DomainId, tmpAuthor,
                                                false) == null) {
                                                logger.error(logLineHeader + method
                                                    + ": ATTENTION: we could not update the author in the SolrCloud. This is grave. Please, check it out.");
                                            }
                                        }
                                    }

                                    break;
                                default:
                                    logger.fatal(logLineHeader + method
                                        + ": we cannot identify that branch, therefore we cannot process the author. We'll drop its corresponding list of SocialItems.");
                                    fiUtils.writeFile("../logs/", "failedSocialItems_authorBranch_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                                        jsonManager.toJson(tmpActivityBean));
                                    segregatedItemsListsMap.remove(entry.getKey());
                                    continue;
                            }
                        }
                    }
                }

                // we finished with all the authors, so now we send the SocialItems to the DB...
                iService = new ItemsService();

                // Items are saved only after all authors are handled. Tenants removed above are no
                // longer in the map, so their items are never saved.
                for (Map.Entry<String, ArrayList<SocialItem>> entry : segregatedItemsListsMap.entrySet()) {
                    // A failed save is logged to a file, and that tenant gets no notification.
                    // Other tenants still proceed.
                    if (!iService.saveItemsList(Long.valueOf(entry.getKey()), entry.getValue())) {
                        logger.error(logLineHeader + method + ": we could not persist the data of this batch of SocialItems.");
                        fiUtils.writeFile("../logs/", "failedSocialItems_itemsPersistence_" + this.customTaskName + "_" + System.currentTimeMillis() + ".log",
                            jsonManager.toJson(tmpActivityBean));
                        continue;
                    }

                    // if we are in ADP, we have to notify the AgentConsole...
                    if (messagesDriver != null) {

                        // ***************************************   IMPORTANT  ***************************************
                        // We notify!!!
                        logger.info(logLineHeader + method + ": we're in a ADP environment => Notifying the AgentConsole through the AMQP broker located in: " + favPubBox);

                        // A notification is sent only after the tenant's items were saved.
                        rabbitService.notifyItemsPresence(entry.getKey(), entry.getValue(), sitemProcessor, jsonManager, fiUtils, messagesDriver);
                        // *******************************************************************************************

                    } else {
                        logger.info(logLineHeader + method
                            + ": we're in a Standalone environment (check out the properties file if you disagree). No AMQP notifications. ");
                    }

                }
            } catch (Exception e) {
                // This catch-all keeps the loop alive after any unexpected error in one activity.
                LoggingUtils.logError(e, logger, className, method, "in the " + this.logLineHeader + method + " main loop", "", true);
                // We can continue with the next activity.

            }
        }
    }


    @Override
    public void run() {
        this.logger.debug(this.logLineHeader + "run: entering the run() method.");
        work();
    }

    @Override
    public Object call() {
        // This task runs through run(). call() does no work and always returns null.
        this.logger.info(this.logLineHeader + "call: NOT IMPLEMENTED this time. You shouldn't see this message.");
        return null;
    }


}
