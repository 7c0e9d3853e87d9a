/*
 * Keeps the RabbitMQ connections used for publishing and consuming, and the repository of live
 * subscriptions, and rebuilds those subscriptions when consume connections appear or die. The
 * constructor first builds one ConnectionFactory per configured box and then opens one connection
 * per box. Each connection is stored under an id made of host address and port, and the
 * ConnectionsTracker is told when a connection becomes available or, in the shutdown handlers,
 * dead. Consumers are kept by their client-owned tag. Re-subscribing removes a consumer, reads its
 * queue, exchange, creation method and results queue, and restarts the push through a driver
 * chosen by the creation method. Removal and re-subscription run under generalReSubscriptionLock,
 * and re-subscription also runs under the tracker's consumeConnsModificationLock, always taken
 * second.
 */
package org.braretro.kernel;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.exceptions.CriticalObjectException;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.BoxBean;
import org.braretro.pojos.MessageBean;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

/**
 * Manages the underlying RabbitMQ resources (connections and consumers) used by the Message Bus Driver.
 * 
 */
public final class ResourcesManager {

    /**
     * Shared by every instance. Each log line starts with logHeader followed by the current method
     * name, as in ' MESSAGING MANAGEMENT LIBRARY: ResourcesManager#openPublishConnection: ...'.
     */
    private static Logger logger = Logger.getLogger(ResourcesManager.class);
    private static String className = ResourcesManager.class.getSimpleName();
    private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";

    /**
     * Heartbeat interval in seconds requested from the broker. initConnsFactories copies it into
     * every publish and every consume ConnectionFactory, so a change here affects both kinds of
     * connection.
     */
    private int requestedHeartbeat = 20;

    /**
     * Handed to every driver built in doReSubscribe. It is told when connections become available
     * or dead, and it supplies consumeConnsModificationLock, which is held across every
     * re-subscription.
     */
    private ConnectionsTracker connsTracker = null;
    private PropertiesCache propertiesCache = null;

    /**
     * Keyed by box code from the properties cache. Filled once by initConnsFactories in the
     * constructor and only read afterwards by the open methods. A box code that is not a key makes
     * those methods fail with a NullPointerException.
     */
    private HashMap<String, ConnectionFactory> publishConnsFactoriesMap = null;
    private HashMap<String, ConnectionFactory> consumeConnsFactoriesMap = null;
    private ConcurrentHashMap<String, Connection> realTimePublishContainer = null;
    private ConcurrentHashMap<String, Connection> realTimeConsumeContainer = null;

    //Re-subscription and removal of consumers are done under the protection of 'generalReSubscriptionLock', so that
    //no two threads try to re-subscribe or cancel the same subscriptions at the same time.
    private ConcurrentHashMap<String, DefaultConsumer> realTimeConsumersRepository = null;
    /**
     * Always taken before connsTracker.consumeConnsModificationLock. Code that takes both must
     * keep that order to stay consistent with reSubscribe and reSubscribeAll.
     */
    private final Object generalReSubscriptionLock = new Object();

    /*********************************************************************************
     * SUBSCRIPTION MANAGEMENT
     *********************************************************************************/
    DefaultConsumer putConsumerAndChannelInRepository(DefaultConsumer consumer) {
        // Stores the consumer under its client-owned tag only if that tag is free. Returns null
        // when the consumer was stored; otherwise returns the consumer already held under the tag,
        // and the argument is not stored. The cast means the argument must be a CustomConsumer. A
        // null tag makes ConcurrentHashMap throw a NullPointerException.
        return realTimeConsumersRepository.putIfAbsent((((CustomConsumer) consumer).getClientOwnedConsumerTag()), consumer);
    }

    DefaultConsumer getConsumerAndChannelFromRepository(String clientOwnedConsumerTag) {
        // A null or blank tag returns null without touching the map, because
        // ConcurrentHashMap.get(null) throws. Only the blank test uses the trimmed value; a
        // non-blank tag is looked up exactly as given, surrounding spaces included.
        if ((clientOwnedConsumerTag == null) || (clientOwnedConsumerTag.trim().isEmpty())) {
            return null;
        } else {
            return realTimeConsumersRepository.get(clientOwnedConsumerTag);
        }
    }

    void removeAndCancelConsumerAndChannel(String clientOwnedConsumerTag) {
        // Takes only generalReSubscriptionLock, so a removal cannot interleave with a
        // re-subscription of the same tag. An unknown tag removes and cancels nothing.
        synchronized (generalReSubscriptionLock) {
            doRemoveAndCancel(clientOwnedConsumerTag);
        }
    }

