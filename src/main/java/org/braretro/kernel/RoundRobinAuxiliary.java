package org.braretro.kernel;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

/**
 * Helper for round robin: publishing to a named queue through the default exchange, subscribing
 * long-lived consumers that share that queue, and acknowledging their messages. The round-robin
 * twin of PubSubBroadcastAuxiliary, with the same error codes for the same broker failures.
 */
final class RoundRobinAuxiliary {

    private static String className = RoundRobinAuxiliary.class.getSimpleName();

    private static Logger logger = Logger.getLogger(RoundRobinAuxiliary.class);

    private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";

    private ConnectionsTracker connsTracker = null;

    private ResourcesManager resourcesManager = null;

    private PropertiesCache propertiesCache = null;

    RoundRobinAuxiliary(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache) {

        this.connsTracker = cTracker;

        this.resourcesManager = rManager;

        this.propertiesCache = pCache;
    }

    /**
     * This builds the exception but does not throw it. It copies the code and both descriptions
     * from the Errors constant, so callers can tell failures apart by CODE.
     */
    private MessageBusDriverException exception(String message, Errors error, String methodName) {
        MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(message, className, methodName);

        exception.CODE = error.getCode();
        exception.SHORT_DESCRIPTION = error.getShortDescription();
        exception.LONG_DESCRIPTION = error.getLongDescription();

        return exception;
    }

    /**
     * Returns a channel (publish or consume) on which the queue exists: a passive check on a
     * throwaway channel first, then a non-exclusive, non-autodeleted declare when it is absent,
     * with the default per-queue message TTL and queue TTL that are set (not -1).
     */
    private Channel channelWithQueue(boolean publish, String queueName, boolean isDurable) throws MessageBusDriverException {
        KernelAuxiliary kAux = new KernelAuxiliary();

        Channel channelAux = publish ? kAux.createPublishChannel(this.resourcesManager, this.connsTracker)
                : kAux.createConsumeChannel(this.resourcesManager, this.connsTracker);

        // A passive check on a missing queue makes the broker close the channel it ran on. That is
        // why the declare below uses a second, fresh channel.
        boolean queueExists = kAux.checkQueue(channelAux, queueName);

        Channel channel = publish ? kAux.createPublishChannel(this.resourcesManager, this.connsTracker)
                : kAux.createConsumeChannel(this.resourcesManager, this.connsTracker);

        if (!queueExists) {
            Map<String, Object> args = new HashMap<String, Object>();
            // Both TTLs are in milliseconds. For example, 60000 drops an unread message, or a
            // queue that has gone unused, after one minute.
            if (this.propertiesCache.getDefaultPerQueueMessageTTL() != -1L) {
                args.put("x-message-ttl", this.propertiesCache.getDefaultPerQueueMessageTTL());
            }
            if (this.propertiesCache.getDefaultQueueTTL() != -1L) {
                args.put("x-expires", this.propertiesCache.getDefaultQueueTTL());
            }
            try {
                // The queue is not exclusive, so consumers on other connections can share it. It
                // is not auto-deleted, so it outlives its last consumer unless x-expires removes
                // it. If another client declared the queue in the meantime with other durability
                // or arguments, the broker refuses this declare and the IOException branch reports
                // it.
                channel.queueDeclare(queueName, isDurable, false, false, args);

            } catch (ShutdownSignalException sse) {
                // A ShutdownSignalException means the channel was shut down, so it maps to the
                // channel culprit; an IOException maps to the server or network.
                throw exception("There was a ShutdownSignalException when we tried to declare the queue '" + queueName + "'. The exception message was: "
                        + sse.getMessage(), Errors.DECLARING_QUEUE_CULPRIT_CHANNEL, StackTraceInfo.getCurrentMethodName());

            } catch (IOException ioe) {
                throw exception("There was a IOException when we tried to declare the queue '" + queueName + "'. The exception message was: "
                        + ioe.getMessage(), Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET, StackTraceInfo.getCurrentMethodName());
            }
        }
        return channel;
    }

    /**
     * Publishes one message to the queue, declaring the queue first if it is absent, so that it
     * waits there for the consumers.
     */
    void BasicSend(String queueName, boolean isDurable, byte[] message) throws MessageBusDriverException {
        Channel channel = this.channelWithQueue(true, queueName, isDurable);

        // PERSISTENT_BASIC marks messages persistent so that, in a durable queue, they survive a
        // broker restart; BASIC messages are transient.
        AMQP.BasicProperties properties = isDurable ? MessageProperties.PERSISTENT_BASIC : MessageProperties.BASIC;
        // -1 means no per-message TTL, as in the broadcast publishing.
        if (this.propertiesCache.getDefaultPerMessageTTL() != -1L) {
            // The builder keeps the other properties and replaces only expiration, which AMQP
            // carries as a string of milliseconds, e.g. 30000 becomes "30000".
            properties = properties.builder().expiration(String.valueOf(this.propertiesCache.getDefaultPerMessageTTL())).build();
        }

        try {
            // The empty exchange name is the default exchange, which routes by queue name, so the
            // message goes straight into queueName.
            channel.basicPublish("", queueName, properties, message);

        } catch (ShutdownSignalException sse) {
            throw exception("There was a ShutdownSignalException when we tried to publish (RoundRobin). The exception message was: " + sse.getMessage(),
                    Errors.PUBLISHING_CULPRIT_CHANNEL, StackTraceInfo.getCurrentMethodName());

        } catch (IOException ioe) {
            throw exception("There was a IOException when we tried to publish (RoundRobin). The exception message was: " + ioe.getMessage(),
                    Errors.PUBLISHING_CULPRIT_SERVER_OR_NET, StackTraceInfo.getCurrentMethodName());
        }

        new KernelAuxiliary().closeChannel(channel);
    }

