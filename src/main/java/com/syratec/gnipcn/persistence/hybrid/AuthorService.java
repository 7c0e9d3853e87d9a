package com.syratec.gnipcn.persistence.hybrid;

import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.DAOFactory;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorAccountsDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorConceptDQLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.MetaActionsDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.service.GenericService;
import com.syratec.gnipcn.pojos.ExtendedAuthor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Service encharged of the database reads and writes of authors and their accounts.
 */
public class AuthorService extends GenericService {

    /** connection level innodb lock wait timeout */
    private int connLevelTransactionLockWaitTimeout = 120;
    
    /** Constructor */
    public AuthorService() {
        // Runs GenericService setup first; the logger, names and factory below then replace
        // whatever the superclass assigned.
        super();
        // instantiate a new Logger
        this.logger = Logger.getLogger(AuthorService.class);
        this.className = AuthorService.class.getSimpleName();
        this.logLineHeader = className + "#";
        // instantiate a new DAOFactory
        this.daoFactory = new DAOFactory();
    }


    ///////////////////////////////////////////////
    // HANDLED METHODS (READ OPERATIONS)
    ///////////////////////////////////////////////

    /**
     * Main method of this class: checks the existence of an author with that handleName and/or handleId for that tenant. Returns a HashMap with
     * the retrieved accounts.
     *
     * @param tenantId
     * @param handleName
     * @param handleId
     * @param src
     * @return the results hashmap, or null if there was an error
     */
    public HashMap<String, ArrayList<String>> checkAuthorExistence(long tenantId, String handleName, String handleId, String src) {
        String method = "checkAuthorExistence";
        ///////////////////////////////////////
        // FASE 0. CONNECTION
        ///////////////////////////////////////
        if (!connect_customIsolation(tenantId, method, Connection.TRANSACTION_REPEATABLE_READ)) {
            return null;
        }

        ///////////////////////////////////////
        // FASE 1. Author DQL
        ///////////////////////////////////////
        // retrieve the DAO
        AuthorConceptDQLDAO autDQLDAO = this.daoFactory.createAuthorConceptDQLDAO();
        if (autDQLDAO == null) {
            logger.error(logLineHeader + method + ": " + "we could not obtain a AuthorConceptDQLDAO because of a internal problem during its creation. Please, check the stacktrace.");
            // Each early return after a successful connect must disconnect first, or the
            // connection stays open.
            disconnect_customIsolation();
            return null;
        }

        // Perform the checking of author existence
        // get the result from the checking
        HashMap<String, ArrayList<String>> resultMap = autDQLDAO.checkAuthorExistence(tenantId, handleName, handleId, src);
        // if there was an error
        if (resultMap == null) {
            // A null map is logged but still falls through to disconnect and is returned as null,
            // matching the documented error value.
            logger.error(logLineHeader + method + ": " + "we could not check the existence of the author in the database. There was a problem in the DAO's access or the retrieval operations.");
        }

        ///////////////////////////////////////
        // FASE ENDING DISCONNECT
        ///////////////////////////////////////
        disconnect_customIsolation();
        ///////////////////////////////////////
        return resultMap;
    }

    /**
     * This method double-checks the existence of an author in the database.
     *
     * @param tenantId
     * @param name the name or handlename of the author
     * @return true if the author is already saved, false if not. Returns null if there was an error.
     */
    public Boolean doubleCheckAuthorExistence(long tenantId, String name) {
        String method = "doubleCheckAuthorExistence";
        ///////////////////////////////////////
        // FASE 0. CONNECTION
        ///////////////////////////////////////
        //this method is only READ operations, so we use a SERIALIZABLE isolation with connect_customIsolation() method :
        if (!connect_customIsolation(tenantId, method, Connection.TRANSACTION_SERIALIZABLE)) {
            return null;
        }

        ///////////////////////////////////////
        // FASE 1. Author DQL
        ///////////////////////////////////////
        // retrieve the DAO
        AuthorConceptDQLDAO autDQLDAO = this.daoFactory.createAuthorConceptDQLDAO();
        if (autDQLDAO == null) {
            logger.error(logLineHeader + method + ": " + "we could not obtain a AuthorConceptDQLDAO because of a internal problem during its creation. Please, check the stacktrace.");
            disconnect_customIsolation();
            return null;
        }

        // Perform the checking of author existence
        // get the result from the checking
        Boolean result = autDQLDAO.doubleCheckAuthorExistence(tenantId, name);
        // if there was an error
        if (result == null) {
            // A null Boolean means error, distinct from false meaning the author is absent;
            // callers must test for null before unboxing.
            logger.error(logLineHeader + method + ": " + "we could not double check the existence of the author in the database. There was a problem in the DAO's access or the retrieval operations.");
        }

        ///////////////////////////////////////
        // FASE ENDING DISCONNECT
        ///////////////////////////////////////
        disconnect_customIsolation();
        ///////////////////////////////////////
        return result;
    }
    
