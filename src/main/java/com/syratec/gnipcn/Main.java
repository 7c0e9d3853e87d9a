/*
 * Runs a streaming connector. It loads configuration into the shared data cache, starts the tenant
 * access manager and caches database data. It then hands one bounded queue both to the Hosebird
 * line processor, which writes stream lines into it, and to the messages queue singleton, and
 * starts the worker tasks, a backup notifier for failed notifications and a fixed-rate refresh of
 * the data cache. After that it loops: it builds a client for the configured API version, connects
 * it when this instance has tenants, and watches it until it ends. On each pass it either rebuilds
 * the client or, once shutdown is flagged, drains and stops everything in order. The static
 * timestamp of the last healthy poll decides how many minutes of backfill a reconnection asks for.
 */
package com.syratec.gnipcn;

import com.syratec.gnipcn.buffering.SingletonFailedNotificationsQueue;
import com.syratec.gnipcn.buffering.SingletonMessagesQueue;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.exceptions.SingletonObjectException;
import com.syratec.gnipcn.threading.custom.ThreadableBackUpNotifier;
import com.syratec.gnipcn.threading.custom.ThreadableWorker;
import com.syratec.gnipcn.threading.demiurges.SingletonThreadsDemiurge;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.TenantAccessManager;
import com.twitter.hbc.ClientBuilder;
import com.twitter.hbc.core.Client;
import com.twitter.hbc.core.endpoint.RealTimeEnterpriseStreamingEndpoint;
import com.twitter.hbc.core.endpoint.RealTimeEnterpriseStreamingEndpoint_v2;
import com.twitter.hbc.core.processor.LineStringProcessor;
import com.twitter.hbc.httpclient.auth.BasicAuth;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class Main
{
    private static final Logger logger = Logger.getLogger(Main.class);
    private static final String className = Main.class.getSimpleName();
    /**
     * Prefix for every log line written from main.
     */
    private static String logLineHeader = className + "#main: ";

    /*
     * Client name and stream coordinates (account, label, product) used to build the endpoint
     */
    private static String TwPwrTrckClientName = "Twitter-PowerTrack-Client";
    /**
     * Stream coordinates; account, label and productV2 are read from the cache once at startup, so
     * later cache refreshes do not change them.
     */
    private static String account = null;
    private static String label = null;
    private static String productV2 = null;
    /**
     * Fixed product name, used only when the API version is "1".
     */
    private static String productV1 = "track";

    /**
     * Upper bound on stream lines held in the shared queue between the processor and the workers.
     */
    private static int messagesQueueCapacity = 200000;
    /**
     * Passed to every client built, as the Hosebird reconnection retry count.
     */
    private static int hosebirdRetries = 20000;
    /**
     * Longest time, in milliseconds (10 minutes), that shutdown waits for the messages queue to
     * empty before cancelling the workers.
     */
    private static long queueEmptyingWaitTime = 600000;
    private static String workerTaskIdPrefix = "WorkerTask-";
    private static String backUpNotifierTask = "backUpNotifierTask";

    /**
     * Time of the last poll that saw the client still running; -1 means no such poll has happened
     * yet, and then a v2 reconnect asks for no backfill.
     */
    private static long lastSuccessfulCheck = -1;
    /**
     * Minutes of backfill derived from lastSuccessfulCheck on a v2 reconnect, capped at 5.
     */
    private static int backfillInWholeMins = -1;


    public static void main(String args[])
    {
        logger.info(logLineHeader + "STARTING THE GNIP CONNECTOR =========================================================");

        // These are reassigned on every pass of the connection loop so that each reconnection gets
        // a fresh client, endpoint and credentials.
        Client TwPwrTrckStreamClient = null;
        RealTimeEnterpriseStreamingEndpoint_v2 endpointV2 = null;
        RealTimeEnterpriseStreamingEndpoint endpointV1 = null;
        BasicAuth auth = null;

        // load config properties and any other externalizable data needed or important to have reused
        SingletonDataCache.getUniqueInstance().loadProperties();
        logger.info(logLineHeader + "_ DataCache: configuration properties initialized.");

        // Only valid after loadProperties above; before that the cache has no configuration to
        // return.
        account = SingletonDataCache.getUniqueInstance().getAccount();
        productV2 = SingletonDataCache.getUniqueInstance().getProduct();
        label = SingletonDataCache.getUniqueInstance().getLabel();

        // RE code
        TenantAccessManager.getInstance().setLocation(SingletonDataCache.getUniqueInstance().getLocation());
        // Points the tenant access manager at the configuration databases, master and backup,
        // before it is started.
        TenantAccessManager.getInstance().setConfigDataSourceInformation(
            SingletonDataCache.getUniqueInstance().getConfigMasterDbURI(),
            SingletonDataCache.getUniqueInstance().getConfigBackupDbURI(),
            SingletonDataCache.getUniqueInstance().getConfigDbsUsername(),
            SingletonDataCache.getUniqueInstance().getConfigDbspassword()
        );
        // Marked daemon before start.
        TenantAccessManager.getInstance().setDaemon(true);
        TenantAccessManager.getInstance().start();
        try
        {
            // Fixed 15-second pause so the tenant access manager can set up its connection pool
            // before loadDbData reads from the database; an interruption is only printed and
            // startup goes on.
            Thread.sleep(15000);
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
        }
        logger.info(logLineHeader + "_ TenantAccessManager: embedded (external) connections pool initialized.");


        // load the data needed or important to have reused; needed from the DataCache
        SingletonDataCache.getUniqueInstance().loadDbData(true);
        logger.info(logLineHeader + "_ DataCache: database data cached.");


        // create an instance of a MessagesQueue  to be filled by the Hosebird's Processor
        // and injected to the core of the MessagesQueue stuff as its LinkedBlockingQueue instance
        LinkedBlockingQueue<String> TwPwrTrckStreamQueue = new LinkedBlockingQueue<String>(messagesQueueCapacity);
        // The same queue object is given to the processor below, so lines written by the stream
        // reach whatever reads through SingletonMessagesQueue.
        SingletonMessagesQueue.getUniqueInstance().setLinkedBlockingQueue(TwPwrTrckStreamQueue);
        logger.info(logLineHeader + "_ MessagesQueue: initialized, injected.");

        // TODO: think about a cleaning or re-building method in SingletonFailedNotificationsQueue, whatsoever
        SingletonFailedNotificationsQueue.getUniqueInstance();
        logger.info(logLineHeader + "_ FailedNotificationsQueue: ready.");


        // in every initialization of the Processor the user should supply a queue to store the events read from the socket
        LineStringProcessor processor = new LineStringProcessor(TwPwrTrckStreamQueue);
        logger.info(logLineHeader + "_ Hosebird's LineProcessor: initialized, linked.");


        // working out the threads demiurge to declare the threads you want to spawn startup and declare its pools
        try
        {
            // Both executors must be (re)started before any task is submitted; if either fails the
            // process exits with status 1.
            SingletonThreadsDemiurge.getUniqueInstance().occasionalTasksThreadsExecutorReStart();
            SingletonThreadsDemiurge.getUniqueInstance().periodicTasksThreadsExecutorReStart();
        }
        catch (SingletonObjectException objectException)
        {
            LoggingUtils.logFatal(objectException, logger, className, "main", "while trying to start the threads executors", "we cannot go ahead. We'll exit now", true);
            System.exit(1);
        }
        logger.info(logLineHeader + "_ Central Threads Manager: initialized. Executors ready. Pools available.");

        // spawn the worker threads
        for (int i=0 ; i < SingletonDataCache.getUniqueInstance().getInitialNumberWorkerTasks() ; i++)
            SingletonThreadsDemiurge.getUniqueInstance().executeTask(workerTaskIdPrefix + i, new ThreadableWorker(workerTaskIdPrefix + i));
        // Workers were launched with ids "WorkerTask-0" up to the configured count minus one;
        // shutdown cancels them by rebuilding the same ids from the same count.
        logger.info(logLineHeader + "_ Central Threads Manager: worker tasks launched.");


        // spawn a low profile threaded background support task to keep any failed notification among the data to be resent
        SingletonThreadsDemiurge.getUniqueInstance().executeTask(backUpNotifierTask, new ThreadableBackUpNotifier());
        logger.info(logLineHeader + "_ Central Threads Manager: backup task for failed notifications, launched.");


        // schedule a low profile runnable to refresh the data cache periodically
        SingletonThreadsDemiurge.getUniqueInstance().scheduleAtFixedRate("DBCachedDataRefresher",
            SingletonDataCache.getUniqueInstance(),
            SingletonDataCache.getUniqueInstance().getDBDataUpdaterTaskInitialDelay(),
            SingletonDataCache.getUniqueInstance().getDBDataUpdaterTaskExecutionLapse()
        );
        logger.info(logLineHeader + "_ Central Threads Manager: db cached data refresher task, scheduled.");


        // Each pass builds credentials, an endpoint and a client from the current cache values;
        // the loop ends only when the cache reports shutdown.
        while (! SingletonDataCache.getUniqueInstance().isShutdown())
        {
            try
            {
                /*
                 * Declare the host you want to connect to, the endpoint, and authentication (basic auth or oauth)
                 */
                auth = new BasicAuth(SingletonDataCache.getUniqueInstance().getUserName(), SingletonDataCache.getUniqueInstance().getPassword());
                // Credentials are re-read on every pass, so changed cache values apply at the next
                // reconnection.
                logger.info(logLineHeader + "_ Authentication: ready.");

//TODO: Configure from the RE master db
                // see this mouthful syntax to do the GNIP-recommended 'catch-up on lost connection' thing
                if (SingletonDataCache.getUniqueInstance().getApiVersion().equals("1"))
                {
                    // Version "1" uses the fixed product, the older host and no backfill; any
                    // other version value takes the v2 branch.
                    endpointV1 = new RealTimeEnterpriseStreamingEndpoint(account, productV1, label);

                    TwPwrTrckStreamClient = new ClientBuilder()
                        .name(TwPwrTrckClientName)
                        .hosts("https://stream.gnip.com")
                        .endpoint(endpointV1)
                        .authentication(auth)
                        .gzipEnabled(true)
                        .retries(hosebirdRetries)
                        .processor(processor)
                        .build();
                }
                else
                {
                    // No healthy poll recorded yet, so the v2 endpoint is built without backfill.
                    if (lastSuccessfulCheck == -1)
                    {
                        endpointV2 = new RealTimeEnterpriseStreamingEndpoint_v2(account, productV2, label);
                    }
                    else
                    {
                        // Whole minutes since the last healthy poll; for example, 210000 ms gives
                        // 3, and 40000 ms gives 0, which takes the no-backfill endpoint.
                        backfillInWholeMins = (int) ((System.currentTimeMillis() - lastSuccessfulCheck) / 60000);
                        if (backfillInWholeMins == 0)
                            endpointV2 = new RealTimeEnterpriseStreamingEndpoint_v2(account, productV2, label);
                        else
                        {
                            // Caps the backfill request at 5 minutes, so a 12-minute gap still
                            // asks for 5.
                            if (backfillInWholeMins > 5) backfillInWholeMins = 5;
                            endpointV2 = new RealTimeEnterpriseStreamingEndpoint_v2(account, productV2, label, backfillInWholeMins);
                        }

                    }

                    // The v2 client differs from the v1 one only in host and endpoint; both share
                    // the one processor and queue.
                    TwPwrTrckStreamClient = new ClientBuilder()
                        .name(TwPwrTrckClientName)
                        .hosts("https://gnip-stream.twitter.com")
                        .endpoint(endpointV2)
                        .authentication(auth)
                        .gzipEnabled(true)
                        .retries(hosebirdRetries)
                        .processor(processor)
                        .build();
                }
                logger.info(logLineHeader + "_ Enterprise Streaming Endpoint: ready.");


                // establish a connection
                logger.info(logLineHeader + "_ Hosebird Client for the Twitter PowerTrack Stream: initialized but not connected yet.");
                // Without tenants the client is built but never connected, so the watch loop below
                // exits at once and the client is stopped and dropped.
                if (SingletonDataCache.getUniqueInstance().shouldConnectToGnip())
                {
                    TwPwrTrckStreamClient.connect();
                    logger.info(logLineHeader + "_ Hosebird client for the Twitter PowerTrack Stream: connected.");
                }
                else
                    logger.info(logLineHeader + "_ THIS INSTANCE MUST NOT CONNECT YET: no tenants configured to be processed by this instance. ");


                // Polls every 5 seconds, stopping when the client finishes, shutdown is flagged or
                // this instance should no longer connect; each poll records the time used for
                // later backfill.
                while (! TwPwrTrckStreamClient.isDone() && ! SingletonDataCache.getUniqueInstance().isShutdown() && SingletonDataCache.getUniqueInstance().shouldConnectToGnip())
                {
                    lastSuccessfulCheck = System.currentTimeMillis();
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Shutdown order: stop the client so no new lines arrive, wait for the queue to
                // drain, cancel the workers and then the backup notifier, shut down both
                // executors, and interrupt the tenant access manager last.
                if (SingletonDataCache.getUniqueInstance().isShutdown())
                {
                    try
                    {
                        logger.info(logLineHeader + "ATTENTION: proceeding to the shutdown of the app ...");
                        logger.info(logLineHeader + "_ Hosebird client: stopping ... ");
                        try
                        {
                            TwPwrTrckStreamClient.stop();
                        }
                        catch (Exception stopException)
                        {
                            LoggingUtils.logError(stopException, logger, className, "main", "while stopping the Hosebird client", null, true);
                        }
                        logger.info(logLineHeader + "_ Hosebird client:stopped. The ingestion should have ended. "
                            + "Working out the remaining buffered activities (" + SingletonMessagesQueue.getUniqueInstance().size() + ") .");

                        // Deadline for draining the queue: the configured wait plus 100 ms.
                        long timeToStop = System.currentTimeMillis() + queueEmptyingWaitTime + 100;
                        // Stops waiting as soon as the queue is empty or the deadline passes,
                        // checking every 5 seconds.
                        while ((System.currentTimeMillis() < timeToStop) && (SingletonMessagesQueue.getUniqueInstance().size() > 0))
                        {
                            try {Thread.sleep(5000);} catch (Exception e) {e.printStackTrace();}
                        }


                        logger.info(logLineHeader + "_ Worker Tasks: stopping ...");
                        // Rebuilds the worker ids from the prefix and the cached count, so this
                        // count must match the one used at launch for every worker to be
                        // cancelled.
                        for (int j=0 ; j < SingletonDataCache.getUniqueInstance().getInitialNumberWorkerTasks() ; j++)
                        {
                            try
                            {
                                SingletonThreadsDemiurge.getUniqueInstance().cancelTask(workerTaskIdPrefix + j);
                            }
                            catch (Exception e)
                            {
                                LoggingUtils.logError(e, logger, className, "main", "while ordering the task " + workerTaskIdPrefix + j + " to stop", null, true);
                            }
                        }

                        logger.info(logLineHeader + "_ BackUp Notifier Task: stopping ...");
                        try
                        {
                            SingletonThreadsDemiurge.getUniqueInstance().cancelTask(backUpNotifierTask);
                        }
                        catch (Exception e)
                        {
                            LoggingUtils.logError(e, logger, className, "main", "while ordering the task " + backUpNotifierTask + " to stop", null, true);
                        }

                        // Gives the cancelled tasks 10 seconds to wind down before their executor
                        // is shut down.
                        try {Thread.sleep(10000);} catch (Exception e) {e.printStackTrace();}
                        SingletonThreadsDemiurge.getUniqueInstance().occasionalTasksThreadsExecutorShutdown();
                        logger.info(logLineHeader + "_ Worker Tasks: stopped. "
                            + "_ BackUp Notifier Task: stopped. "
                            + "Executor stopped.");
                        // Whatever is still queued at this point is reported, not processed.
                        logger.info(logLineHeader + " - Activities that could not be removed from the queue"
                            + " before the shutdown: " + SingletonMessagesQueue.getUniqueInstance().size());
                        logger.info(logLineHeader + " - Failed enqueued notifications that could not be "
                            + "worked out before the shutdown: " + SingletonFailedNotificationsQueue.getUniqueInstance().size());



                        // Periodic tasks, including the cache refresher, are stopped only after
                        // the workers are gone.
                        SingletonThreadsDemiurge.getUniqueInstance().periodicTasksThreadsExecutorShutdown();
                        logger.info(logLineHeader + "_ Periodic Tasks: stopped. Executor stopped. ");

                        // last but not least, ordering to interrupt the TenantAccessManager's looping thread
                        try
                        {
                            // Interrupted last because the steps above may still use its
                            // connections.
                            TenantAccessManager.getInstance().interrupt();
                        }
                        catch (Exception e)
                        {
                            LoggingUtils.logError(e, logger, className, "main", "while ordering the thread running the JDBC Connection Pool to interrupt().", null, true);
                        }
                        logger.info(logLineHeader + "_ JDBC Connection Pool: thread stopped. ");
                        // Goes back to the loop test, which now sees the shutdown flag and leaves
                        // the loop.
                        continue;
                    }
                    catch (Exception e)
                    {
                        LoggingUtils.logError(e, logger, className, "main", "when proceeding to a controlled shutdown of the Connector",
                            "since all the other threads are daemons (including to our best knowledge, Hosebird's), " +
                                "the app should exit anyway but, just in case, check the Java process to ensure it has " +
                                "died. Check this log to see whether or not we had worked out all the items before " +
                                "the exception was launched", true);
                        // Even after a failed shutdown step the flag is still set, so the loop
                        // ends and the process exits.
                        continue;
                    }
                }
                else if(TwPwrTrckStreamClient != null)
                {
                    // this moments happens when the app is IDLE and the config details needed to be reloaded, hence, a new client (stream) needed to be created
                    logger.info(logLineHeader + "_ Hosebird client: stopping ... ");
                    try
                    {
                        // A stop failure here is logged and ignored, since a new client is built
                        // on the next pass.
                        TwPwrTrckStreamClient.stop();
                    }
                    catch (Exception stopException)
                    {
                        LoggingUtils.logError(stopException, logger, className, "main", "while stopping the Hosebird client", null, false);
                    }
                    logger.info(logLineHeader + "_ Hosebird client:stopped. The ingestion should have ended. "
                        + "Working out the remaining buffered activities (" + SingletonMessagesQueue.getUniqueInstance().size() + ") .");
                    // Dropped so the next pass starts from a newly built client.
                    TwPwrTrckStreamClient = null;
                }

                // anyway clean the stuff needed by the stream
                endpointV1 = null;
                // Cleared on both the reconnect path and the idle path, so every pass rebuilds
                // them from scratch.
                endpointV2 = null;
                auth = null;

                // the app supports being IDLE if no tenants are assigned to it
                logger.warn((logLineHeader + "ATTENTION: either 1) this service instance is IDLE until some tenant is configured" +
                    " to be processed for it (the most likely scenario) or 2) there was an unexpected problem " +
                    "with the ingestion at GNIP's side. Check the log."));

                // Waits 15 seconds before rebuilding and reconnecting, which sets how often an
                // idle instance rechecks for tenants.
                try { Thread.sleep(15000); } catch (InterruptedException e) { e.printStackTrace(); }

            }
            catch (Exception fatalException)
            {
                // Any unexpected failure in a pass is logged and the loop carries on, so the
                // connector keeps trying until shutdown is flagged.
                LoggingUtils.logFatal(fatalException, logger, className, "main", "in the main thread", "it reached this thread, what " +
                    "should not happen ever. Please, check it out.", true);
                // The same pause, so a failure that recurs on every pass does not spin the loop.
                try { Thread.sleep(15000); } catch (InterruptedException e) { e.printStackTrace(); }
            }

        }

        // Reached only once the cache reports shutdown.
        logger.info(logLineHeader + "BYE!");
        // Exits explicitly with status 0 so the process ends even if some thread is still running.
        System.exit(0);
    }

}