    /**
     * Subscribes a consumer to the queue on its own consume channel. In work balance mode the
     * channel takes one unacknowledged message at a time; in load balance mode the broker deals
     * the messages out in turn.
     */
    private CustomConsumer RRContinuousPushBinding(String queueName, LinkedBlockingQueue<MessageBean> resultsQueue, boolean isDurable,
            boolean autoAck, boolean loadBalancing) throws MessageBusDriverException {

        Channel channel = this.channelWithQueue(false, queueName, isDurable);

        // In load balance mode there is no prefetch limit, so the broker hands messages out in
        // turn whether or not the consumers are keeping up.
        if (!loadBalancing) {
            try {
                // The prefetch of 1 stops a busy consumer from receiving more until it
                // acknowledges. It has no effect when autoAck is on.
                channel.basicQos(1);
            } catch (IOException ioe) {
                throw exception("There was a IOException when we tried to set the basicQos of the channel. The exception message was: " + ioe.getMessage(),
                        Errors.CHANNEL_CONFIG_BASICQOS_PROBLEM, StackTraceInfo.getCurrentMethodName());
            }
        }

        // One of the four creation methods that ResourcesManager switches on to re-subscribe.
        String creationMethod = "RoundRobin_" + (loadBalancing ? "LoadBalance" : "WorkBalance") + "_NonDurableQueue_"
                + (autoAck ? "autoAck" : "manualAck") + "_ContinuousPush";

        CustomConsumer consumer = new CustomConsumer(queueName, null, creationMethod, channel, resultsQueue, this.resourcesManager);

        new KernelAuxiliary().basicConsume(channel, queueName, autoAck, consumer);

        ConsumersReadyChecker checker = new ConsumersReadyChecker();
        // This must run before getConsumerTag is read, because the server tag reaches the consumer
        // only through the asynchronous handleConsumeOk.
        checker.checkConsumerTag(consumer);

        return consumer;
    }

    /**
     * Subscribes a new consumer and returns its server tag, which is also its client-owned tag.
     */
    String ContinuousPush(String queueName, LinkedBlockingQueue<MessageBean> resultsQueue, boolean isDurable, boolean autoAck,
            boolean loadBalancing) throws MessageBusDriverException {

        CustomConsumer consumer = this.RRContinuousPushBinding(queueName, resultsQueue, isDurable, autoAck, loadBalancing);

        // On a first subscription the client-owned tag is the server tag. After a re-subscription
        // the two differ.
        consumer.setClientOwnedConsumerTag(consumer.getConsumerTag());

        // The consumer is stored only after its client-owned tag is set, because lookups such as
        // ackMessageProcessing go by that tag.
        this.resourcesManager.putConsumerAndChannelInRepository(consumer);

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the consumer with consumer tag '" + consumer.getConsumerTag()
                + "' has been subscribed to the queue '" + queueName + "' and stored in the repository.");

        return consumer.getConsumerTag();
    }

    /**
     * Rebuilds a subscription on a new channel, keeping the client-owned tag the client already holds.
     */
    String reContinuousPush(String queueName, LinkedBlockingQueue<MessageBean> resultsQueue, boolean isDurable, boolean autoAck,
            boolean loadBalancing, String clientOwnedConsumerTag) throws MessageBusDriverException {

        CustomConsumer consumer = this.RRContinuousPushBinding(queueName, resultsQueue, isDurable, autoAck, loadBalancing);

        // The tag the client already holds is kept, so the client's acknowledgements still find
        // this subscription after re-subscription.
        consumer.setClientOwnedConsumerTag(clientOwnedConsumerTag);

        this.resourcesManager.putConsumerAndChannelInRepository(consumer);

        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the consumer with client-owned consumer tag '" + clientOwnedConsumerTag
                + "' has been RE-subscribed to the queue '" + queueName + "'. Its consumer tag in the server side is: " + consumer.getConsumerTag());

        return clientOwnedConsumerTag;
    }

    /**
     * Acknowledges one message received by the subscription under that client-owned tag, on the
     * channel it was delivered on.
     *
     * @return false when there is no live subscription under that tag (none, or a faked one).
     */
    boolean ackMessageProcessing(String clientOwnedConsumerTag, long deliveryTag) throws MessageBusDriverException {

        // Delivery tags belong to one channel. A tag received before a re-subscription does not
        // match the new channel, and the broker closes a channel that acknowledges an unknown tag.
        DefaultConsumer consumer = this.resourcesManager.getConsumerAndChannelFromRepository(clientOwnedConsumerTag);

        if ((consumer == null) || (consumer.getChannel() == null)) {
            logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there is no subscribed consumer with the client-owned consumer tag '"
                    + clientOwnedConsumerTag + "'. We cannot acknowledge the message " + deliveryTag + ".");
            return false;
        }

        try {
            // With multiple set to false, only this one delivery is acknowledged, not the earlier
            // ones.
            consumer.getChannel().basicAck(deliveryTag, false);

        } catch (IOException ioe) {
            throw exception("There was a IOException when we tried to acknowledge the message " + deliveryTag + ". The exception message was: "
                    + ioe.getMessage(), Errors.ACKNOWLEDGING_MESSAGE_REASON_UNKNOWN, StackTraceInfo.getCurrentMethodName());
        }

        return true;
    }
}