    void reSubscribe(String clientOwnedConsumerTag) throws MessageBusDriverException, CriticalObjectException {
        synchronized (generalReSubscriptionLock) {
            // Locks are taken in the same order as in reSubscribeAll, so consume connections
            // cannot change while the consumer is rebuilt. cancelToo is false here, so the old
            // consumer is only dropped from the repository and nothing is sent to the server for
            // it.
            synchronized (connsTracker.consumeConnsModificationLock) {
                doReSubscribe(clientOwnedConsumerTag, false);
            }
        }
    }

    /**
     * cancelThemToo picks doRemoveAndCancel, which cancels each old consumer on the server, over
     * doRemove, which only drops it from the repository. manageConsumeConnectionShutdown passes
     * false because it has just aborted the connection those consumers used.
     */
    void reSubscribeAll(boolean cancelThemToo) throws MessageBusDriverException, CriticalObjectException {
        CustomConsumer tmpConsumer = null;
        
        
            logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": about to the resubscribe them all. cancelThemToo? "
                + cancelThemToo);
        

        synchronized (generalReSubscriptionLock) {
            
            
                logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() 
                    + ": inside the sync block controlled by 'generalReSubscriptionLock'. ");
            

            synchronized (connsTracker.consumeConnsModificationLock) {

                //The whole loop runs under 'consumeConnsModificationLock', so the consume connections don't change between
                //two iterations.
                for (Map.Entry<String, DefaultConsumer> entry : new HashMap<>(realTimeConsumersRepository).entrySet()) {
                    // The cast assumes that every value in the repository is a CustomConsumer.
                    // Any other consumer type stored here fails with a ClassCastException and
                    // stops the whole loop.
                    tmpConsumer = (CustomConsumer) entry.getValue();
                    
                    
                        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": we retrieved the consumer with key '"
                            + entry.getKey() + "':" + tmpConsumer);
                    

                    // The loop iterates over a HashMap copy taken before it starts, because
                    // doReSubscribe removes entries from the live repository during the loop. The
                    // copy fixes the set of tags to those present at the start. If doReSubscribe
                    // throws for one tag, the loop stops, and the consumers later in the copy stay
                    // in the repository without being re-subscribed.
                    doReSubscribe(tmpConsumer.getClientOwnedConsumerTag(), cancelThemToo);

                }

            }
            
            
                logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() 
                    + ": we surpassed the loop that works through the real-time consumers repository.");
            

            tmpConsumer = null;
        }
    }

    /**
     * Forces the consumer's channel closed. clientOwnedConsumerTag is used only in the log
     * messages. Every failure is logged and swallowed, so callers carry on.
     */
    private void abortChannel(DefaultConsumer consumer, String clientOwnedConsumerTag) {
        try {
            // A consumer without a channel ends in the NullPointerException branch. The log treats
            // this as a subscription that was faked and never had a real channel.
            consumer.getChannel().abort();
        } catch (IOException e) {
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a IOException when we tried to abort() the channel. "
                + "The exception message was: " + e.getMessage());
        } catch (NullPointerException npe) {
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                + ": ATTENTION: we're probably subscribing for the first time a subscription that was FAKED because"
                + " there weren't consume connections available when the user app tried to subcribe. Its client-owned consumer "
                + "tag, marked with the word 'TEMPORARY' is: " + clientOwnedConsumerTag);
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": if the tag doesn't include the 'TEMPORARY' word we have "
                + "something different going on. The" + "exception message was: " + npe.getMessage());
        } catch (Exception e) {
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + e.getClass().getSimpleName()
                + " when we tried to abort() the channel. " + "The exception message was: " + e.getMessage());
        }
    }

    /*
     * Cancels the consumer on its channel; if the cancel fails with an IOException, the channel is aborted.
     */
    private void doCancel(DefaultConsumer consumer) {

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": entering cancelConsumer... ");

        // A null consumer goes straight to the exit trace. The cancel uses the server-side tag
        // from getConsumerTag(), not the client-owned tag the repository is keyed by. Unlike
        // doRemoveAndCancel, this method leaves the repository unchanged.
        if (consumer != null) {
            try {
                consumer.getChannel().basicCancel(consumer.getConsumerTag());
            } catch (IOException e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": there was a IOException when we tried to cancel the channel associated with" + " the consumer.");
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the exception message was: " + e.getMessage());

                // In case of a IOException we still need to abort() the channel. We want to free those resources.
                try {
                    consumer.getChannel().abort();
                } catch (Exception abortException) {
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a "
                        + abortException.getClass().getSimpleName() + " when we tried to abort() the channel. "
                        + "The exception message was: " + abortException.getMessage());
                }

            } catch (NullPointerException npe) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": there was a NullPointerException when we tried to cancel the channel. Was it null? "
                    + consumer.getChannel() + " .The exception message was: " + npe.getMessage());
            } catch (Exception exception) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + exception.getClass().getSimpleName()
                    + " when we tried to cancel the channel. The message " + "was: " + exception.getMessage());
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the stacktrace is: ");
                exception.printStackTrace();
            }
        }

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": leaving cancelConsumer... ");
    }

    /*
     * Removes the consumer from the repository and cancels it on the server, aborting its channel if the cancel fails.
     * Returns the removed consumer, or null if there was none.
     */
    private DefaultConsumer doRemoveAndCancel(String clientOwnedConsumerTag) {
        DefaultConsumer tmpConsumer = null;
        try {
            // Removing first means the consumer leaves the repository even when the server-side
            // cancel below fails. ConcurrentHashMap.remove throws NullPointerException for a null
            // tag; that case is logged and leaves tmpConsumer null.
            tmpConsumer = realTimeConsumersRepository.remove(clientOwnedConsumerTag);
        } catch (NullPointerException npe) {
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                + ": there was a NullPointerException when we tried to retrieve the Consumer associated with"
                + " this client-owned consumer tag: '" + clientOwnedConsumerTag + "' Usually, this should not happen. ");
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the exception message was: " + npe.getMessage());
        }

        if (tmpConsumer != null) {
            try {
                // Cancels by the server-side tag. An IOException, for example for a tag the broker
                // no longer knows, falls through to abortChannel so the channel is freed anyway. A
                // NullPointerException, such as a consumer without a channel, is only logged.
                tmpConsumer.getChannel().basicCancel(tmpConsumer.getConsumerTag());
            } catch (IOException e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": there was a IOException when we tried to cancel the channel associated with"
                    + " the consumer with this client-owned consumer tag: '" + clientOwnedConsumerTag
                    + "' ,and this server side consumer tag: '" + tmpConsumer.getConsumerTag()
                    + "' . It could be either a unexpected error or that the server side consumer tag is unknown. ");
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the exception message was: " + e.getMessage());

                //In case of a IOException we still need to abort() the channel. We want to free those resources.
                abortChannel(tmpConsumer, clientOwnedConsumerTag);

            } catch (NullPointerException npe) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": ATTENTION: we're probably subscribing for the first time a subscription that was FAKED because"
                    + " there weren't consume connections available when the user app tried to subcribe. Its client-owned consumer "
                    + "tag, marked with the word 'TEMPORARY' is: " + clientOwnedConsumerTag);
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": if the tag doesn't include the 'TEMPORARY' word we have a subscription that was FAKED because "
                    + "it's previous try of re-starting the push failed. The exception message is probably null: " + npe.getMessage());
            } catch (Exception e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + e.getClass().getSimpleName()
                    + " when we tried to cancel the channel. The message " + "was: " + e.getMessage());
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the stacktrace is: ");
                e.printStackTrace();
            }
        }

        // The removed consumer is returned even when cancelling failed, so doReSubscribe can still
        // read its queue, exchange, creation method and results queue from it.
        return tmpConsumer;
    }

    /*
     * For cases in which the previous Connection was broken, so we shouldn't try to excecute operations on the server.
     */
    private DefaultConsumer doRemove(String clientOwnedConsumerTag) {
        DefaultConsumer tmpConsumer = null;
        try {
            // Same removal as doRemoveAndCancel, but with no server call. Returns null for an
            // unknown tag or a null tag.
            tmpConsumer = realTimeConsumersRepository.remove(clientOwnedConsumerTag);
        } catch (NullPointerException e) {
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                + ": there was a NullPointerException when we tried to retrieve the Consumer associated with"
                + " this client-owned consumer tag: '" + clientOwnedConsumerTag + "' Usually, this should not happen. ");
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the exception message was: " + e.getMessage());
        }

        return tmpConsumer;
    }

    private void logReSubscribe(String code) {
        // Writes a six-line INFO banner around the creation-method string, so each re-subscription
        // stands out in the log.
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ******************************************** ");
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ATTENTION: WE'RE RESUBSCRIBING... ");
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": KIND OF SUBSCRIPTION: " + code);
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ******************************************** ");
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
    }

    /**
     * Callers hold generalReSubscriptionLock and then consumeConnsModificationLock, as reSubscribe
     * and reSubscribeAll do; this method takes no lock itself.
     */
    private void doReSubscribe(String clientOwnedConsumerTag, boolean cancelToo) throws MessageBusDriverException, CriticalObjectException {

        
         logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": entering 'doReSubscribe'...");
       

        CustomConsumer tmpConsumer = null;

        String exchangeName = null;
        String queueName = null;
        String creationMethod = null;
        LinkedBlockingQueue<MessageBean> resultsQueue = null;

        // The consumer leaves the repository here, before any validation, whichever branch runs. A
        // null result means the tag was never stored or was already removed.
        if (cancelToo) {
            tmpConsumer = (CustomConsumer) doRemoveAndCancel(clientOwnedConsumerTag);
        } else {
            tmpConsumer = (CustomConsumer) doRemove(clientOwnedConsumerTag);
        }

        if (tmpConsumer != null) {

            //From this point onwards the consumer is no longer in the repository; if we don't reach the driver's
            //'reStartPush' method, the subscription is lost unless it is faked back below.
            try {
                queueName = tmpConsumer.getQueueName();
                exchangeName = tmpConsumer.getExchangeName();
                creationMethod = tmpConsumer.getCreationMethod();
                resultsQueue = tmpConsumer.getResultsQueue();

                // Broadcast subscriptions need exchangeName and round-robin ones need queueName,
                // so only the case where both are null or blank is rejected. This
                // CriticalObjectException and the two below are not caught by the inner catch, so
                // they leave the method after the finally block without the subscription being
                // faked back.
                if ((exchangeName == null || exchangeName.trim().isEmpty()) && (queueName == null || queueName.trim().isEmpty())) {
                    throw COExceptionAccessor.getDefault().CriticalObjectExceptionFacade(
                        "The 'exchangeName' and 'queueName' obtained from the old Consumer are null or empty. " + "We cannot re-subscribe. "
                            + "Please, check this error out.", className, StackTraceInfo.getCurrentMethodName());
                }

                if (creationMethod == null || creationMethod.trim().isEmpty()) {
                    throw COExceptionAccessor.getDefault().CriticalObjectExceptionFacade(
                        "The 'creationMethod' obtained from the old Consumer is null or empty. " + "We cannot re-subscribe. "
                            + "Please, check this error out.", className, StackTraceInfo.getCurrentMethodName());

                }

                if (resultsQueue == null) {
                    throw COExceptionAccessor.getDefault().CriticalObjectExceptionFacade(
                        "The results queue grabbed from the old Consumer is null. That should not happen. " + "We cannot resubscribe. "
                            + "Please, check this error out.", className, StackTraceInfo.getCurrentMethodName());
                }

                //RESUBSCRIBING
                try {

                    // The creation method recorded on the old consumer picks the driver and its
                    // flags. In the round-robin cases the first boolean is true for the 'autoAck'
                    // strings and the second is true for the 'LoadBalance' strings, and the same
                    // pair goes to both the constructor and reStartPush. For example,
                    // 'RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush' gives
                    // false, false.
                    switch (creationMethod) {

                        case "PubSubBroadcast_NonDurableQueue_ContinuousPush":

                            // The broadcast driver restarts on the exchange name rather than the
                            // queue name. It receives this manager together with the shared
                            // tracker and properties cache, and the same client-owned tag.
                            BrCastNonDurables driver = new BrCastNonDurables(connsTracker, this, propertiesCache);

                            logReSubscribe("PubSubBroadcast_NonDurableQueue_ContinuousPush");
                            driver.reStartPush(exchangeName, resultsQueue, clientOwnedConsumerTag);

                            driver = null;
                            break;
                        case "RoundRobin_LoadBalance_NonDurableQueue_autoAck_ContinuousPush":
                            RRNonDurables driver1 = new RRNonDurables(connsTracker, this, propertiesCache, true, true);

                            logReSubscribe("RoundRobin_LoadBalance_NonDurableQueue_autoAck_ContinuousPush");
                            driver1.reStartPush(queueName, resultsQueue, true, true, clientOwnedConsumerTag);

                            driver1 = null;
                            break;
                        case "RoundRobin_LoadBalance_NonDurableQueue_manualAck_ContinuousPush":
                            RRNonDurables driver2 = new RRNonDurables(connsTracker, this, propertiesCache, false, true);

                            logReSubscribe("RoundRobin_LoadBalance_NonDurableQueue_manualAck_ContinuousPush");
                            driver2.reStartPush(queueName, resultsQueue, false, true, clientOwnedConsumerTag);

                            driver2 = null;
                            break;
                        case "RoundRobin_WorkBalance_NonDurableQueue_autoAck_ContinuousPush":
                            RRNonDurables driver3 = new RRNonDurables(connsTracker, this, propertiesCache, true, false);

                            logReSubscribe("RoundRobin_WorkBalance_NonDurableQueue_autoAck_ContinuousPush");
                            driver3.reStartPush(queueName, resultsQueue, true, false, clientOwnedConsumerTag);

                            driver3 = null;
                            break;
                        case "RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush":
                            RRNonDurables driver4 = new RRNonDurables(connsTracker, this, propertiesCache, false, false);

                            logReSubscribe("RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush");
                            driver4.reStartPush(queueName, resultsQueue, false, false, clientOwnedConsumerTag);

                            driver4 = null;
                            break;

                        // An unrecognised creation method throws a CriticalObjectException, which
                        // the catch below does not handle, so the consumer removed above is not
                        // put back.
                        default:
                            throw COExceptionAccessor.getDefault().CriticalObjectExceptionFacade(
                                "We don't recognize this subscription method: '" + creationMethod + "' ," + "therefore, we cannot re-subscribe. "
                                    + "Please, check this error out.", className, StackTraceInfo.getCurrentMethodName());
                    }
                } catch (MessageBusDriverException e) {
                    // Only a MessageBusDriverException from the driver leads to the recovery path.
                    // The fields read from the old consumer, including the same results queue
                    // object, are handed on unchanged.
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                        + ": there was a MessageBusDriverException when we tried to resuscribe. "
                        + "We'll put a copy of the consumer back in the real time repository, since it was already removed. We will cancel the previous one just in case."
                        + "This way we will allow the subscription to be resumed. Otherwise, it could be lost.");

                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": exception's info: ");
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": CODE: " + e.CODE);
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": SHORT_DESCRIPTION: " + e.SHORT_DESCRIPTION);
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": LONG_DESCRIPTION: " + e.LONG_DESCRIPTION);
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": Message: " + e.getMessage());

                    //Since we have our clientOwnedConsumerTag, we can fake a prior push, allowing the subscription to be
                    //recovered later.
                    KernelAuxiliary kernelAux = new KernelAuxiliary();

                    kernelAux.fakeAPriorContinuousPush(queueName, exchangeName, creationMethod, resultsQueue, clientOwnedConsumerTag,
                        this);
                }
            } finally {
                // Runs on every exit from the block, including the CriticalObjectExceptions that
                // propagate, but it only clears the local reference.
                tmpConsumer = null;
            }

        } else {
            // Reached when the removal above returned null. Nothing is restarted and nothing is
            // thrown, so reSubscribeAll continues with the next tag.
            logger.error(logHeader + StackTraceInfo.getCurrentMethodName()
                + ": we tried to re-subscribe the subscription with this client-owned consumer tag: '" + clientOwnedConsumerTag
                + "' ," + "but could not find it in the consumers repository. This should not happen ever. Please, check it out. ");
        }
    }

    /*********************************************************************************
     * CONNECTIONS MANAGEMENT
     *********************************************************************************/
    private void initConnsFactories() {

        // Builds one ConnectionFactory per box in each direction from the BoxBean credentials,
        // virtual host, host and port, keyed by box code. It only configures factories and opens
        // nothing, so an unreachable broker cannot make it fail. A box code present in both sets
        // gets two separate factories, one in each map.
        ConnectionFactory tmpConnFactory = null;

        //First, publish
        Set<Map.Entry<String, BoxBean>> boxesSet = PCacheAccessor.getDefault().getPublishBoxesSet(propertiesCache);
        for (Map.Entry<String, BoxBean> boxEntry : boxesSet) {
            tmpConnFactory = new ConnectionFactory();

            tmpConnFactory.setUsername(boxEntry.getValue().getUsername());
            tmpConnFactory.setPassword(boxEntry.getValue().getPassword());
            tmpConnFactory.setVirtualHost(boxEntry.getValue().getVirtualHost());
            tmpConnFactory.setHost(boxEntry.getValue().getHost());
            tmpConnFactory.setPort(boxEntry.getValue().getPort());

            // A connection timeout of 0 means the RabbitMQ client waits indefinitely for the
            // connection to be established, so newConnection() can block on an unresponsive host
            // instead of failing.
            tmpConnFactory.setConnectionTimeout(0);
            tmpConnFactory.setRequestedHeartbeat(requestedHeartbeat);

            publishConnsFactoriesMap.put(boxEntry.getKey(), tmpConnFactory);

        }

        //Second, consume
        boxesSet = PCacheAccessor.getDefault().getConsumeBoxesSet(propertiesCache);
        for (Map.Entry<String, BoxBean> boxEntry : boxesSet) {
            tmpConnFactory = new ConnectionFactory();

            tmpConnFactory.setUsername(boxEntry.getValue().getUsername());
            tmpConnFactory.setPassword(boxEntry.getValue().getPassword());
            tmpConnFactory.setVirtualHost(boxEntry.getValue().getVirtualHost());
            tmpConnFactory.setHost(boxEntry.getValue().getHost());
            tmpConnFactory.setPort(boxEntry.getValue().getPort());

            // Same settings as the publish factories: no connection timeout and the shared
            // heartbeat.
            tmpConnFactory.setConnectionTimeout(0);
            tmpConnFactory.setRequestedHeartbeat(requestedHeartbeat);

            consumeConnsFactoriesMap.put(boxEntry.getKey(), tmpConnFactory);
        }
    }

    private void initAllConnections() throws CriticalObjectException {

        // Tries every publish box and then every consume box, collecting failures instead of
        // stopping at the first one. The errors counter runs across both loops, so one publish
        // failure followed by two consume failures are numbered #1, #2 and #3 in a single message.
        StringBuilder exceptionsMessages = new StringBuilder();

        //First, publish
        Set<Map.Entry<String, BoxBean>> boxesSet = PCacheAccessor.getDefault().getPublishBoxesSet(propertiesCache);
        int errors = 0;
        for (Map.Entry<String, BoxBean> boxEntry : boxesSet) {
            try {
                // Any exception is caught here, including the NullPointerException for a box code
                // that has no factory.
                openPublishConnection(boxEntry.getKey());
            } catch (Exception e) {
                errors++;
                exceptionsMessages.append(" | Exception #" + errors + ": " + "( " + e.getClass().getSimpleName() + " ) " + e.getMessage());
            }
        }

        //Second, consume
        boxesSet = PCacheAccessor.getDefault().getConsumeBoxesSet(propertiesCache);
        for (Map.Entry<String, BoxBean> boxEntry : boxesSet) {
            try {
                // openConsumeConnection may also re-subscribe existing consumers; its failures are
                // collected the same way.
                openConsumeConnection(boxEntry.getKey());
            } catch (Exception e) {
                errors++;
                exceptionsMessages.append(" | Exception #" + errors + ": " + "( " + e.getClass().getSimpleName() + " ) " + e.getMessage());
            }
        }

        // A single CriticalObjectException is thrown only after both loops finish, so the
        // connections that did open stay in their containers. The constructor catches this
        // exception and logs it.
        if (exceptionsMessages.length() != 0) {
            throw COExceptionAccessor.getDefault()
                .CriticalObjectExceptionFacade("There were exceptions when we tried to init all the connections. This is the info we gathered: "
                    + exceptionsMessages.toString(), className, StackTraceInfo.getCurrentMethodName());
        }

    }

    void logShutdownCause(ShutdownSignalException cause) {
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");

        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": The application DID NOT order the shutdown. The available info is: ");

        // getReason() is the AMQP method, if any, that came with the shutdown. It is written
        // through String.valueOf, so a missing reason prints as 'null'.
        Object reason = cause.getReason();

        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Stated reason: " + String.valueOf(reason));

        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ...............................");
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Exception message: " + cause.getMessage());

        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": --------------------------------------------------------------- ");
    }

    //Aborts the connection behind the shutdown, marks it as dead in the tracker and drops it from the publish container.
    void managePublishConnectionShutdown(String origin, ShutdownSignalException cause) {

        Connection conn = null;
        // origin must be non-null. 'connection' means getReference() is the Connection itself; any
        // other value treats the reference as a Channel and takes its owning connection. Either
        // way the whole connection is aborted, even when only a channel shut down.
        if (origin.equals("connection")) {
            conn = (Connection) cause.getReference();
        } else {
            conn = ((Channel) cause.getReference()).getConnection();
        }

        conn.abort();

        String connId = conn.getAddress().getHostAddress() + "-" + conn.getPort();

        // The tracker is told before the container entry is removed; the removed Connection is
        // then discarded.
        connsTracker.publishConnectionIsDead(connId);

        Connection tmpConn = null;
        tmpConn = realTimePublishContainer.remove(connId);
        tmpConn = null;

        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": A PUBLISH Connection shut down. Its data are as follows:  ------------- ");
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Canonical Host Name: "
            + conn.getAddress().getCanonicalHostName());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Host Address: " + conn.getAddress().getHostAddress());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Host Name: " + conn.getAddress().getHostName());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => String representation: " + conn.getAddress().toString());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => The custom id we defined: " + connId);
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": --------------------------------------------------------------- ");

        this.logShutdownCause(cause);
    }

    /*
     * Aborts the connection behind the shutdown, whether it came from the connection or from one of its channels,
     * marks it as dead in the tracker (re-subscribing everything if the tracker asks for it) and drops it from the
     * consume container.
     */
    void manageConsumeConnectionShutdown(String origin, ShutdownSignalException cause)
        throws CriticalObjectException, MessageBusDriverException {
        Connection conn = null;
        if (origin.equals("connection")) {
            conn = (Connection) cause.getReference();
        } else {
            conn = ((Channel) cause.getReference()).getConnection();
        }

        // Aborted first, so the connection is closed whatever the tracker decides.
        conn.abort();

        String connId = conn.getAddress().getHostAddress() + "-" + conn.getPort();

        boolean resubscribeAll = false;
        // The tracker's answer decides whether every subscription is rebuilt.
        // reSubscribeAll(false) is used because the connection was just aborted, so the old
        // consumers are dropped from the repository with no cancel sent. It runs while the dead
        // connection is still in realTimeConsumeContainer. Any exception it throws propagates and
        // skips the removal and the logging below.
        resubscribeAll = connsTracker.consumeConnectionIsDead(connId);

        if (resubscribeAll) {
            this.reSubscribeAll(false);
        }

        Connection tmpConn = null;
        tmpConn = realTimeConsumeContainer.remove(connId);
        tmpConn = null;

        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": A CONSUME Connection shut down. Its data are as follows:  ------------- ");
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Canonical Host Name: "
            + conn.getAddress().getCanonicalHostName());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Host Address: " + conn.getAddress().getHostAddress());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => Host Name: " + conn.getAddress().getHostName());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => String representation: " + conn.getAddress().toString());
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => The custom id we defined: " + connId);
        logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": --------------------------------------------------------------- ");

        this.logShutdownCause(cause);

    }

    private Connection addShutdownListenerToPublishConn(Connection conn) {
        // Each publish connection gets its own listener instance built with this manager, and the
        // same connection is returned.
        PubShutdownListenerCustomImpl listener = new PubShutdownListenerCustomImpl(this);
        conn.addShutdownListener(listener);

        return conn;
    }

    private Connection addShutdownListenerToConsumeConn(Connection conn) {
        // Consume connections get the subscription-side listener, likewise built with this
        // manager.
        SubShutdownListenerCustomImpl listener = new SubShutdownListenerCustomImpl(this);
        conn.addShutdownListener(listener);

        return conn;
    }

    //If a connection with the same id is already stored, the new one is closed.
    void openPublishConnection(String boxCode) throws CriticalObjectException {
        Connection newConn = null;
        try {
            // Only IOException is turned into a CriticalObjectException. A box code with no
            // factory surfaces as a NullPointerException from the map lookup.
            newConn = publishConnsFactoriesMap.get(boxCode).newConnection();
        } catch (IOException e) {
            throw COExceptionAccessor.getDefault()
                .CriticalObjectExceptionFacade("There was a IOException when we tried to open a new publish connection to the box '"
                    + boxCode + "'. The exception message was: " + e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
        }

        String connId = newConn.getAddress().getHostAddress() + "-" + newConn.getPort();

        // putIfAbsent makes the store and the duplicate check one atomic step. If a connection
        // with this id is already stored, the new one is closed and the tracker is not told;
        // otherwise the tracker learns that the id is available.
        if (realTimePublishContainer.putIfAbsent(connId, newConn) != null) {
            try {
                newConn.close();
            } catch (IOException e) {
                throw COExceptionAccessor.getDefault().CriticalObjectExceptionFacade(
                    "There was a IOException when we tried to close the new publish connection opened to the box '" + boxCode
                        + "'. The exception message was: " + e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
            } catch (NullPointerException e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": the connection we were trying to close didn't exist yet.");
            }

        } else {
            connsTracker.publishConnectionIsAvailable(connId);

        }

        // The shutdown listener is attached last, after the container and the tracker have been
        // updated.
        this.addShutdownListenerToPublishConn(newConn);
    }

    //If a connection with the same id is already stored, the new one is closed; otherwise the tracker decides whether
    //the current subscriptions have to be re-subscribed.
    void openConsumeConnection(String boxCode) throws CriticalObjectException, MessageBusDriverException {

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": we're about to try to open a connection for this 'boxCode': "
            + boxCode);

        Connection newConn = null;
        try {
            // Same lookup and error handling as openPublishConnection, but against the consume
            // factories.
            newConn = consumeConnsFactoriesMap.get(boxCode).newConnection();
        } catch (IOException e) {
            throw COExceptionAccessor.getDefault()
                .CriticalObjectExceptionFacade("There was a IOException when we tried to open a new consume connection to the box '"
                    + boxCode + "'. The exception message was: " + e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
        }

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName()
            + ": supposedly, we have a new connection open. We will store it. IsOpen? " + newConn.isOpen());

        String connId = newConn.getAddress().getHostAddress() + "-" + newConn.getPort();

        // Same atomic store-or-close as for publish connections. Only a connection that was
        // actually stored is reported to the tracker and can trigger re-subscription.
        if (realTimeConsumeContainer.putIfAbsent(connId, newConn) != null) {
            try {
                newConn.close();
            } catch (IOException e) {
                throw COExceptionAccessor.getDefault().CriticalObjectExceptionFacade(
                    "There was a IOException when we tried to close the new consume connection opened to the box '" + boxCode
                        + "'. The exception message was: " + e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
            } catch (NullPointerException e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": the connection we were trying to close didn't exist yet.");
            }

        } else {
            String subscriptionAndMode = null;
            // The tracker answers with a mode string. 'reSubscribeAll-cancelThem' rebuilds every
            // subscription after cancelling the old consumers on the server,
            // 'reSubscribeAll-dontCancelThem' rebuilds them without cancelling, and any other
            // value, 'dontReSubscribe' included, changes nothing.
            subscriptionAndMode = connsTracker.consumeConnectionIsAvailable(connId);

            logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": subscription and mode: " + subscriptionAndMode);

            try {
                // A null mode makes the switch throw a NullPointerException, which the generic
                // catch below logs like any other failure. No exception from re-subscribing leaves
                // this method, so the new connection still gets its shutdown listener.
                switch (subscriptionAndMode) {
                    case "reSubscribeAll-cancelThem":
                        this.reSubscribeAll(true);
                        break;
                    case "reSubscribeAll-dontCancelThem":
                        this.reSubscribeAll(false);
                        break;
                    case "dontReSubscribe":
                    default:
                        break;

                }
            } catch (MessageBusDriverException e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName()
                    + ": there was a MessageBusDriverException when we tried to resuscribe "
                    + " all the current subscriptions (remember: pairs of consumers and channels), perhaps because the new connection just created has been broken "
                    + " immediately afterwards. The actual information follows: ");
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": CODE: " + e.CODE);
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": SHORT_DESCRIPTION: " + e.SHORT_DESCRIPTION);
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": LONG_DESCRIPTION: " + e.LONG_DESCRIPTION);
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": Message: " + e.getMessage());

            } catch (Exception e) {
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + e.getClass().getSimpleName()
                    + " when we tried to resuscribe "
                    + " all the current subscriptions (remember: pairs of consumers and channels), very likely because the new connection just created has been broken "
                    + " immediately afterwards. The actual information follows: " + e.getMessage());
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": the stacktrace was: ");
                e.printStackTrace();
            }

        }

        this.addShutdownListenerToConsumeConn(newConn);
    }

    Connection getPublishConnection(String connId) throws CriticalObjectException {
        try {
            // ConcurrentHashMap.get throws NullPointerException for a null id, and that is turned
            // into a CriticalObjectException; an unknown id returns null instead.
            return realTimePublishContainer.get(connId);
        } catch (Exception e) {
            throw COExceptionAccessor.getDefault()
                .CriticalObjectExceptionFacade(new StringBuilder().append("There was a ").append(e.getClass().getSimpleName())
                    .append(" when we tried to get . ").append("a publish connection. The exception message was: ").append(e.getMessage())
                    .toString(), className, StackTraceInfo.getCurrentMethodName());
        }
    }

    Connection getConsumeConnection(String connId) throws CriticalObjectException {
        try {
            // Same lookup on the consume container: null for an unknown id,
            // CriticalObjectException for a null id.
            return realTimeConsumeContainer.get(connId);
        } catch (Exception e) {
            throw COExceptionAccessor.getDefault()
                .CriticalObjectExceptionFacade(new StringBuilder().append("There was a ").append(e.getClass().getSimpleName())
                    .append(" when we tried to get . ").append("a consume connection. The exception message was: ").append(e.getMessage())
                    .toString(), className, StackTraceInfo.getCurrentMethodName());
        }
    }

    /*********************************************************************************
     * CONSTRUCTOR
     *********************************************************************************/
    protected ResourcesManager(ConnectionsTracker connsTracker, PropertiesCache pCache) {
        // Both references must be set before initConnsFactories and initAllConnections run,
        // because those methods read the box sets from propertiesCache and the open methods report
        // to the tracker.
        this.connsTracker = connsTracker;
        this.propertiesCache = pCache;

        // Every map is created before any connection is opened, because openConsumeConnection may
        // already call reSubscribeAll, which copies realTimeConsumersRepository.
        publishConnsFactoriesMap = new HashMap<>();
        consumeConnsFactoriesMap = new HashMap<>();

        realTimePublishContainer = new ConcurrentHashMap<>();
        realTimeConsumeContainer = new ConcurrentHashMap<>();

        realTimeConsumersRepository = new ConcurrentHashMap<>();

        // Factories must exist before initAllConnections, since the open methods look them up by
        // box code.
        initConnsFactories();
        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the connection factories have been created.");

        try {
            // Failures to open connections are logged, not thrown, so a failing box does not stop
            // construction. The checks below log a fatal message for each direction left with no
            // open connection at all.
            initAllConnections();
        } catch (CriticalObjectException e) {
            logger.error(logHeader + StackTraceInfo.getCurrentMethodName()
                + ": there has been a exception while initializing the connections: " + e.getMessage());
        }
        if (realTimePublishContainer.size() == 0) {
            logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + ": we could not open any publish connection to the boxes. "
                + "This is really grave. We'll keep periodically trying to open the connections but, please, take a look at it.");
        }
        if (realTimeConsumeContainer.size() == 0) {
            logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + ": we could not open any consume connection to the boxes. "
                + "This is really grave. We'll keep periodically trying to open the connections but, please, take a look at it.");
        }

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": we finished initializing the connections.");
    }
}
