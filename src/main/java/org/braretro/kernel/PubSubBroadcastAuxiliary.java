package org.braretro.kernel;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

/**
 * Helper for fanout pub/sub: publishing to an exchange, taking one message from it, and
 * subscribing a long-lived consumer to it. Every broker failure is turned into a
 * MessageBusDriverException whose CODE tells a channel-side cause (ShutdownSignalException) from a
 * server or network cause (IOException).
 */
final class PubSubBroadcastAuxiliary {

    private static String className = PubSubBroadcastAuxiliary.class.getSimpleName();

    private static Logger logger = Logger.getLogger(PubSubBroadcastAuxiliary.class);

    private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";

    private ConnectionsTracker connsTracker = null;

    private ResourcesManager resourcesManager = null;

    private PropertiesCache propertiesCache = null;

    /**
     * The three collaborators are stored as given; every operation goes through them to open
     * channels and register consumers.
     */
    PubSubBroadcastAuxiliary(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache) {

        this.connsTracker = cTracker;

        this.resourcesManager = rManager;

        this.propertiesCache = pCache;
    }

    /**
     *
     * <p>Actively declares a non-passive, non-durable and non-autodeleted fanout exchange with no special arguments.
     * <br/> It this exchange already exists then nothing is created. If another exchange
     * with the same name already exists but the properties differ then an
     * IOException is thrown.
     *
     * </p>
     *
     * @param channel the channel that will be used for the exchange-declaration
     * @param exchangeName the name of the exchange
     * @throws MessageBusDriverException if an exception is caught
     */
    private void exchangeDeclare(Channel channel, String exchangeName) throws MessageBusDriverException {
        // Channel.exchangeDeclare(name, "fanout") uses the client defaults, so a second declare
        // with the same type is harmless, but a different type or flags on an existing name fails
        // and the channel is closed by the broker.
        try {
            //Settings: durable=false; autoDelete=false; internal=false, arguments=null
            channel.exchangeDeclare(exchangeName, "fanout");

        } catch (ShutdownSignalException sse) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a ShutdownSignalException when we tried to declare a exchange. The exception message was: " + sse.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            // The three error fields are set from the same Errors entry so code and descriptions
            // always agree.
            exception.CODE = Errors.DECLARING_EXCHANGE_CULPRIT_CHANNEL.getCode();
            exception.SHORT_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_CHANNEL.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_CHANNEL.getLongDescription();

            throw exception;

        }catch (IOException ioe) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                    ("There was a IOException when we tried to declare a exchange. The exception message was: " + ioe.getMessage()
                            , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.getCode();
            exception.SHORT_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET.getLongDescription();

            throw exception;
        }
    }

    /**
     *
     * <p>Actively declares a server-named exclusive, autodelete, non-durable queue.
     *
     * </p>
     *
     * @param channel the channel that will be used for the queue-declaration
     * @return the name of the queue that has been created
     * @throws MessageBusDriverException if an exception is caught
     */
    private String declareAndGetAutonamedQueue(Channel channel) throws MessageBusDriverException {
        // queueDeclare() with no arguments asks the broker to name the queue and makes it
        // exclusive and auto-deleting, so it lives only as long as this channel's connection or
        // its consumer.
        try {

            return channel.queueDeclare().getQueue();

        } catch (ShutdownSignalException sse) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a ShutdownSignalException when we tried to declare a queue in the channel and get its server-generated name. The exception message was: " + sse.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.DECLARING_QUEUE_CULPRIT_CHANNEL.getCode();
            exception.SHORT_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_CHANNEL.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_CHANNEL.getLongDescription();

            throw exception;

        }catch (IOException ioe) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                    ("There was a IOException when we tried to declare a queue in the channel and get its server-generated name. The exception message was: " + ioe.getMessage()
                            , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET.getCode();
            exception.SHORT_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.DECLARING_QUEUE_CULPRIT_SERVER_OR_NET.getLongDescription();

            throw exception;
        }
    }

    /**
     *
     * <p>Actively binds an anonymous queue to a fanout exchange, using no routing key and no special arguments.
     * <br/> Each queue will receive a copy of every message sent to the exchange.
     * <br/> If another binding already exists and the properties differ then an IOException is thrown.
     *
     * </p>
     *
     * @param channel the channel that will be used for the bind
     * @param queueName the name of the queue
     * @param exchangeName the name of the exchange
     * @throws MessageBusDriverException if an exception is caught
     */
    private void bindQueueToExchange(Channel channel, String queueName, String exchangeName) throws MessageBusDriverException {
        // With a fanout exchange the routing key is ignored, so the empty string still delivers
        // every message to this queue.
        try {
            //Settings: empty routing key; no special arguments
            channel.queueBind(queueName, exchangeName, "");

        } catch (ShutdownSignalException sse) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a ShutdownSignalException when we tried to bind a queue to a exchange using the current channel. The exception message was: " + sse.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.BINDING_QUEUE_CULPRIT_CHANNEL.getCode();
            exception.SHORT_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_CHANNEL.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_CHANNEL.getLongDescription();

            throw exception;

        }catch (IOException ioe) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                    ("There was a IOException when we tried to bind a queue to a exchange using the current channel. The exception message was: " + ioe.getMessage()
                            , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.BINDING_QUEUE_CULPRIT_SERVER_OR_NET.getCode();
            exception.SHORT_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_SERVER_OR_NET.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.BINDING_QUEUE_CULPRIT_SERVER_OR_NET.getLongDescription();

            throw exception;
        }
    }

    /**
     * Publishes one message to a fanout exchange, declaring the exchange first if the check finds
     * it absent. With no bound queues the broker drops the message.
     */
    void BasicSend(String exchangeName, byte[] message) throws MessageBusDriverException {
        KernelAuxiliary kAux = new KernelAuxiliary();

        ////////////////////////////////
        //the auxiliary channel used to make the exchange-check
        Channel channelAux = null;
        // The check runs on its own channel because a failed passive check on the broker closes
        // the channel it used; the publish then goes on a fresh channel.
        channelAux = kAux.createPublishChannel(this.resourcesManager, this.connsTracker);

        boolean exchangeExists = kAux.checkExchange(channelAux, exchangeName);
        ////////////////////////////////

        Channel channel = null;
        channel = kAux.createPublishChannel(this.resourcesManager, this.connsTracker);

        // Declaring only when absent avoids a type mismatch error if the exchange already exists
        // with other settings.
        if (!exchangeExists) {
            try {
                this.exchangeDeclare(channel, exchangeName);
            } catch (MessageBusDriverException e) {
                kAux.closeChannel(channel);
                throw e;
            }
        }

        AMQP.BasicProperties properties = null;
        AMQP.BasicProperties.Builder propertiesBuilder = new AMQP.BasicProperties.Builder();
        // -1 means no per-message TTL; any other value is sent as the AMQP expiration string, e.g.
        // 30000 becomes "30000" milliseconds.
        if (this.propertiesCache.getDefaultPerMessageTTL() != -1L) {
            propertiesBuilder.expiration(String.valueOf(this.propertiesCache.getDefaultPerMessageTTL()));
            // These properties are set only on the TTL path; without a TTL MessageProperties.BASIC
            // is used unchanged.
            propertiesBuilder.contentType("application/octet-stream");
            propertiesBuilder.deliveryMode(1);
            propertiesBuilder.priority(0);

            properties = propertiesBuilder.build();

        } else {
            properties = MessageProperties.BASIC;
        }

        try {
            channel.basicPublish(exchangeName, "", properties , message);

        } catch (ShutdownSignalException sse) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a ShutdownSignalException when we tried to publish (PubSub-Broadcast). The exception message was: " + sse.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.PUBLISHING_CULPRIT_CHANNEL.getCode();
            exception.SHORT_DESCRIPTION = Errors.PUBLISHING_CULPRIT_CHANNEL.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.PUBLISHING_CULPRIT_CHANNEL.getLongDescription();

            kAux.closeChannel(channel);
            throw exception;

        }catch (IOException ioe) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                    ("There was a IOException when we tried to publish (PubSub-Broadcast). The exception message was: " + ioe.getMessage()
                            , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.PUBLISHING_CULPRIT_SERVER_OR_NET.getCode();
            exception.SHORT_DESCRIPTION = Errors.PUBLISHING_CULPRIT_SERVER_OR_NET.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.PUBLISHING_CULPRIT_SERVER_OR_NET.getLongDescription();

            kAux.closeChannel(channel);
            throw exception;
        }

        // The publish channel is closed here after a successful publish, and before the throw on
        // a failed declare or publish.
        kAux.closeChannel(channel);

    }

    /**
     * Creates a temporary queue bound to the exchange, waits for one message and returns its body,
     * or null when the timeout ran out. Only messages published after the bind can arrive.
     */
    byte[] NonDurableQueue_SinglePush(String exchangeName, Long timeout) throws MessageBusDriverException {
        KernelAuxiliary kAux = new KernelAuxiliary();

        ////////////////////////////////
        //the auxiliary channel used to make the exchange-check
        Channel channelAux = null;
        channelAux = kAux.createConsumeChannel(this.resourcesManager, this.connsTracker);

        boolean exchangeExists = kAux.checkExchange(channelAux, exchangeName);
        ////////////////////////////////

        Channel channel = null;
        // Same order as in publishing: check on a throwaway channel, then declare, queue, bind and
        // consume on the channel that stays.
        channel = kAux.createConsumeChannel(this.resourcesManager, this.connsTracker);

        if (!exchangeExists) {
            this.exchangeDeclare(channel, exchangeName);
        }

        String queueName = null;
        queueName = this.declareAndGetAutonamedQueue(channel);

        this.bindQueueToExchange(channel, queueName, exchangeName);

        // With auto-ack the broker treats the message as delivered once sent, so a message taken
        // here is never redelivered.
        boolean autoAck = true;

        QueueingConsumer consumer = new QueueingConsumer(channel);

        kAux.basicConsume(channel, queueName, autoAck, consumer);

        // Waits until the consumer has a tag, because basicCancel below needs it.
        ConsumersReadyChecker checker = new ConsumersReadyChecker();
        try {
            checker.checkConsumerTag(consumer);
        } catch (MessageBusDriverException e) {
            kAux.closeChannel(channel);
            throw e;
        }

        QueueingConsumer.Delivery delivery = null;
        try {

            // A null timeout blocks forever; otherwise the value is in milliseconds and
            // nextDelivery returns null when it expires.
            if (timeout == null) {
                //blocking call
                delivery = consumer.nextDelivery();

            } else {
                //blocking call with timeout
                delivery = consumer.nextDelivery(timeout.longValue());

            }

        } catch (ShutdownSignalException e) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a ShutdownSignalException when we we were waiting for an item using the current channel and consumer. The exception message was: " + e.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL.getCode();
            exception.SHORT_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL.getLongDescription();

            kAux.closeChannel(channel);
            throw exception;

        } catch (ConsumerCancelledException e) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a ConsumerCancelledException when we we were waiting for an item using the current channel. The consumer was cancelled. The exception message was: " + e.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED.getCode();
            exception.SHORT_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED.getLongDescription();

            kAux.closeChannel(channel);
            throw exception;

        } catch (InterruptedException e) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a InterruptedException in the consumer when we were waiting for an item using the current channel. The exception message was: " + e.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED.getCode();
            exception.SHORT_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED.getLongDescription();

            kAux.closeChannel(channel);
            throw exception;
        }

        // Null here means no message arrived in time, not an empty message.
        byte[] messageBody = null;
        //no delivery means the timeout expired
        if (delivery != null) {
            messageBody = delivery.getBody();
        }

        //---
        //a dedicated channel was used just in the setup of the consumer and its only function
        //was to create a tunnel for the asynchronous receiving of messages. If the consumer is cancelled, then
        //the channel could be discarded but if it does not, then it remains OCCUPATED in consuming messages
        try {
            // Cancelling the consumer frees the channel; as the exclusive auto-delete queue loses
            // its only consumer the broker also removes it.
            channel.basicCancel(consumer.getConsumerTag());

        } catch (Exception e) {
            MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade
                                            ("There was a " + e.getClass().getSimpleName() + " when " +
                                             "we tried to cancel the consumer. It could be an unexpected error or maybe the 'consumerTag' was unknown. The exception message was: " + e.getMessage()
                                             , className, StackTraceInfo.getCurrentMethodName());

            exception.CODE = Errors.CONSUMER_CANCELLATION.getCode();
            exception.SHORT_DESCRIPTION = Errors.CONSUMER_CANCELLATION.getShortDescription();
            exception.LONG_DESCRIPTION = Errors.CONSUMER_CANCELLATION.getLongDescription();

            throw exception;
        }
        //---

        kAux.closeChannel(channel);

        // May be null when the timeout expired.
        return messageBody;
    }

    /**
     *
     * <p>Used just for auxiliary purposes, joining functionalities that will be used both for initial-subscriptions and
     * for reconnection-subscriptions.
     *
     * </p>
     *
     * @param exchangeName the name of the exchange used in the subscription
     * @param resultsQueue a queue owned and managed by the client-app
     * @return the object that represent the consumer that has been created
     * @throws MessageBusDriverException if an exception is caught
     */
    private CustomConsumer NDQContinuousPushBinding(String exchangeName, LinkedBlockingQueue<MessageBean> resultsQueue) throws MessageBusDriverException {
        // Shared by first subscription and resubscription so both get an identical queue, binding
        // and consumer setup. The returned consumer keeps its channel open for continuous delivery
        // into resultsQueue.
        KernelAuxiliary kAux = new KernelAuxiliary();

        ////////////////////////////////
        //the auxiliary channel used to make the exchange-check
        Channel channelAux = null;
        channelAux = kAux.createConsumeChannel(this.resourcesManager, this.connsTracker);

        boolean exchangeExists = kAux.checkExchange(channelAux, exchangeName);
        ////////////////////////////////

        Channel channel = null;
        channel = kAux.createConsumeChannel(this.resourcesManager, this.connsTracker);

        if (!exchangeExists) {
            this.exchangeDeclare(channel, exchangeName);
        }

        String queueName = null;
        queueName = this.declareAndGetAutonamedQueue(channel);

        this.bindQueueToExchange(channel, queueName, exchangeName);

        boolean autoAck = true;

        // The consumer is given the channel and the resources manager so it can be tracked and
        // later cancelled together with its channel.
        CustomConsumer consumer = new CustomConsumer(null, exchangeName, "PubSubBroadcast_NonDurableQueue_ContinuousPush", channel, resultsQueue, this.resourcesManager);

        kAux.basicConsume(channel, queueName, autoAck, consumer);

        ConsumersReadyChecker checker = new ConsumersReadyChecker();
        checker.checkConsumerTag(consumer);

        return consumer;
    }

    /**
     * Subscribes a new consumer and returns its server tag, which the client then uses to refer to
     * this subscription.
     */
    String NonDurableQueue_ContinuousPush(String exchangeName, LinkedBlockingQueue<MessageBean> resultsQueue) throws MessageBusDriverException {

        CustomConsumer consumer = null;

        consumer = this.NDQContinuousPushBinding(exchangeName, resultsQueue);

        logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
                "the consumer with server-side consumer tag '" + consumer.getConsumerTag() + "' has been subscribed " +
                " to the exchange '" + exchangeName + "'. ");

        //the server-side consumer tag is also used as the client-owned tag
        consumer.setClientOwnedConsumerTag(consumer.getConsumerTag());

        //Important => the consumer is stored in the repository
        this.resourcesManager.putConsumerAndChannelInRepository(consumer);

        logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
                "the consumer with consumer tag '" + consumer.getConsumerTag() + "' has been stored in the " +
                "repository. " +
                "It keeps the pointer to its parent channel. " +
                " We will return that same tag to the client app.");

        return consumer.getConsumerTag();
    }

    /**
     * Rebuilds a subscription with a new server queue and tag but keeps the tag the client already
     * holds, so the client does not see the change.
     */
    String NonDurableQueue_reContinuousPush(String exchangeName, LinkedBlockingQueue<MessageBean> resultsQueue, String clientOwnedConsumerTag) throws MessageBusDriverException {

        CustomConsumer consumer = null;

        consumer = this.NDQContinuousPushBinding(exchangeName, resultsQueue);

        logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
                "the consumer with client-owned consumer tag '" + clientOwnedConsumerTag + "' has been RE-subscribed" +
                " to the exchange '" + exchangeName + "'. " + "Its consumer tag in the server side is: " + consumer.getConsumerTag());

        // Unlike the first subscription, the client tag differs here from the server tag; the
        // repository entry carries both.
        consumer.setClientOwnedConsumerTag(clientOwnedConsumerTag);

        //Important => the consumer is stored in the repository
        this.resourcesManager.putConsumerAndChannelInRepository(consumer);

        logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
                "the consumer with client-owned consumer tag '" + clientOwnedConsumerTag + "' has been stored in the " +
                "repository. " +
                "It keeps the pointer to its parent channel.");

        // Returns the client-held tag, not the new server tag.
        return consumer.getClientOwnedConsumerTag();
    }
}