    ///////////////////////////////////////////////
    // HANDLED METHODS (EXPLICIT TRANSACTIONS)
    ///////////////////////////////////////////////
    /**
     * Saves a new author in the 'author' and 'authoraccounts' tables, in that order.
     * If there is any failure, the author will be rolled back.
     *
     * @param tenantId
     * @param author
     * @return true if the transaction went OK, false if there was any problem, or null on a lock wait timeout
     */
    public Boolean saveNewAuthor(long tenantId, ExtendedAuthor author) {
        String method = "saveNewAuthor";
        ///////////////////////////////////////
        // FASE 0. CONNECTION AND TRANSACTION START
        ///////////////////////////////////////
        // obtain a connection to the db
        if (!connectAndStartTransaction(tenantId, method)) {
            // A failed connect returns false, not null; null is kept for the lock-wait-timeout
            // case.
            return false;
        }

        ///////////////////////////////////////
        // FASE 1.1 Set the Author's Connection-Level InnoDB Lock_wait TimeOut
        ///////////////////////////////////////
        // retrieve the DAO
        MetaActionsDAO metaDAO = this.daoFactory.createMetaActionsDAO();
        if (metaDAO == null) {
            // Missing MetaActionsDAO is not fatal: the inserts continue with the server's default
            // lock wait timeout instead of 120 seconds.
            logger.error(logLineHeader + method + ": " + "we could not obtain a MetaActionsDAO. This should not happen. Please, check it out. We'll try to go ahead without its actions.");
        } else {
            // and set the new timeout period
            metaDAO.setConnLevel_InnoDB_TransactionLock_WaitTimeout(this.connLevelTransactionLockWaitTimeout);
        }

        ///////////////////////////////////////
        // FASE 1.2 AUTHOR DML INSERT
        ///////////////////////////////////////
        // retrieve the AuthorDMLDAO
        AuthorDMLDAO aDMLDAO = this.daoFactory.createAuthorDMLDAO();
        // Nothing has been written yet, so ending the transaction normally here is used instead of
        // a rollback.
        if (aDMLDAO == null) {
            logger.error(logLineHeader + method + ": " + "we could not obtain a AuthorDMLDAO. We cannot proceed.");
            endTransactionAndDisconnect(method);
            return false;
        }

        try {
            // try to insert the author in the 'author' table
            if (!aDMLDAO.saveAuthor(author)) {
                // if there have been any problem
                logger.error(logLineHeader + method + ": " + "we could not save the new author in 'author'. Rolling Back and Disconnecting.");
                // Rolls back before returning so a partial author row is never committed.
                rollbackAndDisconnect();
                return false;
            }
        } catch (NullPointerException e) {
            logger.error(logLineHeader + method + ": we got a lock wait timeout exceeded while waiting to save the new author in 'author'. Rolling Back and Disconnecting.");
            rollbackAndDisconnect();
            return null;
        }

        ///////////////////////////////////////
        // FASE 2. AUTHOR ACCOUNT DML INSERT
        ///////////////////////////////////////
        // retrieve the AuthorAccountsDMLDAO
        AuthorAccountsDMLDAO aaDMLDAO = this.daoFactory.createAuthorAccountsDMLDAO();
        if (aaDMLDAO == null) {
            logger.error(logLineHeader + method + ": " + "we could not obtain a AuthorAccountsDMLDAO. Rolling Back and Disconnecting.");
            // The author row is already inserted in this transaction, so a rollback is required to
            // keep 'author' and 'authoraccounts' consistent.
            rollbackAndDisconnect();
            return false;
        }

        try {
            // try to insert the authoraccount in the database
            if (!aaDMLDAO.saveAuthorAccount(author)) {
                // if there have been any problem
                logger.error(logLineHeader + method + ": " + "we could not save the new author in 'authoraccounts'. Rolling Back and Disconnecting.");
                rollbackAndDisconnect();
                return false;
            }
        } catch (NullPointerException e) {
            logger.error(logLineHeader + method + ": we got a lock wait timeout exceeded while waiting to save the new author in 'authoraccounts'. Rolling Back and Disconnecting.");
            rollbackAndDisconnect();
            return null;
        }

        ///////////////////////////////////////
        // ENDING FASE. COMMIT AND DISCONNECT
        ///////////////////////////////////////
        if (!endTransactionAndDisconnect(method)) {
            return false;
        }

        logger.info(logLineHeader + method + ": " + "THE AUTHOR WAS SUCCESSFULLY INSERTED.");
        return true;
    }

    /**
     * Saves an existing new author's account in the 'authoraccounts' tables.
     * If there is any failure, the author's account will be rolled back.
     *
     * @param tenantId
     * @param author
     * @return true if the transaction went OK, false if there was any problem, or null on a lock wait timeout
     */
    public Boolean saveAuthorAccount(long tenantId, ExtendedAuthor author) {
        String method = "saveAuthorAccount";
        ///////////////////////////////////////
        // FASE 0. CONNECTION AND TRANSACTION START
        ///////////////////////////////////////
        // obtain a connection to the db
        if (!connectAndStartTransaction(tenantId, method)) {
            return false;
        }

        ///////////////////////////////////////
        // FASE 1.1 Set the Author's Connection-Level InnoDB Lock_wait TimeOut
        ///////////////////////////////////////
        // retrieve the DAO
        MetaActionsDAO metaDAO = this.daoFactory.createMetaActionsDAO();
        // As in saveNewAuthor, the timeout setting is best effort and its absence does not stop
        // the insert.
        if (metaDAO == null) {
            logger.error(logLineHeader + method + ": " + "we could not obtain a MetaActionsDAO. This should not happen. Please, check it out. We'll try to go ahead without its actions.");
        } else {
            // and set the new timeout period
            metaDAO.setConnLevel_InnoDB_TransactionLock_WaitTimeout(this.connLevelTransactionLockWaitTimeout);
        }

        ///////////////////////////////////////
        // FASE 1.2 AUTHOR ACCOUNT DML INSERT
        ///////////////////////////////////////
        // retrieve the AuthorAccountsDMLDAO
        AuthorAccountsDMLDAO aaDMLDAO = this.daoFactory.createAuthorAccountsDMLDAO();
        if (aaDMLDAO == null) {
            logger.error(logLineHeader + method + ": " + "we could not obtain a AuthorAccountsDMLDAO. Rolling Back and Disconnecting.");
            // No write has happened yet, so the transaction is ended rather than rolled back
            // despite the log text.
            endTransactionAndDisconnect(method);
            return false;
        }

        try {
            // try to insert the authoraccount in the database
            if (!aaDMLDAO.saveAuthorAccount(author)) {
                // if there have been any problem
                logger.error(logLineHeader + method + ": " + "we could not save the new author in 'authoraccounts'. Rolling Back and Disconnecting.");
                rollbackAndDisconnect();
                return false;
            }
        } catch (NullPointerException e) {
            logger.error(logLineHeader + method + ": we got a lock wait timeout exceeded while waiting to save the new author in 'authoraccounts'. Rolling Back and Disconnecting.");
            rollbackAndDisconnect();
            return null;
        }

        ///////////////////////////////////////
        // ENDING FASE. COMMIT AND DISCONNECT
        ///////////////////////////////////////
        if (!endTransactionAndDisconnect(method)) {
            return false;
        }

        logger.info(logLineHeader + method + ": " + "THE AUTHOR ACCOUNT WAS SUCCESSFULLY INSERTED.");
        return true;
    }
    
}
